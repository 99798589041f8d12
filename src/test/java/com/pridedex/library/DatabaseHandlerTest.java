/*
 * Checks DatabaseHandler against the Robolectric application's database: the login row's user id
 * and code, the cap and order of the notification table, read flags, and city suggestions by
 * prefix.
 */
package com.pridedex.library;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	@Test
	public void loginRowGivesUserIdAndCode() {
		// Before any user is added, the user id reads -1 and the code reads empty.
		assertEquals(-1, db.getJustUserID());
		assertEquals("", db.getUCode());
		db.addUser("9876543210", "42", "share42", "code42");
		assertEquals(42, db.getJustUserID());
		assertEquals("code42", db.getUCode());
		assertEquals(1, db.getRowCount());
	}

	@Test
	public void notificationsKeepNewestFifteenNewestFirst() throws Exception {
		int first = db.addNotification("first", "m", "general", 0);
		// Sixteen rows in all, one more than the fifteen kept, so the oldest row, first, has to be
		// dropped.
		for (int i = 2; i <= 16; i++) {
			db.addNotification("n" + i, "m", "general", 0);
		}
		Thread.sleep(1100); // the timestamp has whole seconds
		int last = db.addNotification("last", "m", "general", 0);

		Cursor c = db.getAllNotifications();
		assertEquals(15, c.getCount());
		c.moveToFirst();
		// Column 0 is the id and column 1 the title; the newest row comes first.
		assertEquals(last, c.getInt(0));
		assertEquals("last", c.getString(1));
		boolean firstKept = false;
		do {
			firstKept |= c.getInt(0) == first;
		} while (c.moveToNext());
		c.close();
		assertEquals(false, firstKept);
	}

	@Test
	public void citySuggestionsStartWithTheTypedText() {
		db.updateCities(new JSONArray().put("Pune").put("Mumbai").put("Patna"));
		// Matches go by prefix and come back sorted, so Mumbai is left out and Patna comes before
		// Pune.
		assertEquals("[Patna, Pune]", db.getCitiesSuggestions("P").toString());
	}

	@Test
	public void updateNotificationMarksOneRead() {
		int a = db.addNotification("a", "m", "general", 0);
		db.addNotification("b", "m", "general", 0);
		// Returns the number of rows changed: one.
		assertEquals(1, db.updateNotification(a));
		Cursor c = db.getAllNotifications();
		int readColumn = c.getColumnIndex("note_read");
		while (c.moveToNext()) {
			assertEquals(c.getInt(0) == a ? 1 : 0, c.getInt(readColumn));
		}
		c.close();
	}
}
