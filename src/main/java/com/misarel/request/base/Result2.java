package com.misarel.request.base;

/**
 * A parsed reply: the server's code and msg, the request's URL and the body parseBody made.
 */
public class Result2<T> {
	private int errorCode;
	private String errorInfo;
	private String requestUrl;
	private T body;

	public Result2(int errorCode, String errorInfo, String requestUrl, T body) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.requestUrl = requestUrl;
		this.body = body;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public T getBody() {
		return body;
	}
}
