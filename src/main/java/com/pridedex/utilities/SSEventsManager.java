/*
 * Sends the app's analytics events to Facebook app events and to Google Analytics from one static
 * helper class. Each public logEvent* method picks an event name, puts the same key/value pairs
 * into both a JSONObject and a Bundle, builds a text label, and passes them all to logEvent.
 * logEvent forwards them only when the build is not debuggable. The Google Analytics tracker is
 * created on first use and kept in a static field, and event hits and screen views share it.
 * Screen views and activity start/stop reports use the same debuggable check, so a debug build
 * sends no analytics at all.
 */
package com.pridedex.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pridedex.activity.R;
import com.pridedex.helpers.BuildHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SSEventsManager
{
	private static final String ONESDK_APP_ID = "YOUR_ONESDK_APP_ID";
	private static final String ONESDK_DEVELOPER_KEY = "YOUR_ONESDK_DEVELOPER_KEY";
	/**
	 * Shared cache for the single tracker. It stays null until getTracker first runs, and from
	 * then on every event hit and screen view goes through this one instance.
	 */
	private static Tracker		  mTracker					= null;


	/**
	 * Event names. Each logEvent* method uses the same constant as both the Google Analytics
	 * category and action, and also as the Facebook event name. These fields are not final, so
	 * assigning a new value changes what is sent from that point on.
	 */
	public static String	UPLOADED_FIRST_OFFER_RECEIPT	= "uploaded_first_offer_receipt";
	public static String	FIRST_RECEIPT_APPROVED	        = "first_receipt_approved";
	public static String	NUM_RECEIPTS_APPROVED	        = "num_receipts_approved";
	public static String	SIGNED_UP         				= "signed_up_logged_in";
	public static String	INVITED_FRIEND					= "invite_friend";
	public static String	INVITED_FRIEND_JOINED			= "invite_friend_joined";
	public static String	PRODUCT_LIST					= "product_list";
	public static String	IN_PRODUCT						= "in_product";
	public static String	INSTALL							= "Install";
	public static String	LAUNCH							= "Launch";
	public static String	ENTER_APP						= "enter_app";
	public static String	EXIT_APP						= "exit_app";
	public static String	ENTER_NUMBER					= "enter_number";
	public static String	UPLOADED_FIRST_RECEIPT			= "uploaded_first_receipt";
	public static String	UPLOADED_FIRST_RECEIPT_UNIQUE	= "uploaded_first_receipt_unique";
	public static String	FIRST_REDEMPTION				= "first_redemption";
	public static String	REDEMPTION						= "redemption";
	public static String	COMPLETED_REGISTRATION			= "completed_registration";
	public static String	ACTIVITY_STARTED				= "activity_started";
	public static String	ACTIVITY_ENDED					= "activity_ended";
	public static String	UPLOADED_RECEIPT				= "uploaded_receipt";
	public static String	RECEIPT_APPROVED				= "receipt_approved";
	public static String	RECEIPT_APPROVED_NOT_BONUS		= "receipt_approved_not_bonus";
	public static String	RECEIPT_REJECTED		        = "receipt_rejected";
    public static String    REDEEM_VIEW                     = "redeem_view";
    public static String    REDEEM_SECOND_VIEW              = "redeem_second_view";

	/**
	 * Keys used for the JSON properties and the Bundle extras. Each method writes identical pairs
	 * into both, so a value appears under the same key in every backend.
	 */
	public static String	KEY_DEVICE_ID					= "device_id";
	public static String	KEY_USER_ID						= "user_id";
	public static String	KEY_MOBILE_NUMBER				= "mobile_number";
	public static String	KEY_CATEGORY_NAME				= "category_name";
	public static String	KEY_PRODUCT_NAME				= "product_name";
	public static String	KEY_PRODUCT_COUNT				= "product_count";
	public static String	KEY_UPLOADED_FROM				= "uploaded_from";
	public static String	KEY_ACTIVITY_TYPE				= "activity_type";
	public static String	KEY_REDEMPTION_TYPE				= "redemption_type";
	public static String	KEY_AMOUNT						= "amount";
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

	public static void sendMPEvent1(Context context, String event_name, JSONObject props)
	{
	}

	/**
	 * The single sink for every event method. cat becomes the Google Analytics category and the
	 * first argument to sendMPEvent1. act becomes the Facebook event name and the Google Analytics
	 * action. label becomes the Google Analytics label, and it may be null.
	 */
	private static void logEvent(Context context, String cat, String act, String label, Bundle fbBundle,
			JSONObject props, String one_tag)
	{
		// In a debuggable build nothing below runs, so the JSON and Bundle that callers build are
		// simply dropped. Test event delivery with a non-debuggable build.
		if (!BuildHelper.isDebuggable(context)) 
		{
			// The JSON props that the public methods build go only to this call. The other two
			// backends receive the Bundle or the label instead.
			sendMPEvent1(context, cat, props);
			// A fresh logger is created from the given context on every event, so no logger state
			// is kept between calls.
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			logger.logEvent(act, fbBundle);
			Tracker tracker = getTracker(context);
			// One hit carries category, action and label together. For example, logEventInProduct
			// sends category and action in_product with the label "category:product".
			tracker.send(new HitBuilders.EventBuilder().setCategory(cat).setAction(act).setLabel(label).build());
		}
	}

	/**
	 * Lazily creates the tracker on the first call and returns the cached one afterwards. The
	 * tracking id comes from the ga_trackingId string resource. Only the context passed on that
	 * first call is used to build the tracker.
	 */
	private static Tracker getTracker(Context context)
	{
		if(mTracker == null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			mTracker = analytics.newTracker(context.getString(R.string.ga_trackingId));
		}

		return mTracker;
	}
	public static void logScreenView(Context context)
	{
		// Uses the same debuggable gate as logEvent, so screen views are also skipped in debug
		// builds.
		if (!BuildHelper.isDebuggable(context))
		{
			Tracker tracker = getTracker(context);

			// The screen name is the simple class name of whatever context is passed. Passing an
			// activity gives that activity's class name, while passing an application context
			// gives the application class name. The name is set on the shared tracker, so later
			// hits from that tracker carry it as well.
			tracker.setScreenName(context.getClass().getSimpleName());
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
	}    

	/**
	 * Reports the activity's start to Google Analytics. It pairs with logActivityStop, and both
	 * use the same debuggable gate, so a debug build reports neither.
	 */
	public static void logActivityStart(Activity activity, Context context)
	{
		if (!BuildHelper.isDebuggable(context))
		{
			GoogleAnalytics.getInstance(context).reportActivityStart(activity);
		}
	}

	/**
	 * Counterpart of logActivityStart for the same activity, with the same gate.
	 */
	public static void logActivityStop(Activity activity, Context context)
	{
		if (!BuildHelper.isDebuggable(context))
		{
			GoogleAnalytics.getInstance(context).reportActivityStop(activity);
		}
	}

	/**
	 * The install event uses "Install" as both category and action, and the raw device id as the
	 * label. The device id also goes into props and the Bundle under device_id.
	 */
	public static void logEventInstall(Context context, String device_id)
	{
		String cat = INSTALL;
		String act = INSTALL;
		// props is declared outside the try and assigned before any put. If a put throws, the
		// stack trace is printed and the partly filled object is still passed on.
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_DEVICE_ID, device_id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_DEVICE_ID, device_id);
		logEvent(context, cat, act, device_id, fbBundle, props, "device-id : " + device_id);
	}

	/**
	 * Same shape as logEventInstall but with the Launch name, so the two are told apart only by
	 * category and action.
	 */
	public static void logEventLaunch(Context context, String device_id)
	{
		String cat = LAUNCH;
		String act = LAUNCH;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_DEVICE_ID, device_id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_DEVICE_ID, device_id);
		logEvent(context, cat, act, device_id, fbBundle, props, "device-id : " + device_id);
	}

	/**
	 * Keyed by user id rather than device id. The user id is also the label.
	 */
	public static void logEventFirstOfferReceipt(Context context, String user_id)
	{
		String cat = UPLOADED_FIRST_OFFER_RECEIPT;
		String act = UPLOADED_FIRST_OFFER_RECEIPT;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		logEvent(context, cat, act, user_id, fbBundle, props, "user-id : " + user_id);
	}

	/**
	 * Enter and exit events carry only the user id, which serves both as the single property and
	 * as the label.
	 */
	public static void logEventEnterApp(Context context, String user_id)
	{
		String cat = ENTER_APP;
		String act = ENTER_APP;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		logEvent(context, cat, act, user_id, fbBundle, props, "user-id : " + user_id);
	}

	public static void logEventExitApp(Context context, String user_id)
	{
		String cat = EXIT_APP;
		String act = EXIT_APP;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		logEvent(context, cat, act, user_id, fbBundle, props, "user-id : " + user_id);
	}

	/**
	 * The label is the category name alone. The user id is sent only in props and the Bundle, not
	 * in the Google Analytics label.
	 */
	public static void logEventProducts(Context context, String category_name, String user_id)
	{
		String cat = PRODUCT_LIST;
		String act = PRODUCT_LIST;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
			props.put(KEY_CATEGORY_NAME, category_name);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		fbBundle.putString(KEY_CATEGORY_NAME, category_name);
		logEvent(context, cat, act, category_name, fbBundle, props, "category-name : " + category_name);
	}

	/**
	 * The label joins category and product with a colon. For example, "Snacks" and "Chips" give
	 * "Snacks:Chips". The user id goes only into props and the Bundle.
	 */
	public static void logEventInProduct(Context context, String category_name, String product_name, String user_id)
	{
		String cat = IN_PRODUCT;
		String act = IN_PRODUCT;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
			props.put(KEY_CATEGORY_NAME, category_name);
			props.put(KEY_PRODUCT_NAME, product_name);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		fbBundle.putString(KEY_CATEGORY_NAME, category_name);
		fbBundle.putString(KEY_PRODUCT_NAME, product_name);
		logEvent(context, cat, act, category_name + ":" + product_name, fbBundle, props, "product-name : "
				+ product_name);
	}

	/**
	 * The mobile number is sent as a property and as the label.
	 */
	public static void logEventEnterNumber(Context context, String number)
	{
		String cat = ENTER_NUMBER;
		String act = ENTER_NUMBER;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_MOBILE_NUMBER, number);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_MOBILE_NUMBER, number);
		logEvent(context, cat, act, number, fbBundle, props, "number : " + number);
	}

	/**
	 * The label is "product:source". For example, a product named "Tea" uploaded with
	 * CONST_UPLOAD_FROM_BRANDS gives "Tea:uploaded_from_brands".
	 */
	public static void logEventUploadFirstReceipt(Context context, String product_name, String uploaded_from,
			String user_id)
	{
		String cat = UPLOADED_FIRST_RECEIPT;
		String act = UPLOADED_FIRST_RECEIPT;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
			props.put(KEY_PRODUCT_NAME, product_name);
			props.put(KEY_UPLOADED_FROM, uploaded_from);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		fbBundle.putString(KEY_PRODUCT_NAME, product_name);
		fbBundle.putString(KEY_UPLOADED_FROM, uploaded_from);
		logEvent(context, cat, act, product_name + ":" + uploaded_from, fbBundle, props, "product-name : "
				+ product_name);
	}

	/**
	 * count is stored as an int, not a string, in both props and the Bundle. The label puts the
	 * source first and the count after it. For example, uploaded_from_brands with 3 gives
	 * "uploaded_from_brands:3".
	 */
	public static void logEventUploadFirstReceiptUnique(Context context, int count, String uploaded_from,
			String user_id)
	{
		String cat = UPLOADED_FIRST_RECEIPT_UNIQUE;
		String act = UPLOADED_FIRST_RECEIPT_UNIQUE;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
			props.put(KEY_PRODUCT_COUNT, count);
			props.put(KEY_UPLOADED_FROM, uploaded_from);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		// putInt keeps the count numeric for Facebook. The other methods use putString only.
		fbBundle.putInt(KEY_PRODUCT_COUNT, count);
		fbBundle.putString(KEY_UPLOADED_FROM, uploaded_from);
		logEvent(context, cat, act, uploaded_from + ":" + count, fbBundle, props, "user-id : " + user_id);
	}

	/**
	 * The label is the product name. The user id and product name go into both props and the
	 * Bundle.
	 */
	public static void logEventFirstReceiptApproved(Context context, String product_name, String user_id)
	{
		String cat = FIRST_RECEIPT_APPROVED;
		String act = FIRST_RECEIPT_APPROVED;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
			props.put(KEY_PRODUCT_NAME, product_name);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		fbBundle.putString(KEY_PRODUCT_NAME, product_name);
		logEvent(context, cat, act, product_name, fbBundle, props, "product-name : " + product_name);
	}

	/**
	 * amount is passed as a string and forwarded unchanged. The label is "type:amount", for
	 * example "payback:100".
	 */
	public static void logEventFirstRedemption(Context context, String redepmtion_type, String amount, String user_id)
	{
		String cat = FIRST_REDEMPTION;
		String act = FIRST_REDEMPTION;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
			props.put(KEY_REDEMPTION_TYPE, redepmtion_type);
			props.put(KEY_AMOUNT, amount);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		fbBundle.putString(KEY_REDEMPTION_TYPE, redepmtion_type);
		fbBundle.putString(KEY_AMOUNT, amount);
		logEvent(context, cat, act, redepmtion_type + ":" + amount, fbBundle, props, "redepmtion-type : "
				+ redepmtion_type);
	}

	/**
	 * Sends the same fields as logEventFirstRedemption, differing only in the REDEMPTION event
	 * name.
	 */
	public static void logEventRedemption(Context context, String redepmtion_type, String amount, String user_id)
	{
		String cat = REDEMPTION;
		String act = REDEMPTION;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
			props.put(KEY_REDEMPTION_TYPE, redepmtion_type);
			props.put(KEY_AMOUNT, amount);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		fbBundle.putString(KEY_REDEMPTION_TYPE, redepmtion_type);
		fbBundle.putString(KEY_AMOUNT, amount);
		logEvent(context, cat, act, redepmtion_type + ":" + amount, fbBundle, props, "redepmtion-type : "
				+ redepmtion_type);
	}

	/**
	 * The registration event carries only the user id, which is also the label.
	 */
	public static void logEventCompletedRegistration(Context context, String user_id)
	{
		String cat = COMPLETED_REGISTRATION;
		String act = COMPLETED_REGISTRATION;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		logEvent(context, cat, act, user_id, fbBundle, props, "user-id : " + user_id);
	}

	/**
	 * The started and ended events share fields and label format. For example, product "Tea" with
	 * type "quiz" gives the label "Tea:quiz". Only the category and action differ.
	 */
	public static void logEventActivityStarted(Context context, String product_name, String activity_type, String user_id)
	{
		String cat = ACTIVITY_STARTED;
		String act = ACTIVITY_STARTED;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
			props.put(KEY_PRODUCT_NAME, product_name);
			props.put(KEY_ACTIVITY_TYPE, activity_type);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		fbBundle.putString(KEY_PRODUCT_NAME, product_name);
		fbBundle.putString(KEY_ACTIVITY_TYPE, activity_type);
		logEvent(context, cat, act, product_name + ":" + activity_type, fbBundle, props, "activity-type : "
				+ activity_type);
	}

	public static void logEventActivityEnded(Context context, String product_name, String activity_type, String user_id)
	{
		String cat = ACTIVITY_ENDED;
		String act = ACTIVITY_ENDED;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
			props.put(KEY_PRODUCT_NAME, product_name);
			props.put(KEY_ACTIVITY_TYPE, activity_type);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		fbBundle.putString(KEY_PRODUCT_NAME, product_name);
		fbBundle.putString(KEY_ACTIVITY_TYPE, activity_type);
		logEvent(context, cat, act, product_name + ":" + activity_type, fbBundle, props, "activity-type : "
				+ activity_type);
	}

	/**
	 * Same fields and label as logEventUploadFirstReceipt, but under the UPLOADED_RECEIPT name for
	 * uploads after the first.
	 */
	public static void logEventUploadedReceipt(Context context, String product_name, String uploaded_from, String user_id)
	{
		String cat = UPLOADED_RECEIPT;
		String act = UPLOADED_RECEIPT;
		JSONObject props = null;
		try
		{
			props = new JSONObject();
			props.put(KEY_USER_ID, user_id);
			props.put(KEY_PRODUCT_NAME, product_name);
			props.put(KEY_UPLOADED_FROM, uploaded_from);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Bundle fbBundle = new Bundle();
		fbBundle.putString(KEY_USER_ID, user_id);
		fbBundle.putString(KEY_PRODUCT_NAME, product_name);
		fbBundle.putString(KEY_UPLOADED_FROM, uploaded_from);
		logEvent(context, cat, act, product_name + ":" + uploaded_from, fbBundle, props, "product-name : "
				+ product_name);
	}

    /**
     * Maps a status string to an event name. status must be non-null because equalsIgnoreCase is
     * called on it.
     */
    public static void logEventReceiptStatus(Context context, String product_name, String  status, String user_id)
    {
        String cat = "receipt_status";
        String act = "receipt_status";

        JSONObject props = null;

        // Matching ignores case, so "RECEIPT_APPROVED" selects RECEIPT_APPROVED. The status
        // constants have the same text as the event names they map to. A status that matches none
        // of the three keeps the generic name receipt_status.
        if (status.equalsIgnoreCase(CONST_RECEIPT_APPROVED)) {
            cat = RECEIPT_APPROVED;
            act = RECEIPT_APPROVED;
        }
        else if (status.equalsIgnoreCase(CONST_RECEIPT_APPROVED_NOT_BONUS)) {
            cat = RECEIPT_APPROVED_NOT_BONUS;
            act = RECEIPT_APPROVED_NOT_BONUS;
        }
        else if (status.equalsIgnoreCase(CONST_RECEIPT_REJECTED)) {
            cat = RECEIPT_REJECTED;
            act = RECEIPT_REJECTED;
        }

        try
        {
            props = new JSONObject();
            props.put(KEY_USER_ID, user_id);
            props.put(KEY_PRODUCT_NAME, product_name);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Bundle fbBundle = new Bundle();
        fbBundle.putString(KEY_USER_ID, user_id);
        fbBundle.putString(KEY_PRODUCT_NAME, product_name);
        logEvent(context, cat, act, product_name, fbBundle, props, "product-name : " + product_name);
    }

    /**
     * Maps a page string to an event name and label. page must be non-null. The main page and any
     * unmatched page both send redeem_view with a null label, so the two cannot be told apart in
     * the hit.
     */
    public static void logEventRedeemView(Context context, String page, String user_id)
    {
        String cat = "redeem_view";
        String act = "redeem_view";
        String label = null;

        JSONObject props = null;

        // Both second-level pages share the REDEEM_SECOND_VIEW name, and only the label separates
        // them. For example, page "PAYBACK" matches case-insensitively and sends label "payback".
        if (page.equalsIgnoreCase(CONST_REDEEM_MAIN)) {
            cat = REDEEM_VIEW;
            act = REDEEM_VIEW;
        }
        else if (page.equalsIgnoreCase(CONST_REDEEM_MOBILE)) {
            cat = REDEEM_SECOND_VIEW;
            act = REDEEM_SECOND_VIEW;
            label = CONST_REDEEM_MOBILE;
        }
        else if (page.equalsIgnoreCase(CONST_REDEEM_PAYBACK)) {
            cat = REDEEM_SECOND_VIEW;
            act = REDEEM_SECOND_VIEW;
            label = CONST_REDEEM_PAYBACK;
        }

        try
        {
            props = new JSONObject();
            props.put(KEY_USER_ID, user_id);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Bundle fbBundle = new Bundle();
        fbBundle.putString(KEY_USER_ID, user_id);
        logEvent(context, cat, act, label, fbBundle, props, "user-id : " + user_id);
    }

    // Invite events

    public static String CONST_INVITE_INVITER = "invite_inviter";
    /**
     * Role values that logEventInvite compares against without regard to case, together with the
     * inviter value on the line above.
     */
    public static String CONST_INVITE_INVITEE = "invite_invitee";

    /**
     * role must be non-null. The inviter role maps to INVITED_FRIEND and the invitee role to
     * INVITED_FRIEND_JOINED. Any other role keeps the generic name invite. The label is the user
     * id in every branch.
     */
    public static void logEventInvite(Context context, String role, String user_id)
    {
        String cat = "invite";
        String act = "invite";
        String label = user_id;

        JSONObject props = null;

        if (role.equalsIgnoreCase(CONST_INVITE_INVITER)) {
            cat = INVITED_FRIEND;
            act = INVITED_FRIEND;
        }
        else if (role.equalsIgnoreCase(CONST_INVITE_INVITEE)) {
            cat = INVITED_FRIEND_JOINED;
            act = INVITED_FRIEND_JOINED;
        }

        try
        {
            props = new JSONObject();
            props.put(KEY_USER_ID, user_id);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Bundle fbBundle = new Bundle();
        fbBundle.putString(KEY_USER_ID, user_id);
        logEvent(context, cat, act, label, fbBundle, props, "user-id : " + user_id);
    }

    // Parameters

    public static String CONST_DEVICE_ID = "android_id";
    public static String CONST_DEVICE_ID_SENT = "android_id_sent";

    // Account menu
    public static String CONST_DASHBOARD_FIRST_HELP = "dashboard_shown";
    public static String CONST_DASHBOARD_SECOND_HELP = "dashboard_shown_2";
    public static String CONST_DASHBOARD_UPLOAD_BUTTON = "upload_shown";

    // Redeem menu / page
    public static String CONST_REDEEM_MOBILE_PREPAID = "mobile_prepaid";
    public static String CONST_REDEEM_MOBILE_POSTPAID = "mobile_postpaid";
    public static String CONST_REDEEM_MOBILE_GIFT = "mobile_gift";
    /**
     * CONST_REDEEM_MOBILE, CONST_REDEEM_PAYBACK and CONST_REDEEM_MAIN are the page values matched
     * by logEventRedeemView. The two second-level values are also used as its labels.
     */
    public static String CONST_REDEEM_MOBILE = "redeem_mobile";
    public static String CONST_REDEEM_PAYBACK = "payback";
    public static String CONST_REDEEM_PAYU = "payu";
    public static String CONST_REDEEM_MAIN = "redeem_main";

    // Upload menu / page
    public static String CONST_UPLOAD_FROM = "uploaded_from";
    public static String CONST_UPLOAD_FROM_MY_RECEIPTS = "uploaded_from_my_receipts";
    public static String CONST_UPLOAD_FROM_BRANDS = "uploaded_from_brands";
    public static String CONST_UPLOAD_FROM_MULTI_BRANDS = "uploaded_from_multi_brands";

    // Receipt status
    public static String CONST_RECEIPT_APPROVED = "receipt_approved";
    /**
     * Status values matched case-insensitively by logEventReceiptStatus, along with the approved
     * value above and the rejected value below. Each maps to the event name with the same text,
     * for example receipt_rejected to RECEIPT_REJECTED.
     */
    public static String CONST_RECEIPT_APPROVED_NOT_BONUS = "receipt_approved_not_bonus";
    public static String CONST_RECEIPT_REJECTED = "receipt_rejected";

}
