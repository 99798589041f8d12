/*
 * Holds the absolute HTTP endpoint addresses the app calls, as public static final String
 * literals, plus one helper that turns the base address into a short host label. Each endpoint is
 * its own complete literal under the same base path rather than being built from SERVER_URL, so
 * changing the host means editing every line. Because these are compile-time constants, Java
 * copies their values into calling classes, and those classes must be recompiled to pick up a
 * change.
 */
package com.pridedex.utilities;

/**
 * @Summary This class is used to store various server URLs
 */
public class UrlConstant {

    /*** Server Details ***/
    public static final String SERVER_URL       = "https://api.example/app_data/";

    /**
     * The base path here must stay in step with SERVER_URL by hand, since no constant in this
     * class is derived from another.
     */
    public static final String APP_DOWNLOAD        = "https://api.example/app_data/app_download.php";

    public static final String GET_OFFERS       = "https://api.example/app_data/get_offers.php";

    public static final String GET_SCARCITY   = "https://api.example/app_data/scarcity.php" ;

    /**
     * This constant names the singular get_offer.php script, while GET_OFFERS names
     * get_offers.php; the names differ by one letter, so check which script a caller needs.
     */
    public static final String GET_BRAND_OFFERS   = "https://api.example/app_data/get_offer.php" ;



    public static final String GET_FIRST_OFFER       = "https://api.example/app_data/get_first_offer.php";

    public static final String RECENTLY_ADDED_OFFERS = "https://api.example/app_data/recently_added_offer.php";

    public static final String GET_CHALLENGES       = "https://api.example/app_data/get_challenges.php";

    /**
     * REGISTER_USER and REGISTER_USER_TEST name two separate registration scripts, and callers
     * choose between them by which constant they reference.
     */
    public static final String REGISTER_USER        = "https://api.example/app_data/app_user_register_new.php";

    public static final String VERSION_CHECK        = "https://api.example/app_data/version_check.php";

    public static final String GET_USER_BALANCE     = "https://api.example/app_data/get_user_balance.php";

    public static final String GET_INVITE_LINK      = "https://api.example/app_data/invite_friend_link.php";

    public static final String BRAND_LIKE      = "https://api.example/app_data/user_like.php";

    public static final String CHECK_BRAND_STATUS      = "https://api.example/app_data/disabled_brand.php";

    /**
     * UPLOAD_TO_SERVER and UPLOAD_TO_SERVER_TEST name two separate upload scripts, and the choice
     * is made by which constant a caller uses.
     */
    public static final String UPLOAD_TO_SERVER     = "https://api.example/app_data/UploadToServerDuplicate.php";

    public static final String GET_USER_DETAILS     = "https://api.example/app_data/get_user_details.php";

    public static final String  getTransactions     = "https://api.example/app_data/get_user_transaction_test.php";

    public static final String PENDING_RECEIPT_UPLOAD = "https://api.example/app_data/pending_receipt_upload.php";

    public static final String getRejected            = "https://api.example/app_data/get_rejected_receipt.php";

    public static final String getPendingOffers      = "https://api.example/app_data/pending_receipt_approve.php";

    public static final String USER_FEEDBACK_ACTION = "https://api.example/app_data/user_response.php";

    public static final String FEEDBACK             = "https://api.example/app_data/user_feedback.php";

    public static final String USER_SEND_GCM        = "https://api.example/app_data/user_gcm.php";

    public static final String SAVE_NOTIFICATION_DETAILS   = "https://api.example/app_data/setting_notification.php";

    public static final String GET_NOTIFICATION_DETAILS   = "https://api.example/app_data/get_notification_details.php";

    public static final String gcmReferrerUrl       = "https://api.example/app_data/invite_friend.php";

    public static final String reedemAmountUrl    ="https://api.example/app_data/redeem_cash_new.php";

    public static final String GET_PLANS           ="https://api.example/app_data/get_plans.php";

    public static final String UPLOAD_TO_SERVER_TEST     = "https://api.example/app_data/UploadToServer_New_test.php";

    public static final String GET_ALL_ALLOWED_BRANDS     = "https://api.example/app_data/multi_upload.php";

    public static final String GET_ALL_UPLOADED_RECEIPTS     = "https://api.example/app_data/get_all_uploaded_receipts.php";

    public static final String GET_ALL_DEMOGRAPHIC_OFFERS     = "https://api.example/app_data/get_all_demographic_offers.php";

    public static final String REGISTER_USER_TEST   = "https://api.example/app_data/app_user_register_test.php";

    public static final String GET_ALL_BRANDS        = "https://api.example/app_data/get_all_brand.php";

    public static final String GET_ALL_SUPER_BRANDS      = "https://api.example/app_data/get_all_super_brand.php";

    public static final String GET_NETWORK_DETAILS       = "https://api.example/app_data/get_network_detail.php";

    public static final String TEST                      = "https://api.example/app_data/test.php";

    public static final String GET_BRAND_DETAILS         = "https://api.example/app_data/get_brand_details.php";

    public static final String USER_SEND_LOCATION        = "https://api.example/app_data/location_tracker.php";

    public static final String GET_ALL_CATEGORIES        = "https://api.example/app_data/get_all_categories_test.php";

    public static final String NUMBER_VERIFICATION       ="https://api.example/app_data/verified_user.php";

    public static final String OFFER_COMPLETED       = "https://api.example/app_data/offer_completed.php";

    public static final String GET_RECEIPT_DETAILS      = "https://api.example/app_data/get_receipt_details.php";

    public static final String SUBMIT_USER_DETAILS  = "https://api.example/app_data/submit_user_details.php";

    public static final String GET_CIRCLES          = "https://api.example/app_data/get_circles.php";

    public static final String LEADER_BOARD         = "https://api.example/app_data/leaderBoard.php";

    /**
     * Despite its name, loginUrl points at the facebook registration script with the _new suffix,
     * while registerFacebookUrl points at the one without it.
     */
    public static final String loginUrl = "https://api.example/app_data/app_user_register_facebook_new.php";

    public static final String registerFacebookUrl = "https://api.example/app_data/app_user_register_facebook.php";

    public static final String verifyfacebookNumberUrl = "https://api.example/app_data/facebook_verify.php";

    public static final String verifyFacebookUserUrl = "https://api.example/app_data/facebook_verified_user.php";

    public static final String sendDeviceIdUrl = "https://api.example/app_data/installed_user.php";

    public static final String REDEEM_PAYBACK            = "https://api.example/app_data/redeem_payback_points.php";

    public static final String REDEEM_PAYBACK_BALANCE    = "https://api.example/app_data/get_payback_points.php";

    public static final String REDEEM_PAYBACK_REDIRECT   = "https://api.example/app_data/redeem_redirect.php";

    /**
     * Derives a host label from SERVER_URL by substring matching, not by parsing the URL, and
     * returns the raw URL when no known host fragment matches.
     */
    public static String getServerName() {
        // The legacy-host check runs first, so a URL containing both fragments would get this
        // label rather than the AWS one.
        if(SERVER_URL.contains("legacy-host.example")){
            return "Hostgator";
        }else if(SERVER_URL.contains("amazonaws")){
            return "Amazon-AWS";
        }
        return SERVER_URL;
    }

    /**
     * Declared after the method, but its position has no effect: as a constant literal, its value
     * is fixed at compile time.
     */
    public static final String  REGISTER_PAYBACK = "https://api.example/app_data/register_payback_user.php";

}
