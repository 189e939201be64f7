/*
 * Checked exception carrying an optional message; callers must catch or declare it.
 */
package com.misarel.exception;

public class TypeMisMatchException extends Exception {

	public TypeMisMatchException() {
		super();
	}

	public TypeMisMatchException(String detailMessage) {
		super(detailMessage);
	}

}
