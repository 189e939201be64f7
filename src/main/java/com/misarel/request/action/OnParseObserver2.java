/*
 * Typed success callback that also receives a request id and opaque callbackData.
 */
package com.misarel.request.action;

public interface OnParseObserver2<T> {
	// 解析成功后回调
	void onParseSuccess(T body_, int requestId, Object callbackData);
}
