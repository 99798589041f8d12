/*
 * Tests the notification settings screen end to end. It reads the six checkboxes as a string of 1s
 * and 0s, unticks some boxes, saves, relaunches the screen and compares what comes back.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import com.pridedex.library.DatabaseHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingTest extends CashTestBase {

	/**
	 * The order here fixes each box's digit position in the string that ticks builds, so "001101"
	 * means the first, second and fifth boxes are off.
	 */
	private static final int[] BOXES = { R.id.new_update_offer_checkbox, R.id.pending_receipt_checkbox,
			R.id.receipt_approval_checkbox, R.id.saving_report_checkbox, R.id.new_friend_checkbox,
			R.id.recharge_approved_checkbox };

	private static String ticks(Setting setting) {
		String ticks = "";
		for (int box : BOXES)
			ticks += ((CheckBox) setting.findViewById(box)).isChecked() ? "1" : "0";
		return ticks;
	}

	@Test
	public void sideMenuSettingsAreLoadedAndSaved() {
		logIn("9850000001", 0);
		DashboardActivity dash = dashboard();
		menuItem(dash, 9);
		Setting setting = next(dash, Setting.class);
		assertEquals("111111", ticks(setting));

		((CheckBox) setting.findViewById(R.id.new_update_offer_checkbox)).setChecked(false);
		((CheckBox) setting.findViewById(R.id.pending_receipt_checkbox)).setChecked(false);
		((CheckBox) setting.findViewById(R.id.new_friend_checkbox)).setChecked(false);
		// Idling lets the save finish before the relaunch, so the next check reads stored values
		// and not the old screen's state.
		setting.mSaveNotification(null);
		idle();
		setting = launch(Setting.class, null);
		assertEquals("001101", ticks(setting));

		// These are the three boxes still ticked, so unticking them must reload as "000000".
		for (int box : new int[] { R.id.receipt_approval_checkbox, R.id.saving_report_checkbox,
				R.id.recharge_approved_checkbox })
			((CheckBox) setting.findViewById(box)).setChecked(false);
		setting.mSaveNotification(null);
		idle();
		assertEquals("000000", ticks(launch(Setting.class, null)));
	}

	@Test
	public void refusedSessionShowsTheAuthError() {
		// The user goes straight into the local database, skipping the logIn helper, and opening
		// the screen must then toast the auth error.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("9000000002", "2", "share2", "stale");
		Setting setting = launch(Setting.class, null);
		assertEquals(setting.getString(R.string.auth_error_text), toast());
	}
}
