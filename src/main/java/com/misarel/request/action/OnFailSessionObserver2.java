/*
 * Failure callback that also carries a request id and opaque callbackData.
 */
package com.misarel.request.action;

public interface OnFailSessionObserver2 {
	// 请求失败
	void onFailSession( String msg_, int errorCode_ , int requestId, Object callbackData );
}
