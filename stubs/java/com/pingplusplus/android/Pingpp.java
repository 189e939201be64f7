// Small stand-in for the Ping++ payment library, written for this project from its callers.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * No payment service is reached: createPayment answers the activity's onActivityResult with
 * pay_result "cancel" (the user did not pay), or "success" when a test has set paid.
 */
public class Pingpp {

	public static final int REQUEST_CODE_PAYMENT = 1;

	/** Only tests set this. */
	public static boolean paid = false;

	public static void createPayment(final Activity activity, String charge) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("pay_result", paid ? "success" : "cancel");
				try {
					Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					method.setAccessible(true);
					method.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
