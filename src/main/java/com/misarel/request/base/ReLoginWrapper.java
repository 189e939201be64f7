package com.misarel.request.base;

/**
 * Marks a request whose failed session may be retried after a new login.
 */
public class ReLoginWrapper<T extends BaseRequest<?>> {
	private T request = null;

	public ReLoginWrapper(T request_) {
		request = request_;
	}

	public T getRequest() {
		return request;
	}
}
