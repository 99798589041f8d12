/*
 * Handles each incoming Google Cloud Messaging broadcast. Send-error and deleted-message types are
 * only logged. A push whose "origin" extra is "helpshift" goes to Helpshift. A push where reading
 * "origin" throws is handled as the app's own message, and a push with any other origin value
 * takes neither branch. For an app message, onReceive copies the extras into static and instance
 * fields, updates receipt-approval counters in preferences and stores the note through
 * DatabaseHandler. generateNotificationGeneral then reads those same fields to choose the activity
 * to open, and generateNotification posts the notification, so the fields must be filled before
 * either runs.
 */
package com.pridedex.receivers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.helpshift.Helpshift;
import com.pridedex.activity.BrandDetailList;
import com.pridedex.activity.GeneralNotification;
import com.pridedex.activity.R;
import com.pridedex.activity.ReceiptApprovedNotification;
import com.pridedex.activity.SearchByBrandList;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.utilities.MyTextUtils;
import com.pridedex.utilities.PrefsManager;
import com.pridedex.utilities.SSEventsManager;

/**
 * Receives GCM pushes: Helpshift pushes are handed to Helpshift, all others are
 * stored and shown as notifications.
 */
public class GcmBCReceiver extends BroadcastReceiver {

    public static final int NOTIFICATION_ID = 1;
    private DatabaseHandler helper;

    private static final String TAG = "PrideDexGCM";
    /**
     * These are static, so every receiver instance shares them. Each app push overwrites them,
     * with null where an extra is missing, before generateNotificationGeneral reads them.
     */
    private static String brand_id;
    private static String brand_logo;
    private static String super_brand_logo;
    private static String brand_name;
    private static String cat_id;
    /**
     * These stay -1 until parsed. A missing or non-numeric extra makes parseInt throw, which
     * leaves the field at its earlier value. Only the value 1 triggers the approval or rejection
     * handling.
     */
    private int _receiptApproved = -1;
    private int isRejected = -1;
    private int productId = -1;

    private Context _context;

    @Override

    public void onReceive(Context context, Intent intent) {
        // Kept in a field because generateNotificationGeneral uses it for event logging without
        // being passed it.
        _context = context;

        // A new handler is made for each broadcast. It stores notes and supplies the user id for
        // event logging.
        helper = new DatabaseHandler(_context);
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(_context);
        String messageType = gcm.getMessageType(intent);
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            Log.d(TAG, "Send error: " + intent.getExtras().toString());
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            Log.d(TAG, "Deleted messages on server: " + intent.getExtras().toString());
        } else {
            try {
                // A missing "origin" makes getString return null, and equals then throws
                // NullPointerException. That sends control into the catch block, which is the path
                // for app messages.
                if (intent.getExtras().getString("origin").equals("helpshift")) {
                    Helpshift.handlePush(context, intent);
                }

            } catch (Exception e) {
                // Pushes without an "origin" extra are the app's own messages
                e.printStackTrace();
                Log.i(TAG, "Received message");

                try {
                    brand_id = intent.getExtras().getString("brand_id");
                    brand_name = intent.getExtras().getString("brand_name");
                    brand_logo = intent.getExtras().getString("brand_logo");
                    super_brand_logo = intent.getExtras().getString("super_brand_logo");

                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                try {
                    // Values other than 1, and a missing extra, skip the counting.
                    _receiptApproved = Integer.parseInt(intent.getExtras().getString(
                            "receipt_approved"));

                    if (_receiptApproved == 1) {
                        int num_receipts_approved = PrefsManager.getPrefs(_context,
                                SSEventsManager.NUM_RECEIPTS_APPROVED, 0);
                        boolean isFirstReceipt = PrefsManager.getPrefs(_context,
                                SSEventsManager.FIRST_RECEIPT_APPROVED, false);

                        // The preference flag is set before the event is logged, so
                        // logEventFirstReceiptApproved runs once for the stored preferences and
                        // never again.
                        if (!isFirstReceipt) {
                            PrefsManager.savePrefs(_context, SSEventsManager.FIRST_RECEIPT_APPROVED,
                                    true);

                            SSEventsManager.logEventFirstReceiptApproved(_context, brand_name,
                                    helper.getJustUserID() + "");
                        }

                        // For example, a stored count of 2 is saved as 3. When no count is stored
                        // yet, the default of 0 is saved as 1.
                        num_receipts_approved++;

                        PrefsManager.savePrefs(_context, SSEventsManager.NUM_RECEIPTS_APPROVED,
                                num_receipts_approved);

                    }
                } catch (Exception e2) {
                    e2.printStackTrace();

                }

                try {
                    cat_id = intent.getExtras().getString("cat_id");
                } catch (Exception e2) {
                    e2.printStackTrace();

                }

                try {
                    // Both extras share one try block. If "is_rejected" fails to parse,
                    // "product_id" is never read and productId keeps its earlier value.
                    isRejected = Integer.parseInt(intent.getExtras().getString("is_rejected"));
                    productId = Integer.parseInt(intent.getExtras().getString("product_id"));

                } catch (Exception e2) {
                    e2.printStackTrace();

                }

                String title = intent.getExtras().getString("title");
                String message = intent.getExtras().getString("message");

                String note_type = intent.getExtras().getString("note_type");

                // An empty string lets the equalsIgnoreCase calls in generateNotificationGeneral
                // run without a null check.
                if (note_type == null)
                    note_type = "";

                // A push lacking a title or a message is neither stored nor shown, even though the
                // approval counters above have already changed.
                if (title != null && message != null) {
                    // The returned id becomes note_id. It is passed as an extra and also used as
                    // the PendingIntent request code.
                    int note_id = helper.addNotification(title, message, note_type, productId);
                    generateNotificationGeneral(context, message, title, note_id, note_type);

                    Log.d("note_type", note_type);

                }
            }
        }

        // Runs on every path, including error types and Helpshift pushes.
        setResultCode(Activity.RESULT_OK);
    }

