/*
 * Wraps each server endpoint the app calls in one method. The method packs its arguments into a
 * ContentValues map under fixed form keys, passes the map and an endpoint address to
 * PostManager.excutePost, and parses the returned text as a JSONObject. Failures thrown inside a
 * method's try block are printed and turn into a null return, so callers must null-check the
 * result before reading fields. The class keeps no instance state. The notification tag constants
 * double as form keys, the registration calls read the version string from SplashActivity, and two
 * static helpers first look up the stored user id through DatabaseHandler and report success as a
 * boolean.
 */
package com.pridedex.library;

import android.content.ContentValues;
import android.content.Context;

import com.pridedex.activity.SplashActivity;

import org.json.JSONObject;

/**
 * Has no fields, so any instance is interchangeable. The methods marked static can be called
 * without one, and every other method needs an instance only to be invoked.
 */
public class UserFunctions {
	
	/**
	 * Each value is both the name of a notification setting and the exact form key that
	 * saveNotificationDetail posts for it, so renaming a value changes what the server receives.
	 */
	public static final String TAG_NEW_UPDATE_OFFER_NOTIFICATION = "new_update_offer_notification";
	public static final String TAG_PENDING_RECEIPT_OFFER_NOTIFICATION = "pending_receipt_notification";
	public static final String TAG_RECEIPT_APPROVAL_NOTIFICATION = "receipt_approval_notification";
	public static final String TAG_SAVING_REPORT_NOTIFICATION = "saving_report_notification";
	public static final String TAG_NEW_FRIEND_NOTIFICATION = "new_friend_notification";
	public static final String TAG_RECHARGE_APPROVAL_NOTIFICATION = "recharge_approval_notification";
	
	
	/**
	 * Posts the user_id and u_code pair that most calls in this class send to identify the user.
	 * It returns the parsed reply, or null when the post or the JSON parse throws, because both
	 * sit inside the try block.
	 */
	public JSONObject getNotificationDetail(int user_id,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_notification_details.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Puts each int under its matching tag constant, so all six settings go out in one request.
	 * For example, arguments 1,0,0,0,0,1 post new_update_offer_notification=1 and
	 * recharge_approval_notification=1 with the other four at 0. No range check is made here.
	 */
	public JSONObject saveNotificationDetail(int user_id,int new_update_offer_notification,int pending_receipt_notification,int receipt_approval_notification,int saving_report_notification,int new_friend_notification,int recharge_approval_notification,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		cv.put(TAG_NEW_UPDATE_OFFER_NOTIFICATION, new_update_offer_notification);
		cv.put(TAG_PENDING_RECEIPT_OFFER_NOTIFICATION, pending_receipt_notification);
		cv.put(TAG_RECEIPT_APPROVAL_NOTIFICATION, receipt_approval_notification);
		cv.put(TAG_SAVING_REPORT_NOTIFICATION, saving_report_notification);
		cv.put(TAG_NEW_FRIEND_NOTIFICATION, new_friend_notification);
		cv.put(TAG_RECHARGE_APPROVAL_NOTIFICATION, recharge_approval_notification);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/setting_notification.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Same user_id and u_code request shape as getNotificationDetail, sent to the user-details
	 * endpoint. It returns null when the post or the parse throws.
	 */
	public JSONObject getUserDetails(int user_id,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_user_details.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Same request shape as getUserDetails, sent to the balance endpoint.
	 */
	public JSONObject getUserBalance(int user_id,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_user_balance.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Takes user_id as a String, unlike the int used by most methods here, and sends no u_code.
	 * Only the version name and user id are posted.
	 */
	public JSONObject checkVersion(String version_name,String user_id) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("version_name", version_name);
		cv.put("user_id", user_id);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/version_check.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Static, so it can be called without an instance.
	 */
	public static JSONObject getAllCategories(int user_id,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		
		// The post sits outside the try block, so an exception from excutePost reaches the caller.
		// Only a parse failure is caught and turned into a null return.
		String result = PostManager.excutePost("https://api.example/app/data/get_all_categories_test.php", cv);
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The category id goes out under the shorter key cat_id.
	 */
	public JSONObject getBrands(int user_id,String category_id,String super_brand_id) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("cat_id", category_id);
		// super_brand_id is optional. When it is null the key is left out entirely, and the
		// request carries only user_id and cat_id.
		if(super_brand_id != null)
			cv.put("super_brand_id", super_brand_id);
		
		// As in getAllCategories, an exception from this post is not caught here. Only a failure
		// to parse the reply yields null.
		String result = PostManager.excutePost("https://api.example/app/data/get_all_brand.php", cv);

		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Posts brand_id together with the user_id and u_code pair. As above, only the parse is
	 * guarded.
	 */
	public JSONObject getBrandDetails(int user_id,int brand_id,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("brand_id", brand_id);
		cv.put("u_code", u_code);
		String result = PostManager.excutePost("https://api.example/app/data/get_brand_details.php", cv);

		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The isLiked int is sent as given under the key like. No conversion to a boolean is made, so
	 * the caller chooses the value.
	 */
	public JSONObject sendBrandLike(int user_id,int brand_id,int isLiked) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("brand_id", brand_id);
		cv.put("like", isLiked);
		String result = PostManager.excutePost("https://api.example/app/data/user_like.php", cv);

		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject getOffer(int user_id,int offer_id) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("offer_id", offer_id);
		// The request carries offer_id alone. A throw from the post propagates to the caller,
		// while a parse failure returns null.
		String result = PostManager.excutePost("https://api.example/app/data/get_offers.php", cv);

		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Posts the offer's identity and activity_type. The poll and answer fields are added only when
	 * they are supplied.
	 */
	public JSONObject completeOffer(int user_id,int brand_id,int offer_id,int activity_type,String poll_selection,String given_answers) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("brand_id", brand_id);
		cv.put("offer_id", offer_id);
		cv.put("activity_type", activity_type);
		// Null poll_selection or given_answers leave their keys out. The answers go out under the
		// singular key given_answer, as the next check shows.
		if(poll_selection != null)
			cv.put("poll_selection", poll_selection);
		if(given_answers != null)
			cv.put("given_answer", given_answers);
		// Like the other brand and offer calls above, this post is outside the try block.
		String result = PostManager.excutePost("https://api.example/app/data/offer_completed.php", cv);

		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Sends the amount and the caller's prev_balance as given. No balance arithmetic or check
	 * happens here, and network_code with network_plan describe the recharge target.
	 */
	public JSONObject reedemAmount(int user_id,int amount,int prev_balance,String network_code, int network_plan,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		cv.put("amount", amount);
		cv.put("prev_balance", prev_balance);
		cv.put("network_code", network_code);
		cv.put("network_plan", network_plan);

		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/redeem_cash_new.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Posts to the same endpoint as reedemAmount with the same keys plus mobile_no. The presence
	 * of that number is the only difference between the two requests.
	 */
	public JSONObject reedemAmountGift(String mob_number,int user_id,int amount,int prev_balance,String network_code, int network_plan,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		cv.put("mobile_no", mob_number);
		cv.put("amount", amount);
		cv.put("prev_balance", prev_balance);
		cv.put("network_code", network_code);
		cv.put("network_plan", network_plan);

		try {
			String result = PostManager.excutePost("https://api.example/app/data/redeem_cash_new.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * The code argument is posted under u_code, the same key the other methods use for the user's
	 * code.
	 */
	public JSONObject reedemConvertToPayback(int user_id,int amount, String code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", code);
		cv.put("amount", amount);
		try {
			String result = PostManager.excutePost("https://api.example/app/data/redeem_payback_points.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * get plans by operatorName and circle and amount
	 */
	public JSONObject getRecharges(String operatorName,String circle,int recharge_amount) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("operator", operatorName);
		cv.put("circle", circle);
		// The recharge amount goes out under the plain key amount, alongside operator and circle,
		// so the plan lookup is filtered by all three.
		cv.put("amount", recharge_amount);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_plans.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Only the operator name is sent, and the reply is returned parsed, or null on failure.
	 */
	public JSONObject getCircles(String operatorName) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("operator", operatorName);
		
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_circles.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * The network number is posted under network_plan, the same key reedemAmount and
	 * reedemAmountGift use for their network_plan argument.
	 */
	public JSONObject getNetworkInfo(int network) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("network_plan", network);
		
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_network_detail.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Uses the standard user_id and u_code pair, with the post and parse both guarded.
	 */
	public JSONObject getAllUploadedReceipts(int user_id,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_all_uploaded_receipts.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Same request shape as getAllUploadedReceipts, sent to the challenges endpoint.
	 */
	public JSONObject getChallenges(int user_id,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_challenges.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Shares an endpoint with the String overload below. This form sends a numeric brand_id.
	 */
	public JSONObject getReceiptDetails(int user_id, int brand_id) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("brand_id", brand_id);
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_receipt_details.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * The barcode string is posted under the plural key brand_ids, not brand_id. The key name is
	 * what separates this request from the int overload on the same endpoint.
	 */
	public JSONObject getReceiptDetails(int user_id, String barcode) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("brand_ids", barcode);
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_receipt_details.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Both overloads of getReferralLink post to the same endpoint. This one identifies the request
	 * by referral_code.
	 */
	public JSONObject getReferralLink(String code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("referral_code", code);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/invite_friend_link.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * This overload identifies the request by user_id only and sends no referral code.
	 */
	public JSONObject getReferralLink(int user_id) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/invite_friend_link.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Uses the standard user_id and u_code pair, sent to the multi-upload endpoint.
	 */
	public JSONObject getAllAllowedBrands(int user_id,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		try {
			String result = PostManager.excutePost("https://api.example/app/data/multi_upload.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Same request shape as getAllAllowedBrands, sent to the leaderboard endpoint.
	 */
	public JSONObject getLeaderboard(int user_id,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		try {
			String result = PostManager.excutePost("https://api.example/app/data/leaderBoard.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * The brand_ids string is sent as given under the singular key brand_id, so any list format is
	 * up to the caller.
	 */
	public JSONObject checkBrandStatus(int user_id,String brand_ids) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("brand_id", brand_ids);
		
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/disabled_brand.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Every profile field is passed through as a String, including age and income. The country
	 * argument is posted under the key user_zip.
	 */
	public JSONObject submitUserDetails(int user_id,String username,String lastname,String email,String mobile_number,String age,String gender,String income,String country,String payback_id, String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		cv.put("user_name", username);
		cv.put("last_name", lastname);
		cv.put("user_email", email);
		cv.put("user_contact", mobile_number);
		cv.put("user_age", age);
		cv.put("user_gender", gender);
		cv.put("user_income", income);
		cv.put("user_zip", country);
		cv.put("payback_id", payback_id);
		try {
			String result = PostManager.excutePost("https://api.example/app/data/submit_user_details.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}


	/**
	 * Builds the full registration request. Only the arguments put into the map below reach the
	 * server.
	 */
	public JSONObject registerUser(String Name, String last_name, String mob,String password, int first_amount, String gcm_reg_id,String shareid,int offer_id,int brand_id,String activity_type,String poll_selection,String given_answer,String referral_code, String source, String device_id) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		// Reads SplashActivity.currentVersionName at call time, so the value sent is whatever that
		// static field holds when this method runs.
		cv.put("app_version", SplashActivity.currentVersionName);
		// The os field is always the string 0 in these registration calls.
		cv.put("os", "0");
		cv.put("loginName", Name);
		cv.put("last_name", last_name);
		cv.put("mobileNumber", mob);
		// first_amount is put as an int here. skipRegisterUser sends the same key as a string.
		cv.put("first_amount", first_amount);
		cv.put("gcm_reg_id", gcm_reg_id);
		cv.put("referral_code", referral_code);
		cv.put("source", source);
		cv.put("device_id", device_id);
		
		// The poll and answer keys are added only when non-null. Otherwise the request carries no
		// such keys.
		if(poll_selection != null)
			cv.put("poll_selection", poll_selection);
		
		if(given_answer != null)
			cv.put("given_answer", given_answer);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/user_register_new.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Posts to the same endpoint as registerUser, adding email_id and leaving out the poll and
	 * answer keys.
	 */
	public JSONObject skipRegisterUser(String Name, String last_name, String mob,String emailid,String password, int first_amount, String gcm_reg_id,String shareid,int offer_id,int brand_id,String activity_type,String poll_selection,String given_answer,String referral_code, String source, String device_id) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("app_version", SplashActivity.currentVersionName);
		cv.put("os", "0");
		cv.put("loginName", Name);
		cv.put("last_name", last_name);
		cv.put("mobileNumber", mob);
		cv.put("email_id", emailid);
		// Concatenating with an empty string turns the amount into text, so a value of 50 is sent
		// as "50" rather than as an int.
		cv.put("first_amount", ""+first_amount);
		cv.put("gcm_reg_id", gcm_reg_id);
		cv.put("referral_code", referral_code);
		cv.put("source", source);
		cv.put("device_id", device_id);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/user_register_new.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * A third request to the registration endpoint. It sends user_id as a String and the token
	 * under gcm_id rather than gcm_reg_id, and it omits os and the name fields.
	 */
	public JSONObject registerSkippedUser (String mobile_number,String user_id,String gcm_token,String device_id,String referral_code, String source) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("app_version", SplashActivity.currentVersionName);
		cv.put("mobileNumber", mobile_number);
		cv.put("user_id", user_id);
		cv.put("gcm_id", gcm_token);
		cv.put("device_id", device_id);
		cv.put("referral_code", referral_code);
		cv.put("source", source);

		try {
			String result = PostManager.excutePost("https://api.example/app/data/user_register_new.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Identifies the install by device_id with its push token and source. No user id is sent.
	 */
	public JSONObject sendDeviceId (String device_id, String gcm_id, String source) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("device_id", device_id);
		cv.put("gcm_id", gcm_id);
		cv.put("source", source);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/installed_user.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Posts the user id with the stored pin to the points endpoint that forgotPaybackPin also
	 * uses.
	 */
	public JSONObject getPaybackBalance(String user_id,String user_payback_pin) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		cv.put("user_pin", user_payback_pin);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_payback_points.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public JSONObject forgotPaybackPin (String user_payback_mob,int user_id) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		// The forgot_pin flag set to the string 1 marks this request as a pin reminder, sent
		// together with the mobile number.
		cv.put("forgot_pin", "1");
		cv.put("mobile", user_payback_mob);
		cv.put("user_id", user_id);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/get_payback_points.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//resend sms code
	public JSONObject resendSMSCode (String user_id,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		// The resend flag 1 marks this as a resend on the same endpoint that verifyNumber uses
		// with an smscode.
		cv.put("resend", "1");
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/verified_user.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	//verify smscode
	public JSONObject verifyNumber (String user_id,String code,String u_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		// Sends the entered code with the user_id and u_code pair.
		cv.put("smscode", code);
		cv.put("user_id", user_id);
		cv.put("u_code", u_code);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/verified_user.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Sends only the user id to the registration endpoint for points.
	 */
	public JSONObject registerPayback (String user_id) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", user_id);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/register_payback_user.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Posts to the same verification endpoint with the phone number, code and push token. The
	 * invite id goes out under share_id.
	 */
	public JSONObject verifyNumber(String number, String code,String user_id,String gcm_id, String invite_id, String referral_code) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("mobileNumber", number);
		cv.put("smscode", code);
		cv.put("user_id", user_id);
		cv.put("gcm_reg_id", gcm_id);
		cv.put("share_id", invite_id);
		cv.put("referral_code", referral_code);

		try {
			String result = PostManager.excutePost("https://api.example/app/data/verified_user.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Posts to a separate endpoint from the other verifyNumber forms and adds the profile fields.
	 */
	public JSONObject verifyNumber(String number, String code,String user_id,String gcm_id, String invite_id, String user_name, String user_age, String user_email, String user_city, int gender, long fb_id) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("mobileNumber", number);
		cv.put("smscode", code);
		cv.put("user_id", user_id);
		cv.put("gcm_reg_id", gcm_id);
		cv.put("share_id", invite_id);
		cv.put("user_name", user_name);
		cv.put("user_email", user_email);
		cv.put("user_age", user_age);
		cv.put("user_city", user_city);
		// gender and fb_id are turned into strings before they are put, so a gender of 1 is sent
		// as "1".
		cv.put("user_gender", ""+gender);
		cv.put("facebook_id", ""+fb_id);

		try {
			String result = PostManager.excutePost("https://api.example/app/data/facebook_verified_user.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public JSONObject verifyfacebookNumber(String mobileNumber, String old_user,String user_id) {
		JSONObject json = null;
		return json;
	}
	
	//fb register
	
	public JSONObject registerUserFacebook(String player_name, String player_email, String age,long fb_id,int location_id, String gcm_reg_id) {
		JSONObject json = null;
		return json;
	}
	
	/**
	 * Static. The user id is put as a string built from the int, so 42 is sent as "42".
	 */
	public static JSONObject sendUserFeedbackAction (int user_id,String action) {
		JSONObject json = null;
		ContentValues cv = new ContentValues();
		cv.put("user_id", ""+user_id);
		cv.put("user_action", action);
		
		try {
			String result = PostManager.excutePost("https://api.example/app/data/user_response.php", cv);
			json = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Returns true only after the reply parses as JSON. It returns false when no user is stored,
	 * when the post throws, or when the reply fails to parse.
	 */
	public static boolean sendGCMToServer (Context context,String gcm_id) {
		boolean isSent = false;
		 DatabaseHandler dbHandler = new DatabaseHandler(context);
			try
			{
				// A stored id of -1 means no user is saved, and in that case the method skips the
				// request and returns false.
				int user_id = dbHandler.getJustUserID();
				if(user_id != -1) {
					ContentValues cv = new ContentValues();
					cv.put("user_id", user_id);
					cv.put("gcm_id", gcm_id);
					String result = PostManager.excutePost("https://api.example/app/data/user_gcm.php", cv);
					// The parsed object is discarded. Parsing here only confirms that the reply is
					// JSON before isSent is set.
					new JSONObject(result);
					isSent = true;
				}
				
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		return isSent;
	}

	/**
	 * Follows the same pattern as sendGCMToServer: it looks up the stored id, skips the request on
	 * -1, and reports true only when the reply parses.
	 */
	public static boolean sendLocationToServer (Context context,String g_city_name,String g_state_name,double latitude, double longitude) {
		boolean isSent = false;
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		try
		{
			int user_id = dbHandler.getJustUserID();
			if(user_id != -1) {
				ContentValues cv = new ContentValues();
				cv.put("user_id", user_id);
				cv.put("city", g_city_name);
				cv.put("state", g_state_name);
				// Latitude and longitude are put as doubles, under the keys lat and lng.
				cv.put("lat", latitude);
				cv.put("lng", longitude);
				
				String result = PostManager.excutePost("https://api.example/app/data/location_tracker.php", cv);
				// As in sendGCMToServer, the reply is parsed only to confirm that it is JSON.
				new JSONObject(result);
				isSent = true;
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	
	
		
		return isSent;
	}
}
