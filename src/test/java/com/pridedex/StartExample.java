/*
 * Walks the app screen by screen. After building and idling each activity, it prints the simple
 * class name and every visible, non-empty text in its view tree. It then builds the next activity
 * that screen started, and stops when a screen starts none. Screens are never finished or
 * destroyed along the way.
 */
package com.pridedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridedex.activity.SplashActivity;
import com.pridedex.server.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (README): Robolectric plays the host. It starts the backend's stand-in,
 * points the app at it, launches SplashActivity and prints each screen that the app reaches.
 * Run: mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		BackendStub backend = BackendStub.start(0);
		// Set before the first screen is built, so that every PostManager request goes to the
		// stub's base URL.
		System.setProperty("pridedex.server", backend.getBaseUrl());
		try {
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			while (screen != null) {
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("Screen: " + screen.getClass().getSimpleName());
				printTexts(screen.getWindow().getDecorView());
				Intent next = shadowOf(screen).getNextStartedActivity();
				// The intent's component class is loaded by name and must be an Activity subclass,
				// or asSubclass throws.
				screen = next == null ? null : Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
						next).setup().get();
			}
		} finally {
			backend.stop();
		}
	}

	private static void printTexts(View view) {
		// INVISIBLE and GONE views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
