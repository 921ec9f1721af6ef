package com.common.android.ads.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the device's part for the example: starts the activity, lets the main thread answer the
 * ad request, taps the ad once, and finishes. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() {
		// Shows the log lines on the console.
		ShadowLog.stream = System.out;
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		// Delivers the queued ad answer; before it the ad view is not filled and the tap does
		// nothing.
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().rect.getChildAt(0).performClick();
		controller.pause().stop().destroy();
	}
}
