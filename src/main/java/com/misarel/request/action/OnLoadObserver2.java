/*
 * Load-start and load-finish callbacks keyed by request id; finish also receives the result.
 */
package com.misarel.request.action;

public interface OnLoadObserver2 {
	// 加载前调用
	void onPreLoadObserver(int requestId);
	// 下载完毕后调用
	void onLoadFinishObserver(int requestId, Object result);
}
