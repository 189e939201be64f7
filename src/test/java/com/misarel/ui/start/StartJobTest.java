package com.misarel.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torrelin.unitedonline.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
	@Test
	public void splashOpensWelcomeAfterTimerOrOnTap() {
		ActivityController<StartActivity> timer = Robolectric.buildActivity(StartActivity.class).setup();
		ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(timer.get()).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(timer.get()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

		StartActivity tapped = Robolectric.buildActivity(StartActivity.class).setup().get();
		tapped.findViewById(R.id.ivGotoPage).performClick();
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		assertNotNull(welcome.findViewById(R.id.btn_login));
	}
}
