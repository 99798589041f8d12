package com.pridedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.activity.DashboardActivity;
import com.pridedex.activity.SplashActivity;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.server.BackendStub;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executor;

/**
 * Runs the app against the backend's stand-in: AsyncTasks run at once, and started screens are
 * followed as the host would start them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendStub backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = BackendStub.start(0);
		System.setProperty("pridedex.server", backend.getBaseUrl());
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
		System.clearProperty("pridedex.server");
	}

	@Before
	public void runAsyncTasksAtOnce() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** Registers a user with the stand-in and stores the login row, as a verified login does. */
	protected int logIn(String mobile, int balance) {
		int userId = backend.addUser(mobile, "Asha", balance);
		db().addUser(mobile, "" + userId,
				"share" + userId, backend.uCode(userId));
		return userId;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen that the given one started last, and returns it once it is shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = started(from, expected);
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return activity;
	}

	/** The intent of the screen that the given one started last, checked to be the expected one. */
	protected static Intent started(Activity from, Class<?> expected) {
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("expected " + expected.getSimpleName() + " to start", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	protected static DatabaseHandler db() {
		return new DatabaseHandler(RuntimeEnvironment.getApplication());
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	protected static DashboardActivity dashboard() {
		return next(launch(SplashActivity.class, null), DashboardActivity.class);
	}

	/** The side menu that SlidingMenuHelper laid over the screen. */
	protected static SlidingMenu sideMenu(Activity screen) {
		ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++)
			if (decor.getChildAt(i) instanceof SlidingMenu)
				return (SlidingMenu) decor.getChildAt(i);
		throw new AssertionError("no side menu");
	}

	/** Opens the side menu of a screen and taps its item at the given position. */
	protected static void menuItem(Activity screen, int item) {
		SlidingMenu menu = sideMenu(screen);
		menu.toggle();
		((ListView) menu.getChildAt(0)).performItemClick(null, item, item);
		idle();
	}

	protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** An SMS_RECEIVED broadcast holding one SMS-DELIVER PDU (3GPP TS 23.040) from an alphanumeric sender. */
	protected static Intent smsReceived(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		pdu.write((from.length() * 7 + 3) / 4); // sender length in semi-octets
		pdu.write(0xD0); // alphanumeric sender
		pdu.write(septets(from), 0, septets(from).length);
		pdu.write(0x00); // protocol id
		pdu.write(0x00); // GSM 7-bit
		pdu.write(new byte[] { 0x52, 0x21, 0x71, 0x21, 0x43, 0x00, 0x00 }, 0, 7); // time stamp
		pdu.write(text.length());
		pdu.write(septets(text), 0, septets(text).length);
		return new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() });
	}

	private static byte[] septets(String text) {
		byte[] packed = new byte[(text.length() * 7 + 7) / 8];
		for (int i = 0; i < text.length(); i++) {
			int bit = i * 7 % 8, at = i * 7 / 8;
			packed[at] |= (byte) (text.charAt(i) << bit);
			if (bit > 1)
				packed[at + 1] |= (byte) (text.charAt(i) >> (8 - bit));
		}
		return packed;
	}
}
