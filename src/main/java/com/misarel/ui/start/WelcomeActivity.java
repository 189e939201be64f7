/*
 * Runs the login and registration flow as fragments swapped inside ll_container, one screen group
 * at a time. Fragments report actions through onUniteClickEvent with an EVENT_* id, which maps
 * either to onShowFragmentEvent with an E_GROUP_SHOW_* type or to launching MainActivity.
 * onShowFragmentEvent creates each fragment the first time it is needed, hides the current one and
 * shows or adds the target. It records the shown group in mShowGroupType, which both back paths
 * read. A local broadcast receiver, registered in onCreate and removed in onDestroy, hands
 * callback ids to onLocalMessage.
 */
package com.misarel.ui.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.ui.login.FindPswFragment;
import com.misarel.ui.login.LoginFragment;
import com.misarel.ui.login.RegisterCardAlipayFragment;
import com.misarel.ui.login.RegisterCardBankFragment;
import com.misarel.ui.login.RegisterCardFragment;
import com.misarel.ui.login.RegisterCardWechatFragment;
import com.misarel.ui.login.RegisterFragment;
import com.misarel.ui.login.RegisterMoreFragment;
import com.misarel.ui.login.WelcomeFragment;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;

public class WelcomeActivity extends FragmentActivity implements OnUniteClickListener {
	/**
	 * Ids passed into onUniteClickEvent by the hosted fragments; they are numbered separately from
	 * the E_GROUP_SHOW_* screen types below.
	 */
	public static final int EVENT_BACK 		= 0;
	public static final int EVENT_GOTO_WELCOME_GROUP = 1;
	public static final int EVENT_GOTO_LOGIN_GROUP	 = 2;
	public static final int EVENT_GOTO_FIND_PSW_GROUP	 = 3;
	public static final int EVENT_GOTO_REGISTER_GROUP	 = 4;
	public static final int EVENT_GOTO_REGISTER_MORE_GROUP	 = 5;
	public static final int EVENT_GOTO_REGISTER_CARD_GROUP	 = 6;
	public static final int EVENT_GOTO_REGISTER_CARD_BANK_GROUP	 = 7;
	public static final int EVENT_GOTO_REGISTER_CARD_WECHAT_GROUP	 = 8;
	public static final int EVENT_GOTO_REGISTER_CARD_ALIPAY_GROUP	 = 9;
	public static final int EVENT_GOTO_MAIN_ACTIVITY	 = 10;
	
	/**
	 * Screen group types for onShowFragmentEvent and mShowGroupType. NULL is never a screen: it is
	 * the starting value of mShowGroupType and the stay-put marker in onKeyDown.
	 */
	public static final int E_GROUP_SHOW_NULL 	= -1;
	public static final int E_GROUP_SHOW_WELCOME 	= 0;
	public static final int E_GROUP_SHOW_LOGIN 			= 1;
	public static final int E_GROUP_SHOW_FIND_PSW 	= 2;
	public static final int E_GROUP_SHOW_REGISTER 	= 3;
	public static final int E_GROUP_SHOW_REGISTER_MORE 	= 4;
	public static final int E_GROUP_SHOW_REGISTER_CARD 	= 5;
	public static final int E_GROUP_SHOW_REGISTER_CARD_BANK 	= 6;
	public static final int E_GROUP_SHOW_REGISTER_CARD_WECHAT		= 7;
	public static final int E_GROUP_SHOW_REGISTER_CARD_ALIPAY		= 8;
	
	/**
	 * One cached instance per screen, null until that screen is first shown and then reused on
	 * every later visit.
	 */
	private UniteFragment mWelcomeFragment = null;
	private UniteFragment mLoginFragment = null;
	private UniteFragment mFindPswFragment = null;
	private UniteFragment mRegisterFragment = null;
	private UniteFragment mRegisterMoreFragment = null;
	private UniteFragment mRegisterCardFragment = null;
	private UniteFragment mRegisterCardBankFragment = null;
	private UniteFragment mRegisterCardWechatFragment = null;
	private UniteFragment mRegisterCardAlipayFragment = null;
	/**
	 * The fragment on screen, or null before the first switch; onShowFragmentEvent uninits and
	 * hides it before showing the next.
	 */
	private UniteFragment mCurrentFragment = null;
	/**
	 * Starting at NULL lets the first onShowFragmentEvent(E_GROUP_SHOW_WELCOME) from initView pass
	 * the changed-type check.
	 */
	private int mShowGroupType = E_GROUP_SHOW_NULL;
	
