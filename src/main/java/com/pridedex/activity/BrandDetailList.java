/*
 * Shows one brand's offers in a grid and decides whether a receipt upload for that brand may
 * start. onCreate reads the brand and user from the launching intent, wires the views, then starts
 * LoadBrandOffers. LoadBrandOffers fetches the brand details off the UI thread, fills the activity
 * fields and the static counters, and builds the grid in onPostExecute. onResume, onActivityResult
 * and onLoggedIn start the same load again, with isRefreshing keeping loads from overlapping.
 * mUploadReceiptNow checks login, an in-progress upload, the receipt count and the done-offer
 * count before opening the upload screen. The per-brand uploading list and the receipt counters
 * are static, so they outlive any one instance of this screen.
 */
package com.pridedex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridedex.adapter.CustomAdapterViewAllOffers2;
import com.pridedex.customobjects.LoginListener;
import com.pridedex.customobjects.OfferItem;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.CommonUtilities;
import com.pridedex.utilities.PopupUtils;
import com.pridedex.utilities.SSEventsManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for grid item taps, for the invite link delivered by CommonUtilities.getInviteLink, and
 * for the login result passed to onLoggedIn.
 */
public class BrandDetailList extends Activity implements AdapterView.OnItemClickListener,
		CommonUtilities.OnInviteLinkReceived, LoginListener {

	/**
	 * TAG_BRAND_ID and TAG_OFFER_BRAND_ID hold the same key, which is used both for intent extras
	 * and for JSON lookups.
	 */
	public static final String TAG_BRAND_ID = "brand_id";
	public static final String TAG_USER_ID = "user_id";
	/**
	 * pDialog is shared by LoadBrandOffers and SendLikeData. Each task replaces it in
	 * onPreExecute, and onDestroy dismisses it and sets it to null.
	 */
	private ProgressDialog pDialog;
	InputStream is = null;
	String resultResponse = "";
	/**
	 * response is overwritten by whichever background task ran last, and each task reads it only
	 * inside its own doInBackground.
	 */
	JSONObject response = null;

	String url;
	private ProgressDialog gettingLink;
	// JSON Node names

	String TAG_OFFER_DATA = "offer_data";
	/**
	 * The keys below name fields in the brand-details JSON reply and extras passed to the offer
	 * and upload screens.
	 */
	String TAG_OFFER_TITLE = "offer_name";
	String TAG_OFFER_DESCRIPTION = "offer_description";
	String TAG_OFFER_ID = "offer_id";
	String TAG_OFFER_TYPE = "offer_type";
	String TAG_IS_OFFER_DISABLED = "is_offer_disabled";
	String TAG_IS_OFFER_DONE = "is_offer_done";
	String TAG_OFFER_STEPS = "offer_steps";
	String TAG_OFFER_BRAND_ID = "brand_id";
	String TAG_OFFER_BRAND_NAME = "brand_name";
	String TAG_OFFER_CATEGORY_NAME = "cat_name";
	String TAG_OFFER_RECEIPT_UPLOAD = "receipt_upload";
	String TAG_OFFER_AMOUNT = "offer_amount";
	String TAG_OFFER_AMOUNT_RECEIPT = "offer_amount_receipt";
	String TAG_BRAND_OFFERS = "brand_offer";
	String TAG_DISABLED_OFFERS = "offers_completed_array";
	String TAG_DONE_OFFERS = "offer_done_array";

	String TAG_OFFER_START_DATE = "offer_start_date";
	String TAG_OFFER_END_DATE = "offer_end_date";

	String TAG_OFFER_LIKE = "offer_like";
	String TAG_OFFER_DUMMY_UPLOAD = "dummy_upload";

	String TAG_BRAND_RECEIPT_UPLOAD = "brands_receipt_upload";
	String TAG_BRAND_ACTION_DONE = "action_done";
	String TAG_BRAND_RECEIPT_ALREADY_UPLOADED = "receipt_uploaded";
	String TAG_BRAND_NEXT_RECEIPT_UPLOAD = "next_upload";
	String TAG_BRAND_LOGO = "brand_logo";
	String TAG_SUPER_BRAND_LOGO = "super_brand_logo";

	String TAG_STEP_TYPE = "offer_step_type";
	String TAG_STEP_MAIN = "offer_main_step";
	String TAG_STEP_ANS = "offer_step_answer";
	String TAG_QUIZ_CORRECT_ANSWER = "correct_answer";

	private TitleBarHelper titleBarHelper;
	SlidingMenu slidingMenu;
	private Button _uploadRecieptLayout;
	DatabaseHandler helper;
	ImageView brandLogo;
	ImageView _superBrandLogo;
	TextView _brandNameTxt;
	private String brand_name;
	ImageView shareImage;
	GridView offerList;
	private String cat_name;
	private List<OfferItem> rowItems;

	/**
	 * auth_user holds the reply's "auth_user" string; the value "0" skips parsing and leads to the
	 * authorization error toast.
	 */
	private String auth_user = "0";
	/**
	 * The number of done offers needed before a receipt upload; it stays 2 until a reply supplies
	 * "min_actions".
	 */
	private int min_action_done_req = 2;

	String brand_desc;
	String brand_logo;
	String super_brand_logo;

	/**
	 * Static and -1 until a load reads the done-offers array, so before the first load the count
	 * check in mUploadReceiptNow fails.
	 */
	private static int num_action_done = -1;
	/**
	 * A positive receipt_already_uploaded lets mUploadReceiptNow go on. next_receipt_upload is the
	 * count shown in the wait message when it is not positive. Both are public static, so code
	 * outside this screen can change them between loads.
	 */
	public static int receipt_already_uploaded = 0;
	public static int next_receipt_upload = 0;

	/**
	 * Set by removeUploading after a successful upload; the next load subtracts one from the
	 * server's receipt count and clears it.
	 */
	public static boolean isReceiptJustUploaded = false;
	public static boolean isReceiptUploading = false;

	int brandLogoWidth, brandLogoHeight;

	/**
	 * -1 means the reply has not supplied the value yet; openUploadReceipt passes receipt_id only
	 * when it is not -1.
	 */
	private int receipt_id = -1, receipt_amount = -1;
	private String receipt_image = "";
	/**
	 * Offer ids in the same order as rowItems, so one grid position indexes both lists.
	 */
	ArrayList<Integer> offerID = new ArrayList<Integer>();

	Cursor cursor;
	int brand_id;
	int user_id = -1;

	/**
	 * Receives the raw user id extra as a string, without parsing.
	 */
	private String payback_id = "-1";

	List<HashMap<String, String>> aList;
	HashMap<String, String> hm;

	/**
	 * 1 when the brand is liked, otherwise 0. mLikebrand flips it before the request, and
	 * SendLikeData flips it back if the request fails.
	 */
	private int isLiked = 0;
	private int ofId;
	ImageView likeDislikeImage;
	String offer_type;
	boolean isProductAvailable = false;
	boolean isProductAvailableMonthly = false;
	FrameLayout slideMenu;
	JSONArray scarcityBrands;
	JSONArray scarcityBrands_monthly;
	int maxOfferSize = 0;

	private String shareLink;
	private String shareText;
	private boolean fromNotification = false;
	private boolean fromMultiUpload = false;

	private boolean _isLoggedIn = false;
	private boolean isPopup = false;
	private String pHeader;
	private String pMessage;
	private boolean isRefreshing = false;
	private boolean doShowReceiptDialog = false;

	Button _infoButton;

	RelativeLayout _brandLogoImageLayout;
	ImageView _brandLogoTick;
	RelativeLayout content;

	/**
	 * Reads the intent extras, finds the views, sets up the grid touch handling, the title bar and
	 * the sliding menu, then starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before this line because window features cannot be
		// requested after the content view is set.
		setContentView(R.layout.brand_detail_layout);
		super.onCreate(savedInstanceState);
		// Each new screen starts with the flag cleared, so its first load does not subtract one
		// from the server count.
		BrandDetailList.isReceiptJustUploaded = false;

		url = "https://app.example/data/get_brand_details.php";
		helper = new DatabaseHandler(this);

		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setOnClickListener(infoClickListener);

		infoScreen = (RelativeLayout) findViewById(R.id.infoScreen);
		firstTime = (RelativeLayout) findViewById(R.id.firstTime);
		regular = (RelativeLayout) findViewById(R.id.regular);
		secondFirstText = (TextView) findViewById(R.id.secondFirstText);
		// Shows the help overlay on first use only. The four overlay views must be found before
		// this call.
		showFirstHelp();

		fromNotification = getIntent().getBooleanExtra("from_notification",
				false);

		try {
			this.fromMultiUpload = getIntent().getBooleanExtra(
					"from_multi_upload", false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Extras arrive as strings. A missing or non-numeric brand id throws here, is caught, and
		// leaves brand_id at 0 until a reply sets it.
		try {
			brand_id = Integer.parseInt(getIntent().getStringExtra(
					TAG_OFFER_BRAND_ID));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			user_id = Integer.parseInt(getIntent().getStringExtra(TAG_USER_ID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 means the intent gave no usable user id, so the id stored in the local database is
		// used instead.
		if (user_id == -1)
			user_id = helper.getJustUserID();

		// Reads the same user id extra again, kept as the unparsed string.
		try {
			payback_id = getIntent().getStringExtra(TAG_USER_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			brand_name = getIntent().getStringExtra(TAG_OFFER_BRAND_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The event is logged inside the try, so a failure while logging does not stop onCreate.
		try {
			cat_name = getIntent().getStringExtra(TAG_OFFER_CATEGORY_NAME);
			SSEventsManager.logEventInProduct(this, cat_name, brand_name,
					"" + user_id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A logo value without an http or https scheme is treated as a relative path and prefixed
		// with the server's data path. A missing extra makes contains throw on null, which is
		// caught and leaves brand_logo null.
		try {
			brand_logo = getIntent().getStringExtra(TAG_BRAND_LOGO);
			if (!(brand_logo.contains("http://") || brand_logo
					.contains("https://"))) {
				brand_logo = "https://app.example/data/"
						+ brand_logo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same scheme rule as the brand logo, applied to the super brand logo.
		try {
			super_brand_logo = getIntent()
					.getStringExtra(TAG_SUPER_BRAND_LOGO);
			if (!(super_brand_logo.contains("http://") || super_brand_logo
					.contains("https://"))) {
				super_brand_logo = "https://app.example/data/"
						+ super_brand_logo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		_brandNameTxt = (TextView) findViewById(R.id.productDescriptionText);
		brandLogo = (ImageView) findViewById(R.id.brandProductImage);
		_brandLogoTick = (ImageView) findViewById(R.id.brandProductTick);
		_superBrandLogo = (ImageView) findViewById(R.id.brandLogoImage);

		likeDislikeImage = (ImageView) findViewById(R.id.likeDislikeImage);

		shareImage = (ImageView) findViewById(R.id.shareImage);
		offerList = (GridView) findViewById(R.id.gridViewAllOffers);

		_brandLogoImageLayout = (RelativeLayout) findViewById(R.id.brandLogoImageLayout);

		// The layout size is not known yet in onCreate. This listener reads the logo area's size
		// after the first layout pass and removes itself so it runs once. A tap before that pass
		// sends 0 for both sizes.
		ViewTreeObserver vto = _brandLogoImageLayout.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					_brandLogoImageLayout.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					brandLogoWidth = _brandLogoImageLayout.getWidth();
					brandLogoHeight = _brandLogoImageLayout.getHeight();
				}
			});
		}

		_uploadRecieptLayout = (Button) findViewById(R.id.uploadReceiptLayout);

		// The image loader is initialised before the first displayImage call. onPostExecute loads
		// both logos again because the reply may change their URLs.
		DashboardActivity.imageLoaderInit(getApplicationContext());
		ImageLoader.getInstance().displayImage(super_brand_logo,
				_superBrandLogo, DashboardActivity.options);

		ImageLoader.getInstance().displayImage(brand_logo, brandLogo,
				DashboardActivity.options);

		// The grid sits inside a scrolling parent. On press the grid asks the parent not to
		// intercept, so the grid itself scrolls, and on release it hands control back.
		offerList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Disallow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:
					// Allow ScrollView to intercept touch events.
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}

				// Handle GridView touch events.
				v.onTouchEvent(event);
				// The event is passed to the grid's own onTouchEvent and then consumed, so item
				// clicks still reach onItemClick.
				return true;
			}
		});
		offerList.setOnItemClickListener(this);

		// The title bar and the sliding menu are linked both ways. onBackPressed and onKeyDown
		// rely on slidingMenu being set here.
		titleBarHelper = new TitleBarHelper(getApplicationContext(), this,
				R.id.title_include_layout, user_id);

		SlidingMenuHelper smh = new SlidingMenuHelper(getApplicationContext(),
				this, titleBarHelper);
		slidingMenu = smh.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);

		// execute runs onPreExecute at once on this thread, so isRefreshing is already true when
		// onResume follows, and onResume skips a second load.
		new LoadBrandOffers().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		showOffer(pos);
	}

	/**
	 * pos indexes offerID, which the load fills in the same order as the adapter's rowItems. The
	 * offer steps screen is started with request code 2, but onActivityResult checks the result
	 * code, not the request code.
	 */
	private void showOffer(final int pos) {
		ofId = offerID.get(pos);
		System.out.println("Brand Id is " + brand_id);
		Intent i = new Intent(getApplicationContext(),
				Offer_Steps_Activity.class);
		i.putExtra(TAG_OFFER_ID, String.valueOf(ofId));
		i.putExtra(TAG_OFFER_BRAND_ID, String.valueOf(brand_id));
		i.putExtra(TAG_OFFER_BRAND_NAME, String.valueOf(brand_name));
		i.putExtra(TAG_USER_ID, String.valueOf(user_id));
		i.putExtra(TAG_BRAND_LOGO, brand_logo);
		i.putExtra(TAG_SUPER_BRAND_LOGO, super_brand_logo);
		i.putExtra("brandLogoWidth", brandLogoWidth);
		i.putExtra("brandLogoHeight", brandLogoHeight);
		// If an offer steps screen is already in this task, the screens above it are closed and
		// that screen comes to the top.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, 2);
	}

	public static final String[] brandName = { "Rebook Shoes Offer",
			"Lee Jeans Offer", "Adidas Shoes Offer" };

	/**
	 * Opened from a multi-upload, the screen closes and shows a long toast instead. Otherwise the
	 * scarcity layout is reused as a two-button prompt, with receipt_amount formatted into the
	 * title string.
	 */
	private void showReceiptDialog() {
		if (this.fromMultiUpload) {
			this.finish();
			showToast("You can upload a receipt for " + brand_name + " now!",
					true);
		} else {
			final Dialog dialog = new Dialog(BrandDetailList.this);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.scarcity_dialog);
			dialog.setTitle(null);

			TextView title = (TextView) dialog.findViewById(R.id.title);
			TextView desc = (TextView) dialog.findViewById(R.id.desc);
			desc.setVisibility(View.GONE);

			String titleStr = String.format(
					getString(R.string.upload_receipt_reminder), receipt_amount);

			title.setText(titleStr);

			Button dialogButtonCancel = (Button) dialog
					.findViewById(R.id.dialogButtonCancel);
			dialogButtonCancel.setText("Upload Now");
			// "Upload Now" runs all the checks in mUploadReceiptNow again rather than opening the
			// upload screen directly.
			dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mUploadReceiptNow(new View(getApplicationContext()));
				}
			});

			Button dialogButton = (Button) dialog
					.findViewById(R.id.dialogButtonOK);
			dialogButton.setText("Later");
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Any child screen that finishes with result code 2 triggers a reload, which may end in the
	 * receipt prompt. onActivityResult runs before onResume, so this load sets isRefreshing first
	 * and onResume skips its own load.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Inside On Result Brand List");
		if (resultCode == 2) {
			System.out.println("Inside Finish Brand List");
			// If a load is already running, this result is dropped and doShowReceiptDialog stays
			// as it was.
			if (!isRefreshing) {
				doShowReceiptDialog = true;
				refreshData(false);
			}
		}
	}

	/**
	 * Reads the user id from the database again, empties the current list and starts a new load.
	 * showFirstHelp does nothing here once the help flag has been saved.
	 */
	private void refreshData(boolean showReceiptDialog) {
		user_id = helper.getJustUserID();
		if (rowItems != null)
			rowItems.clear();
		new LoadBrandOffers().execute();
		showFirstHelp();
	}

	/**
	 * The progress dialog is dismissed and set to null so no dialog window stays attached to a
	 * destroyed activity; SendLikeData checks for this null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * Back first closes the sliding menu. When the screen was opened from a notification, back
	 * opens the dashboard and then finishes. Otherwise a visible help overlay is hidden before
	 * back finishes the screen.
	 */
	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
		} else {
			if (fromNotification) {
				Intent dashBoard = new Intent(BrandDetailList.this,
						DashboardActivity.class);
				startActivity(dashBoard);
				super.onBackPressed();
			} else {
				if (infoScreen != null
						&& infoScreen.getVisibility() == View.VISIBLE) {
					infoScreen.setVisibility(View.GONE);
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * The hardware menu key toggles the sliding menu and is consumed; other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingMenu.toggle();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Reloads on each return to the screen unless a load is running, then clears all of this app's
	 * notifications.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!this.isRefreshing)
			refreshData(false);
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
	}

	/**
	 * Builds the upload screen intent for a receipt at brand level. receipt_id is added only when
	 * it is not -1 and the image id only when it is non-empty. The offer id is fixed to "1", the
	 * offer type to "brands" and both dates are empty. The screen opens with request code 2, the
	 * same code the offer screen uses.
	 */
	private void openUploadReceipt() {
		Intent uploadIntent = new Intent(getApplicationContext(),
				UploadReceiptTest.class);

		if (receipt_id != -1) {
			uploadIntent.putExtra("receipt_id", "" + receipt_id);
		}

		Log.d("brands receipt", "" + receipt_image);

		if (receipt_image != null && !receipt_image.equalsIgnoreCase("")) {
			uploadIntent.putExtra("image_id", "" + receipt_image);
		}

		uploadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		uploadIntent.putExtra(TAG_USER_ID, String.valueOf(user_id));
		uploadIntent.putExtra(SSEventsManager.CONST_UPLOAD_FROM,
				SSEventsManager.CONST_UPLOAD_FROM_BRANDS);
		uploadIntent.putExtra(TAG_OFFER_ID, "1");
		uploadIntent.putExtra(TAG_OFFER_BRAND_ID, String.valueOf(brand_id));
		uploadIntent.putExtra(TAG_OFFER_BRAND_NAME, brand_name);
		uploadIntent.putExtra(TAG_BRAND_LOGO, brand_logo);
		uploadIntent.putExtra(TAG_SUPER_BRAND_LOGO, super_brand_logo);
		uploadIntent.putExtra(TAG_OFFER_TITLE, brand_name);
		uploadIntent.putExtra("upload_back", "from_step");
		uploadIntent.putExtra("offer_type", "brands");

		uploadIntent.putExtra(TAG_OFFER_START_DATE, "");
		uploadIntent.putExtra(TAG_OFFER_END_DATE, "");

		// Dummy upload
		uploadIntent.putExtra(TAG_OFFER_DUMMY_UPLOAD, false);

		startActivityForResult(uploadIntent, 2);

	}

	/**
	 * Checks run in order: login, no upload in progress for this brand, a positive
	 * receipt_already_uploaded, then num_action_done at least min_action_done_req. Example: with a
	 * minimum of 2 and one offer done, the plural "offers required" toast is formatted with 2.
	 * Login handling for a skipped login happens inside isLoginNotSkipped.
	 */
	public void mUploadReceiptNow(View view) {
		if (titleBarHelper.isLoginNotSkipped(BrandDetailList.this, null)) {
			if (!getIsUploading(brand_id)) {
				if (receipt_already_uploaded > 0) {
					if (num_action_done >= min_action_done_req) {
						openUploadReceipt();
					} else {
						showToast(getResources().getQuantityString(
								R.plurals.number_of_offers_required,
								min_action_done_req, min_action_done_req));
					}
				} else {
					// With no positive receipt count, a next_receipt_upload of 0 shows the generic
					// wait message, and 3 shows the plural message formatted with 3.
					if (next_receipt_upload == 0) {
						showToast(
								getString(R.string.next_receipt_after_few_hours),
								true);
					} else {
						showToast(
								getResources()
										.getQuantityString(
												R.plurals.next_receipt_after,
												next_receipt_upload,
												next_receipt_upload), true);
					}
				}
			} else {
				showToast("Uploading receipt in progress...");
			}

		}
	}

	/**
	 * Toasts are posted through runOnUiThread, so both helpers may be called from doInBackground.
	 */
	private void showToast(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts a long toast on the UI thread.
	 */
	private void showToast(final String text, final boolean showLong) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Called from doInBackground once receipt_amount parses, so the button changes are posted to
	 * the UI thread. The same formatted text goes on the button and on the separate text view.
	 */
	private void setUploadReceipt() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				_uploadRecieptLayout.setVisibility(View.VISIBLE);
				TextView uploadBtnText = (TextView) findViewById(R.id.uploadReceiptText);
				String text = String.format(
						getString(R.string.upload_receipt_button_text),
						receipt_amount);
				_uploadRecieptLayout.setText(text);
				uploadBtnText.setText(text);
			}
		});
	}

	/**
	 * Searches the array's JSON text for the id wrapped in quotes, so only ids stored as JSON
	 * strings match. Example: id 12 matches ["5","12"] but not ["112"], because the quotes mark
	 * where the id starts and ends; in [12] it finds nothing.
	 */
	private boolean checkIfOfferDone(JSONArray jsonArray, String stringToFind) {
		return jsonArray.toString().contains("\"" + stringToFind + "\"");
	}

	RelativeLayout infoScreen;
	RelativeLayout regular;
	RelativeLayout firstTime;
	TextView secondFirstText;

	/**
	 * One listener serves both the info button and the overlay. A Button source opens the full
	 * help overlay and puts this listener on it; any other source, the overlay itself, hides it.
	 */
	View.OnClickListener infoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof Button) {
				regular.setVisibility(View.VISIBLE);
				secondFirstText.setVisibility(View.GONE);
				firstTime.setVisibility(View.GONE);
				infoScreen.setVisibility(View.VISIBLE);
				infoScreen.setOnClickListener(infoClickListener);
			} else {
				infoScreen.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * showFirstHelp and showSecondHelp read the same flag, so the overlay appears only until that
	 * flag has been saved once.
	 */
	private void showFirstHelp() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isShown = preferences.getBoolean("brand_second_shown", false);
		if (!isShown) {
			showSecondHelp();
		}
	}

	/**
	 * commit writes synchronously, so the flag is stored before the next check reads it.
	 */
	private void savePreferences(String key, boolean value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private void showSecondHelp() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isShown = preferences.getBoolean("brand_second_shown", false);
		if (!isShown) {
			regular.setVisibility(View.VISIBLE);
			firstTime.setVisibility(View.GONE);
			infoScreen.setVisibility(View.VISIBLE);
			infoScreen.setOnClickListener(infoClickListener);
			// The flag is saved as soon as the overlay shows, so the overlay does not return even
			// if the user leaves without closing it.
			savePreferences("brand_second_shown", true);
		}
	}

	/**
	 * onPreExecute, on the UI thread, resets state and shows a blocking dialog. doInBackground
	 * fetches the reply and parses it into activity fields. onPostExecute builds the grid or
	 * reports the error. isRefreshing stays true for the whole run.
	 */
	public class LoadBrandOffers extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRefreshing = true;
			// No reply, or one without these keys, must not pass on an earlier load's values.
			auth_user = "0";
			// Reset so onPostExecute shows the error toast when the reply lacks "success".
			resultResponse = "";
			pDialog = new ProgressDialog(BrandDetailList.this);
			pDialog.setMessage("Loading List. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Each optional field is read in its own try, so a missing key keeps the previous value
		 * and parsing goes on. "success", both offer arrays and each offer's id and type are
		 * required; if one is missing, control jumps to the outer catch.
		 */
		protected String doInBackground(String... params) {

			UserFunctions uf = new UserFunctions();
			response = uf.getBrandDetails(user_id, brand_id,
					helper.getUCode());

			if (response != null) {
				Log.d("branddetails resp", "" + response);
				try {
					// Checking whether the user is authorized
					auth_user = response.getString("auth_user");
					// An auth_user of "0" skips all parsing, and onPostExecute then shows the
					// authorization error. Each load starts auth_user at "0", so a null response is
					// treated the same way.
					if (!auth_user.equalsIgnoreCase("0")) {

						try {
							min_action_done_req = response.getInt("min_actions");
						} catch (Exception e) {
							Log.d("min_actions", e.getMessage());
						}

						try {
							Log.d("probably payback_id", "" + payback_id);
							// If getInt fails, the string value is parsed instead; if that also
							// fails, user_id keeps its earlier value.
							user_id = response.getInt("user_id");
							Log.d("User_id", "" + user_id);
						} catch (JSONException e) {
							e.printStackTrace();
							try {
								user_id = Integer.parseInt(response
										.getString("user_id"));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						try {
							brand_id = response.getInt(TAG_BRAND_ID);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							brand_name = response.getString("brand_name");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							brand_desc = response.getString("brand_description");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							brand_logo = response.getString("brand_logo");
							if (!(brand_logo.contains("http://") || brand_logo
									.contains("https://"))) {
								brand_logo = "https://app.example/data/"
										+ brand_logo;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							super_brand_logo = response
									.getString("super_brand_logo");
							if (!(super_brand_logo.contains("http://") || super_brand_logo
									.contains("https://"))) {
								super_brand_logo = "https://app.example/data/"
										+ super_brand_logo;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							receipt_id = response.getInt("receipt_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Getting Image Id
						try {
							receipt_image = response.getString("receipt_image");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// setUploadReceipt runs only when receipt_amount parses, so otherwise the
						// upload button keeps its earlier visibility and text.
						try {
							receipt_amount = response.getInt("receipt_amount");
							setUploadReceipt();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Any failure reading or parsing "like" counts as not liked.
						try {
							isLiked = Integer.parseInt(response.getString("like"));
						} catch (Exception e) {
							isLiked = 0;
							e.printStackTrace();
						}

						resultResponse = response.getString("success");

						JSONArray doneOffers = response
								.getJSONArray(TAG_DONE_OFFERS);
						// The done count is the length of the done array; mUploadReceiptNow and
						// onPostExecute compare it with min_action_done_req.
						num_action_done = doneOffers.length();
						JSONArray allOffers = response
								.getJSONArray(TAG_BRAND_OFFERS);

						if (allOffers.length() == doneOffers.length()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
								}
							});
						}

						// When a successful upload was flagged since the last load, one is
						// subtracted and the flag is cleared so it counts once. Example: a server
						// value of 3 with the flag set gives 2.
						try {
							receipt_already_uploaded = response
									.getInt(TAG_BRAND_RECEIPT_ALREADY_UPLOADED);
							if (isReceiptJustUploaded) {
								isReceiptJustUploaded = false;
								receipt_already_uploaded--;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Parsed from its string form; on failure the previous static value stays.
						try {
							next_receipt_upload = Integer.parseInt(response
									.getString(TAG_BRAND_NEXT_RECEIPT_UPLOAD));
						} catch (Exception e) {
							e.printStackTrace();
						}

						Log.d("Done offers", doneOffers.toString());

						// A new list replaces rowItems, and offerID is cleared, so the two stay
						// aligned by index.
						rowItems = new ArrayList<OfferItem>();
						offerID.clear();

						for (int i = 0; i < allOffers.length(); i++) {
							JSONObject datavalue = allOffers.getJSONObject(i);
							int offerId = datavalue.getInt(TAG_OFFER_ID);
							String offerType = datavalue
									.getString(TAG_OFFER_TYPE);
							// The offer id is turned into a string to match the quoted search in
							// checkIfOfferDone.
							boolean isOfferDone = checkIfOfferDone(
									doneOffers, "" + offerId);
							Log.d("Offer done", offerType + ": "
									+ isOfferDone);
							offerID.add(offerId);
							OfferItem oItem = new OfferItem("" + offerId,
									offerType, isOfferDone);
							rowItems.add(oItem);
						}
						// Both returns give null; onPostExecute judges the outcome from the
						// fields, not from this result.
						return null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// showToast posts to the UI thread, so the exception text can be shown from
					// the background thread.
					showToast(e.toString());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared first so onResume and onActivityResult may start the next load.
			isRefreshing = false;
			if (isPopup) {
				PopupUtils.createPopup(BrandDetailList.this, pHeader, pMessage);
			}
			ImageLoader.getInstance().displayImage(super_brand_logo,
					_superBrandLogo, DashboardActivity.options);
			ImageLoader.getInstance().displayImage(brand_logo, brandLogo,
					DashboardActivity.options);

			// The description is HTML, and the link movement method makes its links clickable.
			if (brand_desc != null)
				_brandNameTxt.setText(Html.fromHtml(brand_desc));
			_brandNameTxt.setMovementMethod(LinkMovementMethod.getInstance());

			// The grid shows only when success is "1", the user is authorized and a list exists.
			// The heart is switched to the filled image here only; otherwise it keeps the image
			// from the layout.
			if (resultResponse.equalsIgnoreCase("1")
					&& !auth_user.equalsIgnoreCase("0") && rowItems != null) {
				if (isLiked == 1) {
					likeDislikeImage
							.setImageResource(R.drawable.heart_teal_new_32);
				}
				CustomAdapterViewAllOffers2 adapter_view_all_offers = new CustomAdapterViewAllOffers2(
						getApplicationContext(), rowItems);

				offerList.setAdapter(adapter_view_all_offers);

				// The receipt prompt needs enough done offers, a request set by onActivityResult
				// and a positive receipt count. The request flag is cleared so the prompt shows
				// once.
				if (num_action_done >= min_action_done_req) {
					if (doShowReceiptDialog && receipt_already_uploaded > 0) {
						doShowReceiptDialog = false;
						showReceiptDialog();
					}
				}

				// The try covers pDialog having already been set to null by onDestroy.
				try {
					pDialog.dismiss();
					pDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set by onLoggedIn(-1), so an upload that required a login resumes once after
				// this reload.
				if (_isLoggedIn) {
					_isLoggedIn = false;
					mUploadReceiptNow(new View(getApplicationContext()));
				}
			} else {
				// A null response or a reply that was never parsed also lands here, because
				// onPreExecute reset auth_user to "0".
				if (auth_user.equalsIgnoreCase("0")) {
					showToast(getString(R.string.auth_error_text));
				} else {
					showToast("Sorry, No Offers");
				}
				try {
					pDialog.dismiss();
					pDialog = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the already flipped isLiked. On success the heart image matches it; on failure isLiked
	 * is flipped back.
	 */
	public class SendLikeData extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BrandDetailList.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Stays 0 on a null response or a missing key, and 0 counts as failure.
		 */
		int success = 0;

		@Override
		protected String doInBackground(String... params) {
			UserFunctions uf = new UserFunctions();
			response = uf
					.sendBrandLike(user_id, brand_id, isLiked);

			Log.d("jArray", response + "");

			if (response != null) {
				try {
					success = response.getInt("success");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (success == 1) {
				if (isLiked == 1) {
					showToast("Added to favorites");
					likeDislikeImage
							.setImageResource(R.drawable.heart_teal_new_32);
				} else {
					showToast("Removed from favorites");
					likeDislikeImage.setImageResource(R.drawable.heart_new_32);
				}
			} else {
				if (isLiked == 0) {
					isLiked = 1;
				} else {
					isLiked = 0;
				}
				showToast("Error... Please try again later!!!");
			}
			// onDestroy nulls pDialog when the screen goes while the request runs.
			if (pDialog != null)
				pDialog.dismiss();
		}
	}

	/**
	 * isLiked is flipped before the request, so the task sends the new state.
	 */
	public void mLikebrand(View view) {
		if (isLiked == 0) {
			isLiked = 1;
		} else {
			isLiked = 0;
		}
		new SendLikeData().execute();
	}

	/**
	 * A blocking dialog stays up until onTaskCompleted receives the invite link built from the
	 * share id in the local database.
	 */
	public void mShareBrand(View view) {
		gettingLink = new ProgressDialog(this);
		gettingLink.setTitle("Please wait");
		gettingLink.setCancelable(false);
		gettingLink.show();
		CommonUtilities.getInviteLink(getApplicationContext(),
				helper.getShareId(), this);
	}

	/**
	 * -1 reloads and marks the upload to continue afterwards, 1 only reloads, and 2 closes the
	 * screen; other codes do nothing. Both reload cases read the user id from the database first,
	 * so the load uses the logged-in user.
	 */
	@Override
	public void onLoggedIn(final int code) {
		if (code == -1) {
			this._isLoggedIn = true;
			user_id = helper.getJustUserID();
			new LoadBrandOffers().execute();
		} else if (code == 1) {
			user_id = helper.getJustUserID();
			new LoadBrandOffers().execute();
		} else if (code == 2) {
			this.finish();
		}
	}

	/**
	 * The link is kept for both share routes. Brand id 63 gets the general invite message instead
	 * of the brand message.
	 */
	@Override
	public void onTaskCompleted(String link) {
		gettingLink.dismiss();
		shareLink = link;
		shareText = getString(R.string.invite_friend_message_for_brand,
				brand_name);
		if (brand_id == 63) {
			shareText = getString(R.string.invite_friend_message);
		}
		showShareOptions();
	}

	/**
	 * Reuses the scarcity dialog layout; one button opens the ShareLinkMyFBActivityNew screen and
	 * the other opens the system chooser.
	 */
	private void showShareOptions() {
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.scarcity_dialog);
		dialog.setTitle(null);

		// set the custom dialog components - text and buttons
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView desc = (TextView) dialog.findViewById(R.id.desc);
		desc.setVisibility(View.GONE);

		title.setText("Share via");

		Button dialogButtonCancel = (Button) dialog
				.findViewById(R.id.dialogButtonCancel);
		dialogButtonCancel.setText("Facebook");
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareOnFacebook();
			}
		});
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		dialogButton.setText("Other");
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareOnAndroid();
			}
		});
		dialog.show();
	}

	/**
	 * Shares plain text through the system chooser: the message, a newline, then the link.
	 */
	private void shareOnAndroid() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"DealPocket");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText
				+ "\n" + shareLink);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * Passes the brand name, logo, link and message to the ShareLinkMyFBActivityNew screen.
	 */
	private void shareOnFacebook() {
		Intent intentFBShare = new Intent(getApplicationContext(),
				ShareLinkMyFBActivityNew.class);
		intentFBShare.putExtra(TAG_OFFER_BRAND_NAME, brand_name);
		intentFBShare.putExtra("brand_logo", brand_logo);
		intentFBShare.putExtra("link_name", shareLink);
		intentFBShare.putExtra("link_description", shareText);
		startActivity(intentFBShare);
	}

	/**
	 * Brand ids with an upload in progress. The list is static, so it outlives this screen, and
	 * each accessor creates it when it is first needed.
	 */
	public static ArrayList<Integer> uploading;

	/**
	 * Autoboxing the id makes contains compare by value.
	 */
	public static boolean getIsUploading(int up_brand_id) {
		if (uploading == null) {
			uploading = new ArrayList<Integer>();
		}
		return uploading.contains(up_brand_id);
	}

	public static void addUploading(int up_brand_id) {
		if (uploading == null) {
			uploading = new ArrayList<Integer>();
		}
		// An id is never added twice, so a single remove clears a brand.
		if (!uploading.contains(up_brand_id))
			uploading.add(up_brand_id);

		Log.d("Added Uploading id's", uploading.toString());
	}

	public static void removeUploading(int up_brand_id, boolean success) {
		if (uploading == null) {
			uploading = new ArrayList<Integer>();
		}
		// Integer.valueOf makes remove delete by value; remove(int) would treat the id as a list
		// index.
		if (uploading.contains(up_brand_id))
			uploading.remove(Integer.valueOf(up_brand_id));
		
		// On success the static count drops by one right away, and the flag makes the next load
		// subtract one from the server count as well.
		if (success) {
			isReceiptJustUploaded = true;
			receipt_already_uploaded--;
		}
		
		Log.d("Removed Uploading id's", uploading.toString());
	}
}
