/*
 * Splash screen that moves on to WelcomeActivity either 3000 ms after onCreate, through a delayed
 * handler message, or when ivGotoPage is tapped, whichever comes first. Both paths go through
 * onGotoWelcomePageEvent, which starts the next screen and finishes this one.
 */
package com.misarel.ui.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torrelin.unitedonline.R;

public class StartActivity extends Activity implements View.OnClickListener {
	private class UserHandler extends Handler {
		public static final int EVENT_GOTO_WELCOME_PAGE = 1;

		@Override
    public void dispatchMessage(Message msg) {
	    switch(msg.what) {
	    case EVENT_GOTO_WELCOME_PAGE: {
	    	onGotoWelcomePageEvent();
	    	break;
	    }
	    }
	    super.dispatchMessage(msg);
    }
	}
	private UserHandler mUserHandler = null;
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start);
    
    findViewById(R.id.ivGotoPage).setOnClickListener(this);
    
  	mUserHandler = new UserHandler();
  	mUserHandler.sendEmptyMessageDelayed(UserHandler.EVENT_GOTO_WELCOME_PAGE, 3000);
  }
  
  @Override
  protected void onDestroy() {
  	super.onDestroy();
  	
  	mUserHandler.removeCallbacksAndMessages(null);
  }
  
	@Override
  public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ivGotoPage: {
			onGotoWelcomePageEvent();
			break;
		}
		}
  }
	
	private void onGotoWelcomePageEvent() {
		// Clearing the queue first stops the pending delayed message from launching a second
		// WelcomeActivity after a tap.
		mUserHandler.removeCallbacksAndMessages(null);
		
		Intent intent = new Intent(this, WelcomeActivity.class);
		startActivity(intent);
		finish();
	}
}