	private AppGlobalData mAppData = null;
	private LocalService mLocalService = null;
	private FragmentManager mFragmentManager = null;
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_welcome);
	  
	  mAppData = AppGlobalData.getInstance();
	  mFragmentManager = getSupportFragmentManager();
	  
	  // initView commits the first fragment transaction, so it must come after mFragmentManager is
	  // set.
	  initView();
	
	  IntentFilter intentFilter = new IntentFilter();
	  // Only intents with this action reach mReceiver, and they are delivered through
	  // LocalBroadcastManager within this app's process.
	  intentFilter.addAction("com.misarel.action.LOCAL_CALLBACK");
	  LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
  }

	@Override
  protected void onSaveInstanceState(Bundle outState) {
		
  }
	
	@Override
  protected void onDestroy() {
  	super.onDestroy();
  	
  	LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
  }
	
	private void initView() {
		onShowFragmentEvent(E_GROUP_SHOW_WELCOME);
	}
	
	/**
	 * wParam and lParam are not used here, and ids with no case are ignored.
	 */
	@Override
  public void onUniteClickEvent(int nEventID, Object wParam, Object lParam) {
		switch(nEventID) {
		case EVENT_BACK: {
			gotoBackEvent();
			break;
		}
		case EVENT_GOTO_WELCOME_GROUP: {
			onShowFragmentEvent(E_GROUP_SHOW_WELCOME);
			break;
		}
		case EVENT_GOTO_LOGIN_GROUP: {
			onShowFragmentEvent(E_GROUP_SHOW_LOGIN);
			break;
		}
		case EVENT_GOTO_FIND_PSW_GROUP: {
			onShowFragmentEvent(E_GROUP_SHOW_FIND_PSW);
			break;
		}
		case EVENT_GOTO_REGISTER_GROUP: {
			onShowFragmentEvent(E_GROUP_SHOW_REGISTER);
			break;
		}
		case EVENT_GOTO_REGISTER_MORE_GROUP: {
			onShowFragmentEvent(E_GROUP_SHOW_REGISTER_MORE);
			break;
		}
		case EVENT_GOTO_REGISTER_CARD_GROUP: {
			onShowFragmentEvent(E_GROUP_SHOW_REGISTER_CARD);
			break;
		}
		case EVENT_GOTO_REGISTER_CARD_BANK_GROUP: {
			onShowFragmentEvent(E_GROUP_SHOW_REGISTER_CARD_BANK);
			break;
		}
		case EVENT_GOTO_REGISTER_CARD_WECHAT_GROUP: {
			onShowFragmentEvent(E_GROUP_SHOW_REGISTER_CARD_WECHAT);
			break;
		}
		case EVENT_GOTO_REGISTER_CARD_ALIPAY_GROUP: {
			onShowFragmentEvent(E_GROUP_SHOW_REGISTER_CARD_ALIPAY);
			break;
		}
		case EVENT_GOTO_MAIN_ACTIVITY: {
			gotoMainActivity();
			break;
		}
		}
  }
	
	/**
	 * In-screen back (EVENT_BACK): the bank, WeChat and Alipay card screens go to the card screen,
	 * find-password and card go to login, and every other screen goes to welcome. For example,
	 * bank, then card, then login, then welcome takes three presses.
	 */
	private void gotoBackEvent() {
		int nShowGroupType = E_GROUP_SHOW_WELCOME;
		
		if(mShowGroupType == E_GROUP_SHOW_REGISTER_CARD_BANK 
				|| mShowGroupType == E_GROUP_SHOW_REGISTER_CARD_WECHAT
				|| mShowGroupType == E_GROUP_SHOW_REGISTER_CARD_ALIPAY) {
			nShowGroupType = E_GROUP_SHOW_REGISTER_CARD;
		} else if(mShowGroupType == E_GROUP_SHOW_FIND_PSW 
				|| mShowGroupType == E_GROUP_SHOW_REGISTER_CARD) {
			nShowGroupType = E_GROUP_SHOW_LOGIN;
		} else {
			nShowGroupType = E_GROUP_SHOW_WELCOME;
		}
		onShowFragmentEvent(nShowGroupType);
	}
	
	/**
	 * finish() removes this activity, so backing out of MainActivity does not return to the login
	 * flow.
	 */
	private void gotoMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The hardware back key uses a shorter map than gotoBackEvent. Find-password goes to login,
	 * and any other non-welcome screen, such as the bank card screen, jumps straight to welcome.
	 * On welcome the key falls through to the default handling.
	 */
	@Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int nShowGroupType = E_GROUP_SHOW_NULL;
			
			if(mShowGroupType == E_GROUP_SHOW_FIND_PSW) {
				nShowGroupType = E_GROUP_SHOW_LOGIN;
			} else if(mShowGroupType != E_GROUP_SHOW_WELCOME){
				nShowGroupType = E_GROUP_SHOW_WELCOME;
			}
			
			if(nShowGroupType != E_GROUP_SHOW_NULL) {
				onShowFragmentEvent(nShowGroupType);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void onShowFragmentEvent(int nType) {
		// Asking for the screen already shown does nothing, so no uninit and init cycle runs.
		// mShowGroupType is set before the switch, so an unknown type still changes it while
		// default returns without a transaction.
		if(mShowGroupType != nType) {
			mShowGroupType = nType;
			
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			
			UniteFragment fragment = null;
			switch(nType) {
			case E_GROUP_SHOW_WELCOME: {
				if(mWelcomeFragment == null) {
					mWelcomeFragment = new WelcomeFragment(this, this, mLocalService);
				}
				fragment = mWelcomeFragment;
				break;
			}
			case E_GROUP_SHOW_LOGIN: {
				if(mLoginFragment == null) {
					mLoginFragment = new LoginFragment(this, this, mLocalService);
				}
				fragment = mLoginFragment;
				break;
			}
			case E_GROUP_SHOW_FIND_PSW: {
				if(mFindPswFragment == null) {
					mFindPswFragment = new FindPswFragment(this, this, mLocalService);
				}
				fragment = mFindPswFragment;
				break;
			}
			case E_GROUP_SHOW_REGISTER: {
				if(mRegisterFragment == null) {
					mRegisterFragment = new RegisterFragment(this, this, mLocalService);
				}
				fragment = mRegisterFragment;
				break;
			}
			case E_GROUP_SHOW_REGISTER_MORE: {
				if(mRegisterMoreFragment == null) {
					mRegisterMoreFragment = new RegisterMoreFragment(this, this, mLocalService);
				}
				fragment = mRegisterMoreFragment;
				break;
			}
			case E_GROUP_SHOW_REGISTER_CARD: {
				if(mRegisterCardFragment == null) {
					mRegisterCardFragment = new RegisterCardFragment(this, this, mLocalService);
				}
				fragment = mRegisterCardFragment;
				break;
			}
			case E_GROUP_SHOW_REGISTER_CARD_BANK: {
				if(mRegisterCardBankFragment == null) {
					mRegisterCardBankFragment = new RegisterCardBankFragment(this, this, mLocalService);
				}
				fragment = mRegisterCardBankFragment;
				break;
			}
			case E_GROUP_SHOW_REGISTER_CARD_WECHAT: {
				if(mRegisterCardWechatFragment == null) {
					mRegisterCardWechatFragment = new RegisterCardWechatFragment(this, this, mLocalService);
				}
				fragment = mRegisterCardWechatFragment;
				break;
			}
			case E_GROUP_SHOW_REGISTER_CARD_ALIPAY: {
				if(mRegisterCardAlipayFragment == null) {
					mRegisterCardAlipayFragment = new RegisterCardAlipayFragment(this, this, mLocalService);
				}
				fragment = mRegisterCardAlipayFragment;
				break;
			}
			default:
				return;
			}
			
			// The outgoing fragment is uninited and hidden, not removed, so its instance and views
			// survive for a later show.
			if(mCurrentFragment != null) {
				mCurrentFragment.uninitFragment();
				transaction.hide(mCurrentFragment);
			}
			
			// A fragment is added only the first time. Later shows call initFragment and then show
			// it, so initFragment runs on re-display, not on the first add.
			if(!fragment.isAdded()) {
				transaction.add(R.id.ll_container, fragment);
			}else {
				fragment.initFragment();
				transaction.show(fragment);
			}
			
			// commitAllowingStateLoss lets the switch go through even after the activity state has
			// been saved, for example from a late callback, instead of throwing.
			transaction.commitAllowingStateLoss();
			mCurrentFragment = fragment;
		}
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		  if (intent.getAction().equals("com.misarel.action.LOCAL_CALLBACK")){
		  	// A broadcast without CALLBACK_TYPE arrives as -1.
		  	int nEventID = intent.getIntExtra("CALLBACK_TYPE", -1);
		  	onLocalMessage(nEventID);
		  }
		}
  };
  
  private void onLocalMessage(int nEventID) {
  }
}
