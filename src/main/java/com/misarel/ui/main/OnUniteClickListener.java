package com.misarel.ui.main;

/**
 * fragment点击事件回调
 */
public interface OnUniteClickListener {

	/** 启动后台服务\初始化成功*/
	public static final int EVENT_SERVICE_INITED				= 0;
	
	/**
	 * 方法描述：onUniteClickEvent方法
	 * @param clickEventID
	 * @param object
	 * @param type
	 * @return void
	 * @see OnUniteClickListener#onUniteClickEvent
	 */
	public void onUniteClickEvent(int clickEventID, Object object, Object type);
}
