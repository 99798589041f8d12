/*
 * Tests SearchByBrandList, the brand grid reached from a dashboard category. It checks the names,
 * amounts and done marks on the cells, and the extras passed to BrandDetailList when a brand is
 * tapped. It also covers the server-set popup for the full brand list and the toast with no
 * adapter for an empty category. The sliding menu must close on back before the screen itself
 * finishes.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.AppTestBase;
import com.pridedex.library.UserFunctions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchByBrandListTest extends AppTestBase {

	private static GridView grid(SearchByBrandList screen) {
		return (GridView) screen.findViewById(R.id.gridViewBrand);
	}

	private static SearchByBrandList category(String catId) {
		// Leaving catId null sends no cat_id extra, which lists every brand.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchByBrandList.class);
		if (catId != null)
			intent.putExtra("cat_id", catId);
		return launch(SearchByBrandList.class, intent);
	}

	@Test
	public void categoryShowsItsBrandsWithAmountsAndDoneMarks() {
		int userId = logIn("9811300001", 0);
		// Both completions are for brand 62, which is what puts the done mark on Crunchy Bites at
		// index 1 and on no other cell.
		new UserFunctions().completeOffer(userId, 62, 14, 1, null, null);
		new UserFunctions().completeOffer(userId, 62, 15, 1, null, null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// Location permissions are granted before the dashboard opens.
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		((GridView) dashboard.findViewById(R.id.gridViewCategorie)).performItemClick(null, 0, 0);
		SearchByBrandList brands = next(dashboard, SearchByBrandList.class);

		GridView grid = grid(brands);
		String[] names = { "Fresh Dairy", "Crunchy Bites", "Spark Cola" };
		int[] amounts = { 36, 25, 22 };
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], text(cell, R.id.textViewBrandName));
			assertEquals("Earn up to Rs. " + amounts[i], text(cell, R.id.textViewBrandAmount));
			// Only the cell at index 1 shows the tick; the other cells have it gone.
			assertEquals(i == 1 ? View.VISIBLE : View.GONE, cell.findViewById(R.id.brandProductTick).getVisibility());
		}

		// Tapping index 1 passes that brand's id, name, logo and total to BrandDetailList; the
		// total 25 matches the amount on its cell.
		grid.performItemClick(null, 1, 1);
		Intent brand = shadowOf(brands).getNextStartedActivity();
		assertEquals(BrandDetailList.class.getName(), brand.getComponent().getClassName());
		assertEquals("62", brand.getStringExtra("brand_id"));
		assertEquals("Crunchy Bites", brand.getStringExtra("brand_name"));
		assertEquals("" + userId, brand.getStringExtra("user_id"));
		assertEquals("https://cdn.example/brand_data/crunchy_bites.png", brand.getStringExtra("brand_logo"));
		assertEquals("25", brand.getStringExtra("brand_total"));
	}

	@Test
	public void serverAnswersDecideTheGridAndTheMenuClosesFirst() {
		logIn("9811300002", 0);
		backend.setPopup("get_all_brand", "New brands", "Five brands to try");
		// The popup is reset in finally, so a failing assertion cannot leave it attached for later
		// launches.
		try {
			SearchByBrandList all = category(null);
			assertEquals(5, grid(all).getAdapter().getCount());
			Dialog popup = ShadowDialog.getLatestDialog();
			assertEquals("New brands", ((TextView) popup.findViewById(R.id.gTitle)).getText().toString());
		} finally {
			backend.setPopup("get_all_brand", null, null);
		}

		// Category 9 has no brands: a toast is shown and the grid gets no adapter.
		SearchByBrandList none = category("9");
		assertEquals("Sorry, nothing to show right now!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, grid(none).getAdapter());

		SlidingMenu menu = sideMenu(none);
		none.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertTrue(menu.isMenuShowing());
		// The first back only closes the open menu and leaves the screen running; the second back
		// finishes it.
		none.onBackPressed();
		assertFalse(menu.isMenuShowing());
		assertFalse(none.isFinishing());
		none.onBackPressed();
		assertTrue(none.isFinishing());
	}
}
