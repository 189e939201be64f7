/*
 * Builds its whole content in code: a centered vertical LinearLayout with 20dp padding on a
 * rounded, translucent dark background. The layout holds a ProgressBar and a white TextView that
 * starts hidden. The window is transparent and untitled, so only the rounded box shows, and
 * touching outside does not cancel it.
 */
package com.misarel.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Untitled dialog showing a spinner over a dark rounded box, with an optional message under it.
 */
public class LoadingDialog extends Dialog {
	private TextView tvMessage = null;

	public LoadingDialog(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView, which is called at the end of
		// this constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Pixel sizes are dp times density: at density 2, the padding is 40px and the corner
		// radius 16px.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (20 * density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xcc000000);
		bg.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(bg);

		layout.addView(new ProgressBar(context));
		tvMessage = new TextView(context);
		tvMessage.setTextColor(Color.WHITE);
		// A top padding of half the box padding separates the text from the spinner.
		tvMessage.setPadding(0, padding / 2, 0, 0);
		tvMessage.setVisibility(TextView.GONE);
		layout.addView(tvMessage);

		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Shows the message under the spinner; null or empty hides it.
	 */
	public void setMessage(String message) {
		tvMessage.setText(message);
		tvMessage.setVisibility(message == null || message.length() == 0 ? TextView.GONE : TextView.VISIBLE);
	}
}
