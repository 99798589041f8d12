/*
 * Resolves device identifiers. getDeviceIdIMEI tries the telephony device id, then the SIM serial,
 * then ANDROID_ID. getDeviceId returns the id stored in preferences. If none is stored, it returns
 * an empty string while a background task reads ANDROID_ID, saves it, logs an install event and
 * may start a second task that uploads it. Both tasks read the static context and android_id
 * fields.
 */
package com.pridedex.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.PrefsManager;
import com.pridedex.utilities.SSEventsManager;

public class DeviceHelper {

    private static Context _context;

    private static String android_id = "", IMEI_NUMBER = null;

    /**
     * Returns the unique identifier for the device.
     *
     * @param context
     * @param tManager
     * @return unique identifier for the device
     */
    public static String getDeviceIdIMEI(Context context, TelephonyManager tManager) {
        // Each fallback runs only when the step before it returned null; an empty string is kept
        // as the result.
        IMEI_NUMBER = tManager.getDeviceId();

        // fall back to the SIM serial number
        if (IMEI_NUMBER == null) {
            IMEI_NUMBER = tManager.getSimSerialNumber();
        }

        // for non-mobile devices (tablets) return the android device id
        if (IMEI_NUMBER == null) {
            IMEI_NUMBER = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return IMEI_NUMBER;
    }

    /**
     * The first call on a device returns an empty string, because the lookup finishes later on
     * another thread.
     */
    public static String getDeviceId(Context context) {
        _context = context;

        String toReturn = PrefsManager.getPrefs(context, SSEventsManager.CONST_DEVICE_ID, "");
        // An empty stored value starts a new lookup on every call until one is saved, so several
        // lookups can run at once.
        if (toReturn.equalsIgnoreCase("")) {
            new GetDeviceId().execute();
        }
        return toReturn;
    }

    private static class GetDeviceId extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            android_id = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return android_id;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This lookup's own result, as another lookup may have left its fallback in the field.
            android_id = result;
            // Only a non-empty id is saved, so a failed lookup leaves the preference empty and the
            // next getDeviceId call tries again.
            if (android_id != null && !android_id.equalsIgnoreCase("")) {
                System.out.println("android_id: " + android_id);
                PrefsManager.savePrefs(_context, SSEventsManager.CONST_DEVICE_ID, android_id);
                SSEventsManager.logEventInstall(_context, android_id);
                // The upload runs only if a GCM registration id exists and the sent flag is not
                // yet set.
                if (!GCMHelper.getRegistrationId(_context).equalsIgnoreCase("") && !PrefsManager.getPrefs(_context, SSEventsManager.CONST_DEVICE_ID_SENT, false)) {
                    new SendDeviceId().execute();
                }
            } else {
                System.out.println("android_id not found: " + android_id);
                // This placeholder is kept only in the static field and is not saved to
                // preferences.
                android_id = System.currentTimeMillis() + " - not found";
            }
        }

        private class SendDeviceId extends AsyncTask<String, String, String> {
            @Override
            protected String doInBackground(String... params) {
                if (!android_id.equalsIgnoreCase("")) {
                    // The sent flag is set before the server call, so this path never repeats the
                    // upload, even if the request fails.
                    PrefsManager.savePrefs(_context, SSEventsManager.CONST_DEVICE_ID_SENT, true);
                    // The third argument is the stored "ss_source" preference, or an empty string
                    // when it is unset.
                    new UserFunctions().sendDeviceId(android_id, GCMHelper.getRegistrationId(_context), PrefsManager.getPrefs(_context, "ss_source", ""));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        }
    }
}
