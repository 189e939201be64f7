/*
 * Builds the launcher activity and advances the main looper's clock so its delayed step starts the
 * next activity. It then builds WelcomeActivity from the intent that step started, and settles so
 * that requests sent on creation are answered. Finally it walks the window's view tree to print
 * the visible text, and lays the tree out at a fixed size before drawing it. Tests in AppTestBase
 * share its static server, and the printed address comes from that server.
 */
package com.misarel;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misarel.ui.start.StartActivity;
import com.misarel.ui.start.WelcomeActivity;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, not a test: Robolectric creates the application from the manifest, the launcher
 * activity's timer runs into WelcomeActivity, and the screen reached is printed and drawn to
 * target/start.png. Run it with README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Without advancing the clock, the splash would not yet have started anything, and
		// getNextStartedActivity would return null.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		// visible() attaches the activity's window, so the decor view below holds the content to
		// print and draw.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().visible().get();
		settle();
		View root = welcome.getWindow().getDecorView();
		System.out.println("Backend stand-in: " + server.domain());
		System.out.println("Screen: " + welcome.getClass().getSimpleName());
		print(root);
		// Exact measure specs and a matching layout fix the picture at 480 by 800 pixels, whatever
		// screen size Robolectric is configured with.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path resolves against the working directory, and it fails if that directory
		// has no target folder.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/start.png");
	}

	/**
	 * Walks the tree depth-first and prints each visible TextView that has text; a view that is
	 * not VISIBLE is skipped together with all its children.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
