/*
 * Runs the main dashboard screen: a grid of categories fetched from the server, a two-view sliding
 * banner header, first-run and second-run help overlays, and rate and invite prompts. onCreate
 * binds the views, asks for location permission, sets up the helpers and starts LoadBrandList.
 * LoadBrandList's background step fills mArrayHashMapNameList, bannerData2 and the popup fields,
 * and its onPostExecute builds the grid adapter, starts banner rotation through loadBanners and
 * runs checkForRateApp. Banner rotation is a loop: animateHeader or animateHeaderBack moves
 * currentHeader, setNextImage loads the hidden view, and the slide listener hides the old view and
 * posts bannerCheck again. Rating counters live in the default SharedPreferences, which the static
 * setRatingData also writes.
 */
package com.pridedex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.helpshift.Helpshift;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridedex.adapter.SearchByBrandAdapter2;
import com.pridedex.customobjects.Banneritem;
import com.pridedex.customobjects.LoginListener;
import com.pridedex.customobjects.RowItem;
import com.pridedex.helpers.EffectsHelper;
import com.pridedex.helpers.GCMHelper;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.helpers.UserLocationHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.PopupUtils;
import com.pridedex.utilities.PrefsManager;
import com.pridedex.utilities.SSEventsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own grid item listener, its own login callback target and the click listener for
 * both banner image views.
 */
public class DashboardActivity extends Activity implements AdapterView.OnItemClickListener, LoginListener, View.OnClickListener{
	
	/**
	 * Both location request codes share one branch in onRequestPermissionsResult, and
	 * showPermissionPopup sends the fine-location code for the combined request.
	 */
	public final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 11;
	public final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 12;
	public final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 13;
	
	private GridView brandList;
	private DatabaseHandler helper;
	/**
	 * Written on the background thread by LoadBrandList and read afterwards on the UI thread in
	 * onPostExecute.
	 */
	private JSONObject catResponse = null;
    /**
     * "0" counts as not authenticated. If no response arrives on the first load, this default and
     * the empty resultResponse send onPostExecute down the authentication-error branch.
     */
    private String auth_user= "0";
    private ProgressDialog pDialog;
    private List<RowItem> rowItems;
    private String resultResponse = "";
    private TextView brandHead1;
    

    private SlidingMenu slidingMenu;
    private TitleBarHelper titleBarHelper;
    
    /**
     * -1 means the database holds no user, so onCreate skips tagging the analytics, crash and
     * support tools with an id.
     */
    private int userId = -1;
    private static final String ONESDK_APP_ID = "ONESDK_APP_ID_PLACEHOLDER";
    private static final String ONESDK_DEVELOPER_KEY = "ONESDK_DEVELOPER_KEY_PLACEHOLDER";
    
    /**
     * -1 is the "not yet measured" marker that checkScreenSize tests before computing and caching
     * the diagonal.
     */
    public static double screenInches = -1;
    public static double maxScreenSize = 3.65;
    
    private String loginFrom;
	
	public static final String TAG_CATEGORY_ID = "cat_id";
	public static final String TAG_CATEGORY_NAME = "cat_name";
	/**
	 * Key of the JSON array in the server response that holds one object per category.
	 */
	public static final String TAG_CATEGORY_DATA = "cat_data";
	
	private SearchByBrandAdapter2 brandListAdapter;
	
	/**
	 * Row i of this list feeds row i of the grid adapter, so onItemClick can index it directly by
	 * the clicked position.
	 */
	private ArrayList<HashMap<String, Object>> mArrayHashMapNameList =  new ArrayList<HashMap<String, Object>>(); 
	private HashMap<String, Object> map = new HashMap<String, Object>();

	private ImageView _headerImage1;

	private ImageView _headerImage2;
	private ImageView _headerLeftArrow;
	private ImageView _headerRightArrow;
	
	private Animation _slideOutLeft;
	private Animation _slideOutRight;
	private Animation _slideInLeft;
	private Animation _slideInRight;
	
	/**
	 * Created in loadBanners on the UI thread, so bannerCheck always runs on the main thread.
	 */
	private Handler bannerHandler;
	/**
	 * Index into bannerItems of the banner that is showing, or that is sliding in.
	 */
	private int currentHeader = 0;
	/**
	 * Tells which view holds the current banner: 0 means _headerImage1 and 1 means _headerImage2.
	 * setNextImage loads the other view and flips the value.
	 */
	private int _bannerImgNo = 0;
	/**
	 * Milliseconds to wait after a slide finishes before the next automatic advance.
	 */
	private int _bannerDelay = 7000;
	/**
	 * Set once from the grid's first layout pass; both stay 0 until that pass runs.
	 */
	public static int brandWidth=0;
	public static int brandHeight=0;
	
	/**
	 * Assigned only by imageLoaderInit, and only when the image loader was not yet initialised.
	 */
	public static DisplayImageOptions options;
	
	private JSONArray bannerData2;
	
	private ArrayList<Banneritem> bannerItems;
	
