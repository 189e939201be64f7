/*
 * Shows the about page and is both its own click handler and the load, fail and parse observer of
 * the LogoutRequest it builds. Back reports EVENT_BACK to the host through the listener. Submit
 * builds a LogoutRequest carrying the stored session id. A successful reply clears the session and
 * member from AppGlobalData, starts WelcomeActivity and finishes the current activity.
 * onFailSession passes the error text to T.showShort and changes no state.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.request.LogoutRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.start.WelcomeActivity;
import com.misarel.util.T;

/**
 * About page with the exit-login button: LogoutRequest ends the session and the app returns to
 * the welcome page.
 */
public class AboutFragment extends UniteFragment implements View.OnClickListener {

	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private AppGlobalData mAppData = null;

	public AboutFragment(
			Context context,
			OnUniteClickListener listener,
			LocalService service
		) {
		mContext = context;
		mListener = listener;
		// Keeps the shared AppGlobalData; the logout handler writes to this same object.
		mAppData = AppGlobalData.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		((TextView)view.findViewById(R.id.tvTitle)).setText(R.string.text_about_bba);
		view.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		view.findViewById(R.id.btnBack).setOnClickListener(this);
		view.findViewById(R.id.btnSubmit).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
			break;
		case R.id.btnSubmit:
			// All three callbacks of this request come back to this fragment; build() ends the
			// chain.
			new LogoutRequest.Builder()
				.setSessionId(mAppData.mSessionId)
				.setObserverListener(this, this, this)
				.build();
			break;
		}
	}

	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// The id is checked because callbacks from any request with this fragment as observer
		// arrive here; only the logout reply clears state.
		if (id == LogoutRequest.HASH_CODE) {
			// Cleared before WelcomeActivity starts, so the next screen sees no session. finish()
			// then removes this activity, so Back does not return to it.
			mAppData.mSessionId = null;
			mAppData.mSellerInfo = null;
			startActivity(new Intent(mContext, WelcomeActivity.class));
			getActivity().finish();
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
		T.showShort(mContext, errorInfo);
	}
}
