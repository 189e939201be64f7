/*
 * Typed success callback; BaseLoader.handleResult calls it only when code is 1.
 */
package com.misarel.request.action;

public interface OnParseObserver<T> {
	// 解析成功后回调
	void onParseSuccess(T body_);
}
