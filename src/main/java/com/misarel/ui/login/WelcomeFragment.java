/*
 * Shows the entry screen with login and register buttons and four order and merchant counts.
 * Creating the view fires a version check and a statistics request. onParseSuccess then either
 * fills the counts or, when the reply reports a newer version, offers a dialog that opens the
 * download link. Button taps are forwarded to the listener as navigation events, and any request
 * failure is shown as a toast.
 */
package com.misarel.ui.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.CheckVersionInfo;
import com.misarel.item.StatisticsInfo;
import com.misarel.request.CheckVersionRequest;
import com.misarel.request.GetStatisticsRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.WelcomeActivity;

/**
 * 欢迎Fragment
*/
public class WelcomeFragment extends UniteFragment implements View.OnClickListener {
	//调用该Activity的上下文
	private Context 				mContext					= null;
	//全局监听器
	private OnUniteClickListener 	mListener					= null;
	//服务对象
	private LocalService 			mLocalService 				= null;
	//全局数据对象
	private AppGlobalData 			mAppData 					= null;
	//是否初始化完成
	private boolean 				mInitView 					= false;
	
	/**
	 * These four views are filled by updateView from the statistics response.
	 */
	private TextView 				tvMonthOrderNum				= null;
	private TextView 				tvOrderNum					= null;
	private TextView 				tvSellerNum					= null;
	private TextView 				tvLogisticsNum				= null;
	
	@SuppressWarnings("deprecation")
	public WelcomeFragment(Context context, OnUniteClickListener listener, LocalService service) {
		
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}

	/**
	 * 初始化Fragment数据
	*/
	@Override
	public void initFragment(){
		// The version check always runs; statistics are requested only once the view exists,
		// because updateView writes to the TextViews.
		onCheckVersionEvent();
		if(mInitView) {
			onGetStatisticsInfoEvent();
		}
	}

	/**
	 * 释放Fragment资源
	*/
	@Override
	public void uninitFragment() {
		
	}

	/**
	 * Service回调通知事件
	*/
	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView){
			return;
		}
	}
	
	/**
	 * 创建View视图
	*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_welcome, container, false);
		// Set before initFragment so the statistics request is made on first creation.
		mInitView = true;	
		initView(view);
		initFragment();
		return view;
	}
	
	/**
	 * 初始化界面
	*/
	private void initView(View layout){		
		Button btn_login 		= (Button)layout.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		Button btn_register 	= (Button)layout.findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		
		tvMonthOrderNum 		= (TextView)layout.findViewById(R.id.tvMonthOrderNum);
		tvOrderNum 				= (TextView)layout.findViewById(R.id.tvOrderNum);
		tvSellerNum				= (TextView)layout.findViewById(R.id.tvSellerNum);
		tvLogisticsNum			= (TextView)layout.findViewById(R.id.tvLogisticsNum);
	}

	private void updateView(StatisticsInfo info) {
		// For example, monthOrderNum 12 shows "12单"; a null info leaves the previous text.
		if(info != null) {
			tvMonthOrderNum.setText(String.format("%d单", info.monthOrderNum));
			tvOrderNum.setText(String.format("%d个", info.orderNum));
			tvSellerNum.setText(String.format("%d个", info.sellerNum));
			tvLogisticsNum.setText(String.format("%d个", info.logisticsNum));
		}
	}
	
	/**
	 * 全局View点击监听函数
	*/
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_login:
				onLoginEvent();
				break;
			case R.id.btn_register:
				onRegisterEvent();
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * 显示提示信息
	*/
	private void displayToast(String text) {
		if(!TextUtils.isEmpty(text)) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 登陆请求
	*/
	private void onLoginEvent(){
		if (null != mListener) {
			mListener.onUniteClickEvent(WelcomeActivity.EVENT_GOTO_LOGIN_GROUP, null, null);
		}
	}
	
	/**
	 * 注册请求
	*/
	private void onRegisterEvent(){
		if (null != mListener) {
			mListener.onUniteClickEvent(WelcomeActivity.EVENT_GOTO_REGISTER_GROUP, null, null);
		}
	}

	/**
	 * 请求成功回调
	 */
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		if(id == GetStatisticsRequest.HASH_CODE) { // 统计数据请求
			// instanceof also rejects null, so an empty response changes nothing.
			if(t instanceof StatisticsInfo) {
				StatisticsInfo info = (StatisticsInfo)t;
				updateView(info);
			}
		} else if(id == CheckVersionRequest.HASH_CODE) { // 检测最新版本请求
			if(t instanceof CheckVersionInfo) {
				CheckVersionInfo info = (CheckVersionInfo)t;
				// Only the value 1 opens the dialog; any other value is ignored.
				if(info.hasNew == 1) { // 有新版本，提示用户更新
					showNewVersionDialog(info);
				}
			}
		}
	}

	/**
	 * 请求失败回调
	 */
	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
		// Every failed request is shown, the version check included; displayToast skips an empty
		// message.
		displayToast(errorInfo);
	}

	/**
	 * No progress handling here; both load hooks are empty.
	 */
	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
	}

	@Override
	public void onPreLoadObserver(int id) {
	}
	
	
	/**
	 * 获取首页统计数据
	 */
	private void onGetStatisticsInfoEvent() {
		GetStatisticsRequest.Builder builder = new GetStatisticsRequest.Builder();
		// The request is sent through build(), and the reply arrives in onParseSuccess under
		// GetStatisticsRequest.HASH_CODE.
		builder.setObserverListener(this, this, this).build();
	}
	
	/**
	 * 检测最新版本
	 */
	private void onCheckVersionEvent() {
		CheckVersionRequest.Builder builder = new CheckVersionRequest.Builder();
		// Sends the current version code; the reply's hasNew decides whether showNewVersionDialog
		// runs.
		builder.setObserverListener(this, this, this)
		.setVersionCode(mAppData.mAppVersionCode).build();
	}
	
	/**
	 * 发现新版本，提示更新
	 */
	private void showNewVersionDialog(CheckVersionInfo info) {
		// Copied into finals so the anonymous click handler can read them after this method
		// returns.
		final String version_name = info.versionName;
		final String apk_url = info.apkUrl;
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		  builder.setTitle("提醒");
		  builder.setMessage("检查到新版本" + version_name + "下载更新？");
		  // Confirm fires a generic VIEW intent on apkUrl, leaving the download to whichever app
		  // handles that URL; startActivity throws ActivityNotFoundException if no app does.
		  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    // 创建Intent意图
		    Intent intent = new Intent();
		    // 设置动作
		    intent.setAction("android.intent.action.VIEW");
		    // 设置url
		    Uri content_url = Uri.parse(apk_url);
		    // 设置intent的数据
		    intent.setData(content_url);
		    // 开启意图
		    startActivity(intent);
		   }
		  });
		  // 取消
		  builder.setNegativeButton("取消",
		
		   new DialogInterface.OnClickListener() {
		
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// Cancel only closes the dialog; it appears again on the next version check that
		    	// reports a new version.
		    	dialog.dismiss();
		    }
		   });
		  builder.create().show();
	}

}
