/*
 * Checks where the splash screen sends a new user and a logged-in user, and that the
 * application-level start call opens the dashboard.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.GridView;

import com.pridedex.AppTestBase;
import com.pridedex.utilities.PrideDexApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void newUserReachesTheFirstScreen() {
		SplashActivity splash = launch(SplashActivity.class, null);
		next(splash, Fyda_First_Screen.class);
		// After handing over, the splash must finish itself so that it is not left on the back
		// stack.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loggedInUserReachesDashboardWithItsCategories() {
		logIn("9811100001", 0);
		SplashActivity splash = launch(SplashActivity.class, null);
		DashboardActivity dashboard = next(splash, DashboardActivity.class);
		GridView grid = (GridView) dashboard.findViewById(R.id.gridViewCategorie);
		// A non-empty adapter shows that the dashboard loaded its categories once it was reached
		// through the splash.
		assertTrue(grid.getAdapter().getCount() > 0);
	}

	@Test
	public void startFromTheApplicationContextOpensTheDashboard() {
		Application app = RuntimeEnvironment.getApplication();
		// init must come before start, since start launches from the application context given
		// here; the started intent is therefore read from the application's shadow, not an
		// activity's.
		PrideDexApp.init(app);
		PrideDexApp.start();
		assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName()
				.equals(DashboardActivity.class.getName()));
	}
}
