/*
 * Opens the invite screen from the dashboard menu and checks that it shows the share link the
 * backend gives this user. Inviting then starts a plain-text ACTION_SEND, for a result, with the
 * invite message and the link on a new line.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class InviteFriendsActivityTest extends CashTestBase {

	@Test
	public void sideMenuInviteSharesTheServersLink() throws Exception {
		int userId = logIn("9860000001", 0);
		DashboardActivity dash = dashboard();
		menuItem(dash, 7);
		InviteFriendsActivity invite = next(dash, InviteFriendsActivity.class);
		String link = post("invite_friend_link", "user_id", userId).getString("share_link");
		assertEquals(link, text(invite, R.id.referalLinkEditText));

		invite.mInvitingFriend(null);
		Intent send = shadowOf(invite).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(invite.getString(R.string.invite_friend_message) + "\n" + link,
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
