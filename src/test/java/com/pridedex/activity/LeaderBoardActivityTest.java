/*
 * Checks the leaderboard: ranks ordered by earnings, the current user shown as You in bold, an
 * extra row with the server rank when the user falls below the list, and a re-login after an
 * authentication error. row builds the view of one position through the list's adapter with no
 * view to reuse.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pridedex.AppTestBase;
import com.pridedex.library.DatabaseHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LeaderBoardActivityTest extends AppTestBase {

	private static View row(LeaderBoardActivity board, int position) {
		ListView list = (ListView) board.findViewById(R.id.rankList);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void leaderboardFromTheMenuRanksByEarningsAndMarksYou() {
		// Seed user 3 (earned 95) ranks after the seed users 1 (340) and 2 (210).
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("9000000003", "3", "PD3S", "seedcode0003");
		DashboardActivity dashboard = launch(DashboardActivity.class, null);
		// Menu item 4 opens the leaderboard.
		menuItem(dashboard, 4);
		LeaderBoardActivity board = next(dashboard, LeaderBoardActivity.class);

		ListAdapter ranks = ((ListView) board.findViewById(R.id.rankList)).getAdapter();
		assertEquals(3, ranks.getCount());
		View first = row(board, 0);
		assertEquals("#1", text(first, R.id.rankText));
		assertEquals("Asha Rao", text(first, R.id.nameText));
		assertEquals("Rs. 340", text(first, R.id.amountText));
		View me = row(board, 2);
		assertEquals("#3", text(me, R.id.rankText));
		assertEquals("You", text(me, R.id.nameText));
		// Your row has a bold name and hidden dots, since you are within the list.
		assertEquals(Typeface.BOLD, ((TextView) me.findViewById(R.id.nameText)).getTypeface().getStyle());
		assertEquals("Rs. 95", text(me, R.id.amountText));
		assertEquals(View.GONE, me.findViewById(R.id.dotsLayout).getVisibility());
	}

	@Test
	public void userBelowTheListGetsAnExtraRowWithTheServerRank() {
		// Ten users with 0 earned are added before this user, so they all rank ahead of it on the
		// tie.
		for (int i = 0; i < 10; i++)
			backend.addUser("98111200" + (10 + i), "Ahead" + i, 0);
		int userId = logIn("9811120099", 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderBoardActivity.class);
		intent.putExtra("user_id", userId);
		LeaderBoardActivity board = launch(LeaderBoardActivity.class, intent);

		ListAdapter ranks = ((ListView) board.findViewById(R.id.rankList)).getAdapter();
		// Ten listed rows plus one extra row for this user make eleven.
		assertEquals(11, ranks.getCount());
		View me = row(board, 10);
		assertEquals("You", text(me, R.id.nameText));
		// Users with equal earnings rank by id, so this user's rank is its id.
		assertEquals("#" + userId, text(me, R.id.rankText));
		assertEquals("Rs. 0", text(me, R.id.amountText));
		// The dots show only on the extra row below the list.
		assertEquals(View.VISIBLE, me.findViewById(R.id.dotsLayout).getVisibility());

		// your row recycled for the first row keeps none of your marks
		View first = ranks.getView(0, me, null);
		// Reusing your view for position 0 must reset the rank, the dots, the bold face and the
		// rank image.
		assertEquals("#1", text(first, R.id.rankText));
		assertEquals(View.GONE, first.findViewById(R.id.dotsLayout).getVisibility());
		Typeface face = ((TextView) first.findViewById(R.id.nameText)).getTypeface();
		assertFalse(face != null && face.isBold());
		assertNull(((ImageView) first.findViewById(R.id.numImage)).getDrawable());
	}

	@Test
	public void authFailureAsksToLogInAndReloadsAfterIt() {
		int userId = backend.addUser("9811120100", "Kiran", 0);
		// The local row holds a u_code the backend does not know, so the first load fails.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("9811120100", "" + userId, "s", "stale-code");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderBoardActivity.class);
		intent.putExtra("user_id", userId);
		LeaderBoardActivity board = launch(LeaderBoardActivity.class, intent);

		assertTrue(ShadowToast.showedToast("Authentication Error"));
		// No adapter is set while authentication fails.
		assertNull(((ListView) board.findViewById(R.id.rankList)).getAdapter());
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals("9811120100", ((TextView) login.findViewById(R.id.numberText)).getText().toString());
		login.findViewById(R.id.dialogButtonOK).performClick();
		idle();

		// After confirming, the local u_code is the backend's, and the reloaded list ends with
		// your row.
		assertEquals(backend.uCode(userId), new DatabaseHandler(board).getUCode());
		ListAdapter ranks = ((ListView) board.findViewById(R.id.rankList)).getAdapter();
		assertEquals("You", text(row(board, ranks.getCount() - 1), R.id.nameText));
	}
}
