package com.pridedex.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {


    /**
     * URL of the GCM registration server.
     */
    static final String SERVER_URL = "http://192.168.0.10/gcm_server_php/register.php";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Sends the message under EXTRA_MESSAGE to receivers registered for
        // DISPLAY_MESSAGE_ACTION.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    private static Context _context;
    private static String share_link;
    private static String referral_code;

    public interface OnInviteLinkReceived {
        void onTaskCompleted(String inviteLink);
    }

    /**
     * Hands the invite link to the listener. A saved link is passed at once; otherwise the link is
     * fetched by a background request first.
     */
    public static void getInviteLink(Context context, String referral, OnInviteLinkReceived listener) {

        // Held in a static field because getSavedLink, saveLink and GetInviteLink all read this
        // context; the application context, so that no activity is kept after it is destroyed.
        _context = context.getApplicationContext();
        referral_code = referral;
        String invite_link = getSavedLink();
        // An empty string means no link has been saved yet.
        if (!invite_link.equalsIgnoreCase("")) {
            listener.onTaskCompleted(invite_link);
        } else {
            new GetInviteLink(listener).execute();
        }
    }

    static String getSavedLink()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        return sharedPreferences.getString("invite_link", "");
    }

    static void saveLink()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("invite_link", share_link);
        editor.commit();
    }

    public static class GetInviteLink extends AsyncTask<String, Object, String> {

        public OnInviteLinkReceived listener;

        public GetInviteLink(OnInviteLinkReceived listener) {
            this.listener = listener;
        }

        /**
         * The link comes back through the static share_link, and the return value is always null.
         */
        @Override
        protected String doInBackground(String... arg0) {

            DatabaseHandler helper = new DatabaseHandler(_context);

            UserFunctions uf = new UserFunctions();
            JSONObject json = uf.getReferralLink(helper.getJustUserID());

            if (json != null) {
                try {
                    share_link = json.getString("share_link");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The listener may get null if the request or the JSON parse failed. saveLink then
            // stores null, which removes the key, so the next call fetches the link again.
            listener.onTaskCompleted(share_link);
            saveLink();
        }
    }
}
