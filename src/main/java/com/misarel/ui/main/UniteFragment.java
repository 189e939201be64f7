/*
 * Base fragment with empty implementations of the fragment hooks and of the parse, load and
 * failure observer callbacks, so that subclasses override only what they use. SellerInfoFragment
 * passes itself three times to the request builders' setObserverListener, once for each of these
 * roles.
 */
package com.misarel.ui.main;

import android.support.v4.app.Fragment;

import com.misarel.app.LocalService;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;

public class UniteFragment extends Fragment implements OnFragmentListener, OnParseObserver2<Object>, OnLoadObserver2, OnFailSessionObserver2 {

	/**
	 * Does nothing here; a subclass that needs the service overrides this method.
	 */
	@Override
	public void initService(LocalService btService) {
		
	}
	
	@Override
	public void initFragment() {
		
	}
	
	@Override
	public void uninitFragment() {
		
	}
	
	@Override
	public void doCallbackEvent(int nEventID) {
		
	}

	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id,
			Object callBackData) {
		
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		
	}

	@Override
	public void onPreLoadObserver(int id) {
		
	}
	
}
