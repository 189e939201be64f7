package com.misarel.ui.main;

import com.misarel.app.LocalService;

/**
 * fragment控制接口
 */
public interface OnFragmentListener {

	/**
	 * 方法描述：initFragment方法
	 * 
	 * @return void
	 */
	public void initFragment();
	
	/**
	 * 方法描述：uninitFragment方法
	 * 
	 * @return void
	 */
	public void uninitFragment();

	/**
	 * 方法描述：doCallbackEvent方法
	 * 
	 * @param nEventID
	 * @return void
	 */
	public void doCallbackEvent(int nEventID);
	
	/**
	 * 方法描述：initService方法
	 * @param localService
	 * @return void
	 * @see OnFragmentListener#initService
	 */
	public void initService(LocalService localService);
}