	private RelativeLayout firstTime,infoScreen,regular,regularSecond, infoScreenAnyReceipt;
	private Button _infoButton;
	private AlphaAnimation blinkanimation ;
	
	/**
	 * Start from the preferences in showFirstHelp, then track which help page the overlay tap
	 * handler moves to next.
	 */
	private boolean isFirstTime = false, isSecondTime = false, isPopup = false;
	private String pHeader, pMessage;
	
	// SharedPreferences
	public static String DONT_SHOW_RATE = "smart_saver_dont_show_rate";
	public static String DONT_SHOW_INVITE = "smart_saver_dont_show_invite";
	
	/**
	 * True when the server response has is_any_receipt equal to "1". It gates the any-receipt
	 * overlay.
	 */
	private boolean isAnyReceipt = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.categorie_layout);
        
        // Check events
        SSEventsManager.logScreenView(this);
        
        // Location
        if(checkLocationPermission()){
	     	 // You can use the API that requires the permission.
            new UserLocationHelper(getApplicationContext());
        }else{
            // You can directly ask for the permission.
            requestLocationPermission();
        }

        // Uses the application context so the registration does not hold a reference to this
        // activity.
        GCMHelper.checkAndRegisterGCMID(getApplicationContext());
        
        // Helpshift
        Helpshift.install(
        		this.getApplication(),
        		SplashActivity.HS_API_KEY,
        		SplashActivity.HS_DOMAIN,
        		SplashActivity.HS_APP_ID);
        // Runs early so the static screenInches is set before later code reads it.
        checkScreenSize();
       
        this._infoButton = (Button) findViewById(R.id.infoButton);
        this._infoButton.setOnClickListener(infoClickListener);
        
        // These overlays must be looked up before showFirstHelp, which sets their visibility and
        // click listener right away.
        this.infoScreen = (RelativeLayout) findViewById(R.id.infoScreen);
        
        this.firstTime = (RelativeLayout) findViewById(R.id.firstTime);
        this.regular = (RelativeLayout) findViewById(R.id.regular);
        this.regularSecond = (RelativeLayout) findViewById(R.id.regularSecond);
        
        this.infoScreenAnyReceipt = (RelativeLayout) findViewById(R.id.infoScreenAnyReceipt);
        
        // Check if dashboard is to be shown for the first time or second time
        showFirstHelp();
        
        // Universal image loader
        imageLoaderInit(this.getApplicationContext());
        
        this._headerLeftArrow = (ImageView) this.findViewById(R.id.headerLeftArrow);
        this._headerRightArrow = (ImageView) this.findViewById(R.id.headerRightArrow);
        
        this._headerLeftArrow.setOnClickListener(onHeaderArrowClicked);
        this._headerRightArrow.setOnClickListener(onHeaderArrowClicked);
        
        this._headerImage1 = (ImageView) findViewById(R.id.categorieHeaderImage);
        // Clears the first banner view so no stale image shows before loadBanners loads banner 0
        // into it.
        _headerImage1.setImageBitmap(null);
        
        this._headerImage2 = (ImageView) findViewById(R.id.categorieHeaderImage2);
		
		// Both banner views send taps to this activity's onClick, which opens whatever banner
		// currentHeader points at.
		this._headerImage1.setOnClickListener(this);
		this._headerImage2.setOnClickListener(this);
        
		// Only slide-out-left and slide-in-left get the listener. Each forward pair (out-left with
		// in-right) and each back pair (out-right with in-left) therefore holds exactly one
		// listened animation, so onAnimationEnd fires once per transition.
		this._slideOutLeft = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_out_left);
		this._slideOutLeft.setAnimationListener(this._slideAnimationListener);
		
		this._slideInRight = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_right);
		
		this._slideInLeft = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_left);
		this._slideInLeft.setAnimationListener(this._slideAnimationListener);
		
		this._slideOutRight = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_out_right);

		helper = new DatabaseHandler(this);
		// The id is read before the title bar helper is built, because that helper takes the id as
		// an argument.
		userId = helper.getJustUserID();
		
		if(userId != -1){
			SSEventsManager.logEventEnterApp(this, ""+userId);
			ACRA.getErrorReporter().putCustomData("user_id", ""+userId);
			Helpshift.setUserIdentifier(""+userId);
		}
		
		// Order matters: the title bar helper is passed into SlidingMenuHelper, and the menu it
		// builds is then handed back to the title bar.
		titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout, userId);
		
		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), this, titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);
        
        brandHead1 = (TextView)findViewById(R.id.categorieHeaderText);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Archer-Light-Pro.otf");
        brandHead1.setTypeface(typeface);
        
        // Only printed here; onNewIntent later replaces the intent but does not read this extra
        // again.
        loginFrom = this.getIntent().getStringExtra("login_from");
        System.out.println("Login from "+loginFrom);
        
        brandList = (GridView) findViewById(R.id.gridViewCategorie);
	    brandList.setOnItemClickListener(this);
	    	
	    	// These metrics are only printed; the cached size comes from checkScreenSize.
	    	DisplayMetrics metrics = new DisplayMetrics();  
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);  

	        int height = metrics.heightPixels;  
	        int width = metrics.widthPixels;
	        System.out.println("Height is "+height);
	        System.out.println("Width is "+width);
	    
	    // The task shows a non-cancelable progress dialog, so the screen stays blocked until the
	    // categories load or fail.
	    new LoadBrandList().execute();
	    
	    Intent intent = getIntent();
        intent.getData();
        
        // The grid has no size until its first layout. The listener removes itself on that first
        // callback, so the static sizes are recorded once per onCreate.
        ViewTreeObserver vto = brandList.getViewTreeObserver(); 
	    if (vto.isAlive()) {
	    	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		        @Override 
		        public void onGlobalLayout() {
		        	brandList.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		        	brandWidth  = brandList.getWidth(); //height is ready 
		        	brandHeight = brandList.getHeight();
		        } 
	    	});
	    }
    }

    /**
     * True only when both coarse and fine location are granted; a coarse-only grant counts as
     * false.
     */
    private boolean checkLocationPermission() {
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return result1 == PackageManager.PERMISSION_GRANTED  && result2 == PackageManager.PERMISSION_GRANTED  ;
    }
    /**
     * The explanation dialog shows only when the system asks for a rationale for both permissions;
     * in every other case the system request opens directly.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            showExplanation();
        } else {
            showPermissionPopup();
        }
    }
    /**
     * "Allow" goes on to the system request. "Not now" closes the dialog, so location stays off
     * until the next onCreate checks again.
     */
    private void showExplanation() {
        new AlertDialog.Builder(this)
                .setTitle("Required Permission")
                .setMessage("Hey, we need access to your Camera & Storage so that you can take a picture of the receipt. If you do not allow this permission, you won't be able to use this feature. " +
                        "Do you want to allow it now?")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showPermissionPopup();
                    }
                })
                .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    /**
     * Asks for both location permissions in a single system dialog.
     */
    private void showPermissionPopup() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                MY_PERMISSIONS_REQUEST_FINE_LOCATION);
    }
    /**
     * The result arrays are empty when the user cancels. The location helper starts only when the
     * first result is granted and checkLocationPermission confirms both permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_COARSE_LOCATION:
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && checkLocationPermission()) {
                    new UserLocationHelper(getApplicationContext());
                }
                return;
            }
        }
    }
    
    /**
     * Shows the blinking upload hint at most 3 times across launches. The counter key is the same
     * one showAnyReceiptInfo uses, so the two share that limit of 3.
     */
    private void blinkUploadButton(){
    	int showCount = PrefsManager.getPrefs(this.getApplicationContext(), SSEventsManager.CONST_DASHBOARD_UPLOAD_BUTTON, 0);
    	if(showCount < 3){
			PrefsManager.savePrefs(this.getApplicationContext(), SSEventsManager.CONST_DASHBOARD_UPLOAD_BUTTON, ++showCount);
			
			EffectsHelper.setAlphaAnimation(this, ((Button) this.findViewById(R.id.uploadNowButton)));
    	}
    	
    }
    
    @Override
    public void onLoggedIn(int code){
    	// Codes -1 and 1 reload the user id and the category list, code 2 closes the screen, and
    	// other codes do nothing.
    	if(code == -1 || code == 1){
	    	userId = helper.getJustUserID();
	    	new LoadBrandList().execute();
    	}else if(code == 2){
    		this.finish();
    	}
    }
    
    public void uploadNow(View v){
    	// Stops any blink that blinkUploadButton started, then leaves the upload flow to the title
    	// bar helper.
    	EffectsHelper.stopAnimation(this, ((Button) this.findViewById(R.id.uploadNowButton)));
    	titleBarHelper.uploadMultiBrandsReceipt();
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String cat_id=String.valueOf(mArrayHashMapNameList.get(position).get(TAG_CATEGORY_ID));
		String cat_name = String.valueOf(mArrayHashMapNameList.get(position).get(TAG_CATEGORY_NAME));
		// No "brand_logo" key is put into these maps by the shown parse loop, so this takes
		// String.valueOf of whatever the map holds.
		String brand_logo = String.valueOf(mArrayHashMapNameList.get(position).get("brand_logo"));
		
		System.out.println("Brand id "+cat_id);
		
		showCategory(cat_id, cat_name, brand_logo);
	}
    
    private void showCategory(String cat_id, String cat_name, String brand_logo){
    	Intent categoryIntent = new Intent(
				getApplicationContext(), SearchByBrandList.class);
    	// CLEAR_TOP removes activities above an existing SearchByBrandList in the task instead of
    	// stacking a second copy.
    	categoryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		categoryIntent.putExtra("cat_id", cat_id);
		categoryIntent.putExtra("cat_name", cat_name);
		// The user id travels as a string, so -1 is sent as "-1".
		categoryIntent.putExtra("user_id", ""+userId);
		categoryIntent.putExtra("brand_logo", brand_logo);
		categoryIntent.putExtra("header1", false);
		startActivity(categoryIntent);
    }
    
    @Override
    public void onBackPressed(){
    	// Back closes one layer at a time, in this order: sliding menu, help overlay, any-receipt
    	// overlay, and only then the activity.
    	if (slidingMenu.isMenuShowing()) {
    		slidingMenu.toggle();
        } else if(this.infoScreen!=null && this.infoScreen.getVisibility() == View.VISIBLE){
        	this.infoScreen.setVisibility(View.GONE);
        }else if(this.infoScreenAnyReceipt!=null && this.infoScreenAnyReceipt.getVisibility() == View.VISIBLE){
        	this.infoScreenAnyReceipt.setVisibility(View.GONE);
        } else{
    		super.onBackPressed();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the sliding menu and reports the event as handled; other keys use
        // the default handling.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            slidingMenu.toggle();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
 
        return ret;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// if resultCode is 2, then finish this activity so that user gets back to 
    	// openning activity
    	if(resultCode == 2){
    		this.finish();
    	}
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	System.out.println("Dashboard start");
    	// Event Check
    	SSEventsManager.logActivityStart(this, this);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	System.out.println("Dashboard stop");
    	// Event Check
    	SSEventsManager.logActivityStop(this, this);
    }
    
    @Override
    protected void onPause() {
    	System.out.println("Dashboard pause");

        super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    	System.out.println("Dashboard resume");
        //Clear notifications
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);  
		// Clears this app's posted notifications on every resume, including returns from other
		// activities.
		nMgr.cancelAll();
    }

    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stores the new intent so later getIntent calls see it; loginFrom, read only in onCreate,
        // keeps its old value.
        setIntent(intent);
    }
    
    private void stopRepeatingTask() {
        // Both null checks matter: arrow taps can come before loadBanners has created the handler.
        if(bannerHandler != null && bannerCheck != null){
        	bannerHandler.removeCallbacks(bannerCheck);
        }
    }
    
    private View.OnClickListener onHeaderArrowClicked = new View.OnClickListener() {
        public void onClick(View v) {
        	// The left arrow steps back; any other view that uses this listener steps forward.
        	if(v.getId() == _headerLeftArrow.getId()){
	        	animateHeaderBack();
        	}else{
	        	animateHeader();
        	}
        }
    };
    
    private Runnable bannerCheck = new Runnable() {
        public void run() {
        	animateHeader();
        }
    };
    
    /**
     * Loads bannerItems[currentHeader] into the view not showing, then flips _bannerImgNo. For
     * example, with _bannerImgNo 0 the image goes into _headerImage2 and the value becomes 1.
     */
    private void setNextImage(){
    	if(_bannerImgNo == 0){
    		_headerImage2.setImageBitmap(null);
    		Log.d("Test","loaded from 1");
	        ImageLoader.getInstance().displayImage(bannerItems.get(currentHeader).getImage(), _headerImage2,DashboardActivity.options);
    		_bannerImgNo = 1;
    	}else{
    		_headerImage1.setImageBitmap(null);
    		Log.d("Test","loaded from 2");
	        ImageLoader.getInstance().displayImage(bannerItems.get(currentHeader).getImage(), _headerImage1,DashboardActivity.options);
    		_bannerImgNo = 0;
    	}
    }
    
    /**
     * Cancels the pending automatic advance first, so a manual tap does not get a second slide
     * right after it. Expects bannerItems to have been filled by loadBanners.
     */
    private void animateHeader(){
    	
        this.stopRepeatingTask();
    	
    	// Wraps forward: with 3 banners, index 2 goes back to 0.
    	if(currentHeader < bannerItems.size() -1){
    		currentHeader++;
    	}else{
    		currentHeader = 0;
    	}
    	
    	setNextImage();
    	
    	// Both views must be visible while one slides out and the other slides in; the listener
    	// hides the old one afterwards.
    	_headerImage1.setVisibility(View.VISIBLE);
    	_headerImage2.setVisibility(View.VISIBLE);
    	
    	_slideInRight.reset();
    	_slideOutLeft.reset();
    	
    	_slideInLeft.reset();
    	_slideOutRight.reset();
    	
    	// After setNextImage, a value of 1 means _headerImage2 received the new image, so
    	// _headerImage1 is the one sliding out.
    	if(_bannerImgNo == 1){
    		_headerImage1.setAnimation(_slideOutLeft);
        	_headerImage2.setAnimation(_slideInRight);
    	}else{
    		_headerImage2.setAnimation(_slideOutLeft);
    		_headerImage1.setAnimation(_slideInRight);
    	}
    	
    	// Only the forward pair starts; the back pair was reset above so a transition that was cut
    	// off does not resume.
    	_slideInRight.start();
    	_slideOutLeft.start();
    }
    
    private void animateHeaderBack(){
    	
        this.stopRepeatingTask();
    	
    	// Wraps backward: at index 0 with 3 banners, the index becomes 2.
    	if(currentHeader>0){
    		currentHeader--;
    	}else{
    		currentHeader = bannerItems.size() -1 ;
    	}
    	
    	setNextImage();
    	
    	_headerImage1.setVisibility(View.VISIBLE);
    	_headerImage2.setVisibility(View.VISIBLE);
    	
    	_slideInRight.reset();
    	_slideOutLeft.reset();
    	
    	_slideInLeft.reset();
    	_slideOutRight.reset();
    	
    	// Mirrors animateHeader, but the outgoing view slides right and the incoming one enters
    	// from the left.
    	if(_bannerImgNo == 1){
    		_headerImage1.setAnimation(_slideOutRight);
        	_headerImage2.setAnimation(_slideInLeft);
    	}else{
    		_headerImage2.setAnimation(_slideOutRight);
    		_headerImage1.setAnimation(_slideInLeft);
    	}
    	
    	_slideInLeft.start();
    	_slideOutRight.start();
    }
    
    private Animation.AnimationListener _slideAnimationListener = new Animation.AnimationListener(){

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Hide the image that slid out and schedule the next banner
			if(_bannerImgNo == 0){
	    		_headerImage2.setVisibility(View.GONE);
	    	}else{
	    		_headerImage1.setVisibility(View.GONE);
	    	}
	    	// The timer restarts after every transition, so banners advance 7000 ms after the last
	    	// slide ends, whether a timer or a tap started it.
	    	bannerHandler.postDelayed(bannerCheck, _bannerDelay);
		}
    	
    };
    
    private void showToast(final String text){
    	// Runs on the UI thread, so it can be called from any thread.
    	this.runOnUiThread(new Runnable() {
    		
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
    	});
	}
    
	
	/**
	 * Steps through the help overlay pages. On a first launch, showFirstHelp shows the firstTime
	 * page; the first tap switches to the regular page and sets isFirstTime, and the next tap
	 * hides the overlay because isSecondTime is false. From a third launch on, the info button
	 * shows the regular page, a tap switches to regularSecond, and another tap hides it.
	 */
	View.OnClickListener infoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only the info button is a Button here; taps on the overlays arrive as RelativeLayout
			// views.
			if(v instanceof Button){
				regular.setVisibility(View.VISIBLE);
				regularSecond.setVisibility(View.GONE);
				firstTime.setVisibility(View.GONE);
				
				infoScreen.setVisibility(View.VISIBLE);
				// Routes later overlay taps back into this same listener, so each tap moves one
				// step along the branches below.
				infoScreen.setOnClickListener(infoClickListener);
			}else if(infoScreenAnyReceipt.getVisibility() == View.VISIBLE){
				infoScreenAnyReceipt.setVisibility(View.GONE);
			}else if(isFirstTime == false){
				regular.setVisibility(View.VISIBLE);
				regularSecond.setVisibility(View.GONE);
				firstTime.setVisibility(View.GONE);
				// Set is first time to true
				isFirstTime = true;
			}else if(isSecondTime){
				if(regular.getVisibility() == View.VISIBLE){
					regularSecond.setVisibility(View.VISIBLE);
					regular.setVisibility(View.GONE);
					firstTime.setVisibility(View.GONE);
					isFirstTime = true;
				}else{
					infoScreen.setVisibility(View.GONE);
				}
			}else{
				infoScreen.setVisibility(View.GONE);
			}
		}
	};
    
	/**
	 * Skipped while the help overlay is up. Otherwise it shows only when the server flagged any
	 * receipt and the shared counter is below 3, and it raises that counter by one.
	 */
	private void showAnyReceiptInfo(){
		if(infoScreen.getVisibility() == View.GONE){
			int count = PrefsManager.getPrefs(this.getApplicationContext(), SSEventsManager.CONST_DASHBOARD_UPLOAD_BUTTON, 0);
			if(isAnyReceipt && count < 3){
				PrefsManager.savePrefs(this.getApplicationContext(), SSEventsManager.CONST_DASHBOARD_UPLOAD_BUTTON, ++count);
				infoScreenAnyReceipt.setVisibility(View.VISIBLE);
				infoScreenAnyReceipt.setOnClickListener(infoClickListener);
			}
		}
	}
	
	/**
	 * The preference is saved as soon as a page is chosen, so the firstTime page appears only on
	 * the first onCreate and regularSecond only on the second. The isFirstTime field stays false
	 * during that first run, which the tap handler relies on.
	 */
	private void showFirstHelp(){
		// Determine first help/ second help of app to be shown
		isFirstTime = PrefsManager.getPrefs(this, SSEventsManager.CONST_DASHBOARD_FIRST_HELP,false); 
		isSecondTime = PrefsManager.getPrefs(this,SSEventsManager.CONST_DASHBOARD_SECOND_HELP,false);
		
		if(isFirstTime == false){
			regular.setVisibility(View.GONE);
			firstTime.setVisibility(View.VISIBLE);
			
			infoScreen.setVisibility(View.VISIBLE);
			infoScreen.setOnClickListener(infoClickListener);
			PrefsManager.savePrefs(this, SSEventsManager.CONST_DASHBOARD_FIRST_HELP, true);
		}else if(isSecondTime == false){
			isSecondTime = true;
			regular.setVisibility(View.GONE);
			firstTime.setVisibility(View.GONE);
			regularSecond.setVisibility(View.VISIBLE);
			infoScreen.setVisibility(View.VISIBLE);
			infoScreen.setOnClickListener(infoClickListener);
			PrefsManager.savePrefs(this, SSEventsManager.CONST_DASHBOARD_SECOND_HELP, true);
		}
	}
	
	/**
	 * An inner task that reads and writes the activity's fields: doInBackground fills them off the
	 * UI thread, and onPostExecute reads them on the UI thread.
	 */
	public class LoadBrandList extends AsyncTask<String, String, String> {
		/**
		 * Loads the categories, banners and popup data
		 * */
		
		
		@Override
	    protected void onPreExecute(){

	        super.onPreExecute();

	        pDialog = new ProgressDialog(DashboardActivity.this);
	        pDialog.setMessage(
	                "Please wait...");
	        pDialog.setIndeterminate(false);
	        // Not cancelable; both branches of onPostExecute dismiss it.
	        pDialog.setCancelable(false);
	        pDialog.show();

	    }

		@Override
		protected String doInBackground(String... args) {

			// Blocking network call, so it runs here off the UI thread; it may return null.
			catResponse = UserFunctions.getAllCategories(helper.getJustUserID(),helper.getUCode());
			
			if (catResponse != null) {
				try {
					// If a key is missing, the field keeps its previous value, which is the
					// default on the first load.
					auth_user  = catResponse.getString("auth_user");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				try {
					resultResponse  = catResponse.getString("success");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				// Categories and banners are parsed only on success "1" with an authenticated
				// user, the same test onPostExecute repeats.
				if(resultResponse.equalsIgnoreCase("1") && !auth_user.equalsIgnoreCase("0")){
					try {
						isAnyReceipt = catResponse.getString("is_any_receipt").equalsIgnoreCase("1");
					} catch (JSONException e3) {
						e3.printStackTrace();
					}
					try {
						try{
							// Server thresholds replace the defaults 3 and 1. They have their own
							// try, so missing keys do not stop the banner and category parse.
							max_offers = catResponse.getInt("rate_max_offers");
							max_days = catResponse.getInt("rate_max_days");
							
							catResponse.getInt("receipts_count");
							
						}catch(Exception ex){
							ex.printStackTrace();
						}
						
						// Read before the list is cleared, so a missing banner_data2 jumps to the
						// catch and leaves the previous category list in place.
						bannerData2 = catResponse.getJSONArray("banner_data2");
						
						JSONArray json = catResponse.getJSONArray(TAG_CATEGORY_DATA);
						// Cleared so that a reload after login replaces the rows instead of
						// appending duplicates.
						mArrayHashMapNameList.clear();
						for (int i = 0; i < json.length(); i++) {
							// A fresh map for each row; reusing one map would make every list
							// entry point to the same data.
							map = new HashMap<String, Object>();
								JSONObject datavalue = json.getJSONObject(i);
								int cat_id = datavalue.getInt("cat_id");
								String cat_name = datavalue.getString("cat_name");
								String cat_image = datavalue.getString("cat_image");
								
								map.put(TAG_CATEGORY_NAME, cat_name);
								// Stored as an Integer; onItemClick turns it back into a string.
								map.put(TAG_CATEGORY_ID, cat_id);
								map.put("cat_image", cat_image);
								mArrayHashMapNameList.add(map);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
					}
				
			// Check for a popup header/message to be shown
			try {
				if(catResponse != null){
					// "popup" is optional. When it is absent, getJSONObject throws and the catch
					// below only logs.
					JSONObject jObj = catResponse.getJSONObject("popup");
					pHeader = jObj.getString("header");
					pMessage = jObj.getString("message");
					isPopup = true;
				}
				
			} catch (JSONException e) {
				Log.d("SS popup", "No popup");
			}
			
			return null;
		}

		/**
		 * After completing background task
		 * **/
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

            // Check if a popup was to be shown
			if(isPopup)PopupUtils.createPopup(DashboardActivity.this, pHeader, pMessage);
			
			// The grid is rebuilt only when the background step parsed fresh data under the same
			// condition.
			if (resultResponse.equalsIgnoreCase("1") && !auth_user.equalsIgnoreCase("0")) {

				// Show Any Receipt info
				showAnyReceiptInfo();
				
				// Load banners
				if(bannerData2 != null)loadBanners();
				
				rowItems = new ArrayList<RowItem>();
				ArrayList<String> brandLogo = new ArrayList<String>();
				// Builds names and logo values in list order, so grid position i matches
				// mArrayHashMapNameList index i.
				for (int index = 0; index < mArrayHashMapNameList.size(); index++) {
					RowItem item = new RowItem(String
							.valueOf(mArrayHashMapNameList.get(index).get(
									TAG_CATEGORY_NAME)));
					
					System.out.println("Brands are "+mArrayHashMapNameList.get(index).get(TAG_CATEGORY_NAME));
					rowItems.add(item);
					brandLogo
							.add(String.valueOf(mArrayHashMapNameList.get(
									index).get("cat_image")));
				}
				brandListAdapter = new SearchByBrandAdapter2(
						getApplicationContext(), rowItems, brandLogo);
				brandList.setAdapter(brandListAdapter);
				pDialog.dismiss();
			    
			}else{
				// auth_user "0" covers both a real rejection and a load that never received a
				// response.
				if(auth_user.equalsIgnoreCase("0")){
					showToast("Authentication Error");
					titleBarHelper.showLoginPopup(DashboardActivity.this, null);
				}else{
					showToast("Sorry, No Brands");
				}
				pDialog.dismiss();
			}
            // Check if the app can be rated
            checkForRateApp();
		}

	}
	
	/**
	 * Turns each banner_data2 entry into a Banneritem, putting a fixed server path in front of the
	 * image name. A malformed entry is skipped and the rest are kept.
	 */
	private void loadBanners(){
		bannerItems = new ArrayList<Banneritem>();
		for (int i = 0; i < bannerData2.length(); i++) {
			try {
				String image = "https://app.example/api/faayda_data/"+bannerData2.getJSONObject(i).getString("image");
				String target = bannerData2.getJSONObject(i).getString("target");
				String target_id = bannerData2.getJSONObject(i).getString("target_id");
				Banneritem bi = new Banneritem(image, target, target_id);
				bannerItems.add(bi);
				Log.d("Test","loaded from load");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// With no banners, neither view gets an image and no rotation timer is started.
		if(bannerItems.isEmpty()){
			return;
		}
		
		Log.d("Test","loaded from 1st image");
        // Banner 0 goes into _headerImage1, which matches the starting values currentHeader 0 and
        // _bannerImgNo 0.
        ImageLoader.getInstance().displayImage(bannerItems.get(0).getImage(), _headerImage1,DashboardActivity.options);
        
        // Created here, on the UI thread in onPostExecute, so the posted runnable runs on the main
        // thread.
        bannerHandler = new Handler();
        bannerHandler.postDelayed(bannerCheck, _bannerDelay);
	}

	@Override
	public void onClick(View v) {
		if(bannerItems == null || bannerItems.isEmpty()){
			return;
		}
		// The banner that is showing now, since currentHeader is updated as each slide starts.
		Banneritem bi = bannerItems.get(currentHeader);
		// A null or empty target means the banner does nothing when tapped; numeric codes without
		// a case are ignored too.
		if(bi.getTarget()!= null && !bi.getTarget().equalsIgnoreCase("")){
			int target = Integer.parseInt(bi.getTarget());
			switch(target){
				// Show all brands
				case 2:
					titleBarHelper.showAllBrands();
					break;
				// Show category
				case 3:
					showCategory(bi.getTargetId(), "", "");
					 break;
				// Show brand
				case 4:
					titleBarHelper.showBrand(bi.getTargetId());
					 break;
				// Show leaderboard
				case 5:
					titleBarHelper.showLeaderboard();
					break;
				// Show view cash
				case 6:
					titleBarHelper.showViewCashOld();
					break;
				 // Show invite friends
				case 1:
					titleBarHelper.showInviteFriends();
				 break;
			}
		}
	}
	
	// Check for rating the app
	
	private int max_offers = 3;
	/**
	 * Defaults for the rating triggers; doInBackground replaces both with rate_max_offers and
	 * rate_max_days when the server sends them.
	 */
	private int max_days = 1;
	
	/**
	 * Approved-receipt parity selects the popup. An odd count that differs from the last handled
	 * count can trigger the feedback popup; an even new count triggers the invite popup, unless the
	 * feedback popup shows in the same check and takes the count. Example:
	 * 3 approved with last 2 gives feedback and stores 3; then 4 with last 3 gives invite and
	 * stores 4.
	 */
	private void checkForRateApp(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A rejected receipt blocks both popups for one check; the else branch clears the flag so
		// the next check runs normally.
		boolean wasReceiptRejected  = prefs.getBoolean("was_receipt_rejected",false);
		int num_receipts_approved   = prefs.getInt("num_receipts_approved", 0);
		boolean showPopupOnReceipt  = false;
		
		boolean isReceiptOdd        = (num_receipts_approved%2==1);
		
		int num_last_receipt_approved = prefs.getInt("num_last_receipt_approved", 0);//Just to see if it is the same receipt which was approved, if yes then dont show the rating popup
		if(isReceiptOdd == true && num_receipts_approved != num_last_receipt_approved){
			showPopupOnReceipt      = true;
		}
		int num_happy_clicked       = prefs.getInt("num_happy_clicked", 0);
		int num_offers              = prefs.getInt("num_offers", 0);
		Calendar today              = java.util.Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());
		long offerStartDate         = prefs.getLong("offer_start_date", 0);
		// No stored start date counts as starting today, which gives a dateDiff of 0.
		if(offerStartDate == 0){
			offerStartDate = today.getTimeInMillis();
		}
		Calendar startDate          = Calendar.getInstance();
		startDate.setTimeInMillis(offerStartDate);
		// Get program variable if don't show rate dialog selected
		boolean doNotShowRateDialog = prefs.getBoolean(DashboardActivity.DONT_SHOW_RATE, false);
		boolean doNotShowInviteDialog = prefs.getBoolean(DashboardActivity.DONT_SHOW_INVITE, false);
		
		// Calendar days between the two local dates; for example, a start on the 5th and today the
		// 6th gives 1, and a start on 30 April and today 2 May gives 2.
		int dateDiff                = (int) ((today.getTimeInMillis() + today.get(java.util.Calendar.ZONE_OFFSET) + today.get(java.util.Calendar.DST_OFFSET)) / 86400000L
				- (startDate.getTimeInMillis() + startDate.get(java.util.Calendar.ZONE_OFFSET) + startDate.get(java.util.Calendar.DST_OFFSET)) / 86400000L);
		// The feedback popup needs the "don't show" flag unset, fewer than 2 happy clicks, and at
		// least one trigger. For example, with max_offers 3, a num_offers of 3 is enough even on
		// the same day.
		if(!wasReceiptRejected){
			if(!doNotShowRateDialog && num_happy_clicked < 2 && (num_offers >= max_offers
				|| dateDiff>= max_days || showPopupOnReceipt == true)){

				SharedPreferences.Editor editor = prefs.edit();
				
				// Resets the offer counter and the start date, so both the offer and the day
				// triggers begin counting again from this point.
				editor.putInt("num_last_receipt_approved", num_receipts_approved);
				editor.putInt("num_offers", 0); // Set num of offers to 0 again
				editor.putLong("offer_start_date", today.getTimeInMillis());
				editor.commit(); // Apply changes
				// The count is handled now, so the invite check below does not show its popup too.
				num_last_receipt_approved = num_receipts_approved;
				titleBarHelper.showFeedbackPopup();
			}
			
			// Uses the local num_last_receipt_approved, which the feedback branch updates, so at
			// most one popup shows for a given approved count.
			if(!doNotShowInviteDialog && isReceiptOdd == false && num_receipts_approved != num_last_receipt_approved){

				SharedPreferences.Editor editor = prefs.edit();
				
				editor.putInt("num_last_receipt_approved", num_receipts_approved);
				
				editor.commit(); // Apply changes
				titleBarHelper.showInvitePopup();
			}
		}else{
			
			SharedPreferences.Editor editor = prefs.edit();
			
			editor.putBoolean("was_receipt_rejected", false);
			editor.commit(); // Apply changes
		}
	}
	
	// Sets the data related to rating the app
	public static void setRatingData(Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		int num_offers = prefs.getInt("num_offers", 0);
		
		++num_offers;
		editor.putInt("num_offers", num_offers);
		if(prefs.getLong("offer_start_date",0) == 0){
			editor.putLong("offer_start_date",System.currentTimeMillis());
		}
		editor.commit();
	}
	
	// Computes the screen diagonal in inches once and caches it in the preferences
	private void checkScreenSize(){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The cache is stored as a string; the "-1" default parses back to the marker value tested
		// below.
		screenInches = Double.parseDouble(sharedPrefs.getString("screensize", "-1"));
		if(screenInches == -1){
			DisplayMetrics dm = new DisplayMetrics();
			(this).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int widthPixels = dm.widthPixels;
			int heightPixels = dm.heightPixels;
			int dens=dm.densityDpi;
			// Width and height in inches are pixels divided by density dpi. For example, 1080x1920
			// at 480 dpi gives 2.25 and 4.0, so the diagonal is sqrt(5.0625 + 16), about 4.59.
			double wi=(double)widthPixels/(double)dens;
			double hi=(double)heightPixels/(double)dens;
			double x = Math.pow(wi,2);
			double y = Math.pow(hi,2);
			screenInches = Math.sqrt(x+y);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("screensize", screenInches+"");
			editor.commit();
		}
	}
	
	// Universal ImageLoader Config
	public static void imageLoaderInit(Context c){
    	// The loader is a process-wide singleton, so only the first caller configures it and sets
    	// options; later calls change nothing.
    	if(ImageLoader.getInstance().isInited() == false){
        	
    		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, which halves bitmap
    		// memory.
    		DashboardActivity.options = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .build();
	
	    	// LIFO loads the most recently requested images first, and the MD5 generator gives
	    	// each image URL its own disk cache file name.
	    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
	        	.threadPriority(Thread.NORM_PRIORITY - 2)
	        	.denyCacheImageMultipleSizesInMemory()
	        	.diskCacheFileNameGenerator(new Md5FileNameGenerator())
	        	.tasksProcessingOrder(QueueProcessingType.LIFO)
	        	.build();
	    	ImageLoader.getInstance().init(config);
    	}
    }
	
	// Show screen density independent pixels
	private void showScreenDP(){
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    float dp_w = (metrics.widthPixels * 160) / metrics.xdpi;
	    float dp_h = (metrics.heightPixels * 160) / metrics.ydpi;
		showToast(Float.toString((int)dp_w) + "dp x " + Float.toString((int)dp_h)+"dp");
	}
}
