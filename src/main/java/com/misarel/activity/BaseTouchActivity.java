/*
 * Records the raw screen coordinates of each finger-down touch before normal dispatch; getLocation
 * returns that same two-element array, overwritten by the next press.
 */
package com.misarel.activity;

import android.view.MotionEvent;

public abstract class BaseTouchActivity extends TagFragmentActivity {

	private int[] location = new int[2];
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			location[0] = (int) ev.getRawX();
			location[1] = (int) ev.getRawY();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	public int[] getLocation() {
		return location;
	}
	
}