    // Notification icon

    private static int icon = R.drawable.piggy_square;

    /**
     * Issues a notification to inform the user of the notification message.
     */

    private void generateNotificationGeneral(Context context, String message, String noteTitle,
                                             int note_id, String note_type) {
        Intent notificationIntent;
        long when = System.currentTimeMillis();
        // "new_offer" opens BrandDetailList with the brand extras. "rejected_approved" opens
        // SearchByBrandList with only the message. Any other type opens GeneralNotification, or
        // ReceiptApprovedNotification when the receipt was approved.
        if (note_type.equalsIgnoreCase("new_offer")) {
            notificationIntent = new Intent(context, BrandDetailList.class);
            notificationIntent.putExtra("from_notification", true);
            notificationIntent.putExtra("brand_id", brand_id + "");
            notificationIntent.putExtra("brand_name", brand_name);
            notificationIntent.putExtra("brand_logo", brand_logo);
            notificationIntent.putExtra("super_brand_logo", super_brand_logo);
        } else {

            if (note_type.equalsIgnoreCase("rejected_approved")) {

                notificationIntent = new Intent(context, SearchByBrandList.class);

            } else {
                notificationIntent = new Intent(context, GeneralNotification.class);

                // This reads the value that onReceive parsed for the current push.
                if (_receiptApproved == 1) {
                    // Brand id "63" is logged with the not-bonus approval constant, and every
                    // other brand, or none, with the plain approval constant.
                    if (!"63".equalsIgnoreCase(brand_id)) {
                        SSEventsManager.logEventReceiptStatus(_context, brand_name,
                                SSEventsManager.CONST_RECEIPT_APPROVED, helper.getJustUserID() + "");
                    } else {
                        SSEventsManager.logEventReceiptStatus(_context, brand_name,
                                SSEventsManager.CONST_RECEIPT_APPROVED_NOT_BONUS,
                                helper.getJustUserID() + "");
                    }
                    // This replaces the GeneralNotification intent, so the extras below go onto
                    // the ReceiptApprovedNotification intent.
                    notificationIntent = new Intent(context, ReceiptApprovedNotification.class);
                    notificationIntent.putExtra("from_notification", true);
                    // Starts at -1 and is overwritten with 1 below when the push is also marked
                    // rejected.
                    notificationIntent.putExtra("is_rejected", -1);
                }

                notificationIntent.putExtra("note_id", note_id + "");
                notificationIntent.putExtra("note_type", note_type);
                notificationIntent.putExtra("title", noteTitle);
                notificationIntent.putExtra("header", noteTitle);
                notificationIntent.putExtra("message", message);
                notificationIntent.putExtra("cat_id", cat_id);
                notificationIntent.putExtra("brand_id", brand_id);
                notificationIntent.putExtra("brand_name", brand_name);

                // If both flags are 1, both the approved and the rejected events are logged. The
                // rejected extras then override the earlier ones.
                if (isRejected == 1) {
                    SSEventsManager.logEventReceiptStatus(_context, brand_name,
                            SSEventsManager.CONST_RECEIPT_REJECTED, helper.getJustUserID() + "");
                    notificationIntent.putExtra("is_rejected", isRejected);
                    notificationIntent.putExtra("from_notification", true);
                    // Concatenation makes this extra a String, and "null" when brand_id is null.
                    // It overwrites the plain value put earlier under the same key.
                    notificationIntent.putExtra("brand_id", brand_id + "");
                    notificationIntent.putExtra("brand_name", brand_name);
                    notificationIntent.putExtra("brand_logo", brand_logo);
                    notificationIntent.putExtra("super_brand_logo", super_brand_logo);
                }
            }

        }
        // Applied on every route, so even SearchByBrandList receives the message.
        notificationIntent.putExtra("message", message);

        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The stored note's id as request code keeps each shown notification's own PendingIntent;
        // FLAG_CANCEL_CURRENT only replaces one left for the same id.
        PendingIntent intent = PendingIntent.getActivity(context, note_id, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        generateNotification(icon, message, when, noteTitle, intent, context);
    }

    private void generateNotification(int icon, String text, long when, String title, PendingIntent intent,
            Context context) {
        NotificationManager mNM = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The current time cast to int gives each notification its own id, so notifications stack
        // rather than replace each other. Two notifications posted in the same millisecond would
        // share an id.
        int notificationId = (int) System.currentTimeMillis();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // HTML is stripped from the title and the content text only; the ticker gets the raw text.
        // Auto-cancel removes the notification once it is tapped.
        Notification notification = builder.setContentIntent(intent).setSmallIcon(icon)
                .setTicker(text).setWhen(when).setAutoCancel(true)
                .setContentTitle(MyTextUtils.stripHtml(title))
                .setContentText(MyTextUtils.stripHtml(text))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).build();

        mNM.notify(notificationId, notification);
    }

    private static void playSound() {

    }

}
