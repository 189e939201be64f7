/*
 * Failure listener that receives a message and a numeric error code.
 */
package com.misarel.request.action;

public interface OnFailSessionObserver {
	// 请求失败
	void onFailSession( String msg_, int errorCode_ );
}
