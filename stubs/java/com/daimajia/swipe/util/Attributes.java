// Small stand-in for the swipe layout library, written for this project from its callers.
package com.daimajia.swipe.util;

public class Attributes {

	/** Single keeps at most one item open; Multiple lets several stay open. */
	public enum Mode {
		Single, Multiple
	}
}
