package com.misarel.exception;

/**
 * A reply whose code is not 1: the server's msg and code.
 */
public class FailSessionException extends Exception {
	private int mFailCode;

	public FailSessionException(String msg, int failCode) {
		super(msg);
		mFailCode = failCode;
	}

	public int getFailCode() {
		return mFailCode;
	}
}
