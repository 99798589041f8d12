package com.pridedex.activity;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.pridedex.AppTestBase;

import org.junit.Test;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void newUserReachesTheFirstScreen() {
		SplashActivity splash = launch(SplashActivity.class, null);
		next(splash, Fyda_First_Screen.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loggedInUserReachesDashboardWithItsCategories() {
		logIn("9811100001", 0);
		SplashActivity splash = launch(SplashActivity.class, null);
		DashboardActivity dashboard = next(splash, DashboardActivity.class);
		GridView grid = (GridView) dashboard.findViewById(R.id.gridViewCategorie);
		assertTrue(grid.getAdapter().getCount() > 0);
	}
}
