/*
 * Checks the install referrer path: a referrer broadcast starts InstallerService. The service
 * saves the referrer code and source, stores the device's ANDROID_ID and reports the install to
 * the backend with the push id. runStartedService takes the next started service intent, checks
 * that it targets InstallerService, and runs it through create and one start command. Robolectric
 * only records started services and does not run them itself.
 */
package com.pridedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.pridedex.AppTestBase;
import com.pridedex.helpers.GCMHelper;
import com.pridedex.utilities.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InstallerBrodcastTest extends AppTestBase {

	/** Runs the service that was started last, as the system would. */
	private static void runStartedService(Application app) {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(InstallerService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(InstallerService.class, started).create().startCommand(0, 1);
		idle();
	}

	@Test
	public void referrerIsSavedAndTheDeviceReportedWithItsPushId() {
		Application app = RuntimeEnvironment.getApplication();
		// The ANDROID_ID set here is the one the service stores and the key the backend reports
		// the install under.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-a1");
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
		// The referrer extra holds a query string: utm_source becomes the referrer and ss_source
		// the source.
		referrer.putExtra("referrer", "utm_source=PD1S&ss_source=sms");
		app.sendBroadcast(referrer);
		idle();
		runStartedService(app);

		assertEquals("PD1S", InstallerService.getReferrer(app));
		assertEquals("sms", InstallerService.getSource(app));
		assertEquals("device-a1", PrefsManager.getPrefs(app, "android_id", ""));
		String pushId = GCMHelper.getRegistrationId(app);
		assertFalse(pushId.isEmpty());
		// The backend records the push id and the source joined by a comma.
		assertEquals(pushId + ",sms", backend.installed("device-a1"));
	}

	@Test
	public void deviceIsNotReportedBeforeAPushIdExists() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-b2");
		// Starting the service directly with separate extras skips the broadcast. No push id is
		// stored, so no install is reported, though the referrer and the device id are saved.
		Intent start = new Intent(app, InstallerService.class);
		start.putExtra("referrer", "PD2S");
		start.putExtra("ss_source", "web");
		app.startService(start);
		runStartedService(app);

		assertEquals("PD2S", InstallerService.getReferrer(app));
		assertEquals("device-b2", PrefsManager.getPrefs(app, "android_id", ""));
		assertNull(backend.installed("device-b2"));
	}

	@Test
	public void aBroadcastWithoutReferrerStartsNothing() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		// Neither a bare broadcast nor one with only ss_source starts the service.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("ss_source", "sms"));
		idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aDeviceWithoutAnIdSavesNone() {
		Application app = RuntimeEnvironment.getApplication();
		// A null ANDROID_ID leaves the stored id empty, while the referrer is still saved.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		app.startService(new Intent(app, InstallerService.class).putExtra("referrer", "PD3S"));
		runStartedService(app);
		assertEquals("PD3S", InstallerService.getReferrer(app));
		assertTrue(PrefsManager.getPrefs(app, "android_id", "").isEmpty());
	}
}
