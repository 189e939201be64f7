package com.misarel.ui.widget.dialog;

import android.content.Context;

import com.misarel.ui.widget.LoadingDialog;

/**
 * One loading dialog shared by the whole app: showDialog replaces any open one.
 */
public class LoadDialog {
	private static LoadingDialog mDialog = null;

	public static void showDialog(Context context, String message) {
		dismissDialog();
		mDialog = new LoadingDialog(context);
		mDialog.setMessage(message);
		mDialog.show();
	}

	public static void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
