/*
 * Walks a user through an offer's ordered steps one at a time: video, audio, text article, poll,
 * quiz, multi_poll, free-text answer and link sharing. It then reports the offer as completed.
 * Steps come from LoadOfferSteps, using the ids passed in the intent, or from GetFirstOffer when
 * the intent flags a first offer. Both fill offerSteps and call setActions, which shows the layout
 * for offerSteps[stepNow] and locks Next and Finish behind noActionButton until that step's
 * condition is met. mShowNextStep and mShowPreviousStep move stepNow and call setActions again,
 * while each step's user answer is kept on its OfferStepItem. mFinishStep either sends the answers
 * through OfferCompleteTask or, for a first offer, hands them to LoginActivity.
 */
package com.pridedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridedex.customobjects.OfferStepItem;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;
import com.pridedex.library.UserFunctions;
import com.pridedex.utilities.SSEventsManager;
import com.pridedex.utilities.SoftKeyboardHandledLinearLayout;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Offer_Steps_Activity extends Activity {
	/**
	 * Milliseconds OfferCompleteTask waits after a successful completion before counting the
	 * offer, closing the progress dialog and finishing the screen.
	 */
	private static final int WAIT_TIME_AFTER_COMPLETE = 2000;
	private RelativeLayout.LayoutParams paramsNotFullscreen;
	private String videoUrl;
	/**
	 * Part of a video step's question after its first '='. It is handed to YouTubeVideoPlay when
	 * the step's answer field is empty.
	 */
	private String youTubeCode;
	/**
	 * The same question with every '@' turned into '&'; getUrlVideoRTSP takes it as its input URL.
	 */
	private String youtubeUrl;
	private ImageView playAudio;
	private ImageView resumeAudio;
	private ImageView pauseAudio;
	private TextView audioTotalTime;
	private TextView audioPlayTime;
	/**
	 * Playback address that setActions builds for an audio step. PlayAudio and PlayAudioPrevious
	 * read it when they start offer_audio.
	 */
	private String finalAudioURl;
	private RelativeLayout audio;

	private RelativeLayout poll;
	private RelativeLayout queAns;
	private RelativeLayout video;
	private RelativeLayout shareLink;
	private RelativeLayout article;
	private ScrollView article_scrollview;
	/**
	 * offer_video only carries listeners and serves as the media controller's target. Direct files
	 * and resolved streams play through video_play, and audio steps play through offer_audio,
	 * which is also a VideoView.
	 */
	private VideoView offer_video;
	private VideoView offer_audio;
	private VideoView video_play;
	private RelativeLayout videoPlay;
	private ImageView playVideo;
	private TextView article_text;
	private TextView shared_link;
	private TextView shared_link_description;
	public static final String TAG_OFFER_DATA = "offer_data";
	public static final String TAG_OFFER_TITLE = "offer_name";
	public static final String TAG_OFFER_LIKE = "offer_like";
	public static final String TAG_OFFER_DESCRIPTION = "offer_description";
	public static final String TAG_OFFER_ID = "offer_id";
	/**
	 * Local database wrapper. It supplies the stored user id and the row count, and records a
	 * completed first offer.
	 */
	private DatabaseHandler helper;
	private Cursor cursor;
	/**
	 * Raw reply of the first-offer request. When it is non-null, GetFirstOffer builds the step
	 * list from mArrayHashMapNameList.
	 */
	private JSONObject firstOfferResponse;
	/**
	 * Visible and enabled while the current step is locked, and hidden once Next and Finish are
	 * enabled. Every lock and unlock path in this class changes all three together.
	 */
	private Button noActionButton;
	private Button next;
	private ImageView previousImage;
	private Button finish;
	private MediaController mc;
	private String finalURL;
	private ProgressDialog progressDialog;
	/**
	 * Set by the media error listeners and read by the completion listeners. Depending on it,
	 * those listeners leave the step locked, or in the Previous tasks unlock it anyway.
	 */
	private boolean videoError;
	private String ans;
	/**
	 * The current step's answer text split on commas. Position i is the option whose row, text and
	 * button all carry tag i.
	 */
	private String[] pollOpts;
	private String brand_name;
	private String brand_logo;
	private String super_brand_logo;
	/**
	 * Index into offerSteps of the step on screen. setActions, the option listener and every
	 * button handler read offerSteps.get(stepNow), so it must stay between 0 and size-1.
	 */
	private int stepNow;
	/**
	 * Editor in the popup shown while the soft keyboard is up on small screens. hideAnsDialog
	 * copies its text into answer_text.
	 */
	private EditText ansText;
	/**
	 * Field on the que_ans layout. Its text becomes the step's user answer when the user leaves or
	 * finishes the step.
	 */
	private EditText answer_text;

	private RelativeLayout _popup;
	private String offerMainType;

	/**
	 * Null until LoadOfferSteps or GetFirstOffer fills it. Each item holds the step type,
	 * question, answer options, correct answer and the user's answer.
	 */
	private ArrayList<OfferStepItem> offerSteps;

	private int brand_id;
	private JSONObject offerResponse;
	/**
	 * JSON arrays of poll and text answers built from pollAns and qAns. OfferCompleteTask replaces
	 * them on every run, while the first-offer path appends to them.
	 */
	private JSONArray pollSelect = new JSONArray();
	private JSONArray quAns = new JSONArray();
	private ArrayList<String> pollAns = new ArrayList<String>();
	private ArrayList<String> qAns = new ArrayList<String>();
	private int queCount;
	/**
	 * Logo box size taken from the intent. The default -1 equals
	 * ViewGroup.LayoutParams.MATCH_PARENT, so a missing extra makes the box fill its parent.
	 */
	private int brandLogoWidth = -1;
	private int brandLogoHeight = -1;

	/* Poll */
	private TextView poll_question;
	/**
	 * Option buttons of the current poll step in option order, rebuilt by setPollOptions for each
	 * poll step shown.
	 */
	private ArrayList<Button> pollOptButtons = new ArrayList<Button>();
	/**
	 * Indices, stored as strings, of the ticked options of a multi_poll step, kept in the order
	 * they were ticked.
	 */
	private ArrayList<String> checkedArray = new ArrayList<String>();
	/* Poll */
	int likeStatus = 0;

	public static final String TAG_STEP_TYPE = "offer_step_type";
	public static final String TAG_STEP_MAIN = "offer_main_step";
	public static final String TAG_STEP_ANS = "offer_step_answer";
	public static final String TAG_QUIZ_CORRECT_ANSWER = "correct_answer";
	public static final String TAG_SUPER_BRAND_LOGO = "super_brand_logo";
	public static final String TAG_BRAND_LOGO = "brand_logo";

	private ProgressDialog pDialog;
	public static final String TAG_OFFER_STEPS = "offer_steps";

	ArrayList<HashMap<String, Object>> mStepList;
	private ArrayList<HashMap<String, Object>> mStepMapList;
	private ArrayList<HashMap<String, Object>> mArrayHashMapNameList = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Integer> offerID = new ArrayList<Integer>();

	public static final String TAG_OFFER_BRAND_NAME = "brand_name";
	public static final String TAG_OFFER_BRAND_ID = "brand_id";
	public static final String TAG_OFFER_START_DATE = "offer_start_date";
	public static final String TAG_OFFER_END_DATE = "offer_end_date";
	public static final String TAG_OFFER_RECEIPT_UPLOAD = "receipt_upload";
	public static final String TAG_OFFER_AMOUNT = "offer_amount";
	public static final String TAG_OFFER_AMOUNT_RECEIPT = "offer_amount_receipt";

	public static final String TAG_USER_ID = "user_id";
	/**
	 * Shared by each option's row, text and button, whose tag is the option index. For multi_poll
	 * it toggles that index in checkedArray and switches the checkbox look; for other types it
	 * highlights only the tapped button, radio style. It then stores the user answer on the
	 * current step and unlocks Next and Finish, but relocks a multi_poll step once nothing is
	 * ticked.
	 */
	private View.OnClickListener _onOptionClick = new View.OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			OfferStepItem currItem = offerSteps.get(stepNow);

			// The step-type check sits inside the loop, so it runs once per button, yet every
			// button takes the same branch.
			for (Button optBtn : pollOptButtons) {
				if (currItem.getStepType().equalsIgnoreCase("multi_poll")) {
					if ((Integer) optBtn.getTag() == tag) {
						if (checkedArray.contains(tag + "")) {
							checkedArray.remove(tag + "");
							optBtn.setBackgroundResource(R.drawable.style_checkbox);
						} else {
							checkedArray.add(tag + "");
							optBtn.setBackgroundResource(R.drawable.style_checkbox_selected);
						}
					}

				} else {
					if ((Integer) optBtn.getTag() == tag) {
						optBtn.setBackgroundResource(R.drawable.style_round_option_selected);
					} else {
						optBtn.setBackgroundResource(R.drawable.style_option_round);
					}
				}
			}
			// For poll and quiz steps the stored answer is the option's text. A quiz therefore
			// passes when that text matches the correct answer, ignoring case.
			ans = pollOpts[tag];
			if (currItem.getStepType().equalsIgnoreCase("multi_poll")) {
				String answerForMultiStr = "";
				// Indices become 1-based and keep tick order. Ticking option 2 and then option 0
				// builds "3,1,", which the trim below turns into "3,1".
				for (String str : checkedArray) {
					answerForMultiStr = answerForMultiStr + (Integer.parseInt(str) + 1) + ",";

				}
				// With nothing ticked the string stays empty and is stored as an empty answer.
				if (answerForMultiStr.length() > 0) {
					answerForMultiStr = answerForMultiStr.substring(0, answerForMultiStr.length() - 1);
				}

				currItem.setStepUserAnswer(answerForMultiStr);
			} else
				currItem.setStepUserAnswer(ans);
			noActionButton.setEnabled(false);
			noActionButton.setVisibility(View.GONE);
			next.setEnabled(true);
			finish.setEnabled(true);

			// Unticking the last checked option locks the step again until another option is
			// ticked.
			if (currItem.getStepType().equalsIgnoreCase("multi_poll") && checkedArray.size() <= 0) {
				noActionButton.setEnabled(true);
				noActionButton.setVisibility(View.VISIBLE);
				next.setEnabled(false);
				finish.setEnabled(false);
			}
		}
	};
	/**
	 * These are set only by GetFirstOffer and are separate from offer_id and brand_id, which come
	 * from the intent. On the intent path offerAmount stays 0, so OfferCompleteTask shows no
	 * earned-amount toast.
	 */
	private int offerId;
	private int brandId;
	private int offerAmount;
	private int offerAmountReceipt;
	/**
	 * Gates the running-time label updates in audioTimeUpdater.
	 */
	boolean audioPlaying = true;
	private Handler customHandler = new Handler();

	/**
	 * Writes the audio position as HH:MM:SS: 3,725,000 ms gives 5 s, 2 min and 1 h, shown as
	 * "01:02:05". It reposts itself with no delay, so it keeps running until removeCallbacks in
	 * mFinishStep, mSkip or onBackPressed.
	 */
	private Runnable audioTimeUpdater = new Runnable() {

		public void run() {
			if (audioPlaying) {
				System.out.println("Playing");
				int seconds = offer_audio.getCurrentPosition() / 1000 % 60;
				int minutes = (offer_audio.getCurrentPosition() / 60000) % 60;
				int hours = (offer_audio.getCurrentPosition() / 3600000) % 24;

				String curTime = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":"
						+ String.format("%02d", seconds);
				audioPlayTime.setText(curTime);
			}
			customHandler.postDelayed(this, 0);
		}
	};

	private int logined;
	boolean isFirstOffer = false;
	/**
	 * -1 means no id was passed. onCreate then reads the id from the local database and falls back
	 * to 0.
	 */
	private int userId = -1;
	private int offer_id;
	/**
	 * Set to "brands" on the intent path and left null for a first offer. The code that reads it
	 * runs only when isFirstOffer is false.
	 */
	private String offer_type;

	SlidingMenu slidingMenu;

	private String resultResponse;
	Button _infoButton;
	RelativeLayout infoScreen;
	ImageView brandImage;
	RelativeLayout brandImageLayout;
	/**
	 * The two conditions an article step needs before it unlocks. setActions resets both, and
	 * setFinishEnabled checks them together.
	 */
	boolean isScrolled = false;
	private int TEXT_ARTICLE_DELAY = 5000;
	private boolean isReadTimeComp = false;
	private TextView queans_text;

	/**
	 * Request code for the sharing screen. It equals the code used to start YouTubeVideoPlay, so
	 * onActivityResult handles both results by result code alone.
	 */
	public final static int FACEBOOK_SHARE_REQUEST_CODE = 0;

	/**
	 * Binds the views, then loads steps from one of two sources: GetFirstOffer for a flagged first
	 * offer, or LoadOfferSteps with the user, offer and brand ids passed as string extras. Both
	 * tasks call setActions once the steps arrive.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offer_steps_1);

		helper = new DatabaseHandler(this);

		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setOnClickListener(infoClickListener);
		infoScreen = (RelativeLayout) findViewById(R.id.infoScreen);
		// Views must be bound before the branches below, which load the logo into brandImage and
		// later let the tasks call setActions.
		initLayout();
		mStepList = new ArrayList<HashMap<String, Object>>();

		isFirstOffer = getIntent().getBooleanExtra("isFirstOffer", false);

		if (isFirstOffer)
		{
			((RelativeLayout) findViewById(R.id.title_include_layout)).setVisibility(View.GONE);
			// The title bar is hidden for the first offer.
			new GetFirstOffer().execute();
		}
		else
		{
			// Shows the help overlay the first time a regular offer is opened, tracked by a saved
			// preference.
			showFirstHelp();
			offer_type = "brands";
			// These extras must be decimal strings. A missing or non-numeric value makes parseInt
			// throw NumberFormatException, and onCreate stops there.
			userId = Integer.parseInt(getIntent().getStringExtra("user_id"));
			offer_id = Integer.parseInt(getIntent().getStringExtra("offer_id"));
			brand_id = Integer.parseInt(getIntent().getStringExtra("brand_id"));
			brand_name = getIntent().getStringExtra("brand_name");

			// A failure while loading or sizing the logo is only logged, so the steps still load.
			try
			{
				super_brand_logo = getIntent().getStringExtra("super_brand_logo");
				brand_logo = getIntent().getStringExtra("brand_logo");
				DashboardActivity.imageLoaderInit(this);
				ImageLoader.getInstance().displayImage(super_brand_logo, brandImage);

				brandLogoWidth = getIntent().getIntExtra("brandLogoWidth", -1);
				brandLogoHeight = getIntent().getIntExtra("brandLogoHeight", -1);

				ViewGroup.LayoutParams params = brandImageLayout.getLayoutParams();
				params.width = brandLogoWidth;
				params.height = brandLogoHeight;
				brandImageLayout.setLayoutParams(params);
			} catch (Exception e)
			{
				Log.d("super_brand_logo", e.getMessage());
			}

			new LoadOfferSteps().execute();
		}

		logined = helper.getRowCount();

		TitleBarHelper titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout,
				userId);

		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), this, titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);

		// Fallback when the intent gave no user id: column 3 of the first stored row, or 0 when
		// the table is empty.
		if (userId == -1)
		{
			/* Get User Id */
			cursor = helper.getUserID();
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				userId = cursor.getInt(3);
			}
			else
				userId = 0;
		}

		System.out.println("USer Id is " + userId);

	}

	/**
	 * Binds every step view and sets the starting state: Next and Finish disabled, Previous
	 * hidden. checkScreenSize runs first because the keyboard listener compares screenInches with
	 * DashboardActivity.maxScreenSize.
	 */
	private void initLayout() {
		checkScreenSize();
		SoftKeyboardHandledLinearLayout mainView = (SoftKeyboardHandledLinearLayout) findViewById(R.id.content);

		mainView.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener() {

			@Override
			public void onSoftKeyboardShow() {
				// On screens below that size, the popup editor takes over while the keyboard is
				// up. Its text is copied back when the keyboard hides.
				if (screenInches < DashboardActivity.maxScreenSize)
				{
					showAnsDialog();
				}

			}

			@Override
			public void onSoftKeyboardHide() {
				if (screenInches < DashboardActivity.maxScreenSize)
				{
					hideAnsDialog();
				}
			}

		});

		video = (RelativeLayout) findViewById(R.id.videoLayout);
		audio = (RelativeLayout) findViewById(R.id.audioLayout);
		article = (RelativeLayout) findViewById(R.id.textArticleLayout);
		poll = (RelativeLayout) findViewById(R.id.quePollLayout);
		queAns = (RelativeLayout) findViewById(R.id.queAnsLayout);
		shareLink = (RelativeLayout) findViewById(R.id.shareLinkLayout);
		videoPlay = (RelativeLayout) findViewById(R.id.videoPlayLayout);

		noActionButton = (Button) findViewById(R.id.noActionButton);

		next = (Button) findViewById(R.id.nextStep);
		next.setEnabled(false);

		previousImage = (ImageView) findViewById(R.id.previousStepImage);
		finish = (Button) findViewById(R.id.finishStep);
		finish.setEnabled(false);

		playVideo = (ImageView) findViewById(R.id.videoPlayButton);
		playAudio = (ImageView) findViewById(R.id.audioPlayButton);
		pauseAudio = (ImageView) findViewById(R.id.audioPause);
		resumeAudio = (ImageView) findViewById(R.id.audioPlay);
		offer_video = (VideoView) findViewById(R.id.view_video_advert);
		video_play = (VideoView) findViewById(R.id.videoPlay);
		offer_audio = (VideoView) findViewById(R.id.view_audio_advert);
		article_scrollview = (ScrollView) findViewById(R.id.scrollView1);
		article_text = (TextView) findViewById(R.id.view_text_article);
		shared_link = (TextView) findViewById(R.id.view_shared_link);
		shared_link_description = (TextView) findViewById(R.id.linkDescriptionTextView);
		queans_text = (TextView) findViewById(R.id.view_question_answer);
		_popup = (RelativeLayout) findViewById(R.id.popupView);
		ansText = (EditText) findViewById(R.id.ans_text);
		answer_text = (EditText) findViewById(R.id.editText_questons_answer);

		poll_question = (TextView) findViewById(R.id.textViewQuestion);

		audioTotalTime = (TextView) findViewById(R.id.totalAudioTime);
		audioPlayTime = (TextView) findViewById(R.id.remainingAudioTime);
		brandImageLayout = (RelativeLayout) findViewById(R.id.brandLogoImageLayout);
		brandImage = (ImageView) findViewById(R.id.brand_logo);

		previousImage.setVisibility(ImageView.GONE);
	}

	/**
	 * Renders offerSteps[stepNow]. It locks Next and Finish behind noActionButton, resets the
	 * article flags and cancels a pending read timer, hides every step layout, then shows and
	 * wires the one for the step's type. Callers set stepNow and the button visibilities first. An
	 * unknown type leaves all layouts hidden and the step locked.
	 */
	private void setActions() {

		noActionButton.setEnabled(true);
		noActionButton.setVisibility(View.VISIBLE);
		next.setEnabled(false);
		finish.setEnabled(false);
		// Every step starts unread, and a read-time unlock still pending from an article step
		// left early is dropped.
		isReadTimeComp = false;
		isScrolled = false;
		customHandler.removeCallbacks(readTimeRunnable);

		playVideo.setVisibility(ImageView.GONE);
		videoPlay.setVisibility(View.GONE);
		video.setVisibility(View.GONE);
		audio.setVisibility(View.GONE);
		article.setVisibility(View.GONE);
		poll.setVisibility(View.GONE);
		queAns.setVisibility(View.GONE);
		shareLink.setVisibility(View.GONE);
		videoPlay.setVisibility(View.GONE);
		// A one-step offer shows Finish instead of Next from the start. Longer offers rely on
		// mShowNextStep and mShowPreviousStep to set these visibilities.
		if (offerSteps.size() == 1)
		{
			finish.setVisibility(View.VISIBLE);
			next.setVisibility(View.GONE);
			previousImage.setVisibility(ImageView.GONE);
		}
		// Rebound on every call. The click listeners read stepNow when clicked, not when bound.
		setAudioVideoListeners();
		OfferStepItem currentStep = offerSteps.get(stepNow);
		Log.d("Current step", currentStep.getStepType());

		if (currentStep.getStepType().equalsIgnoreCase("video"))
		{
			playVideo.setVisibility(ImageView.VISIBLE);
			video.setVisibility(View.VISIBLE);
			mc = new MediaController(this);
			mc.setMediaPlayer(offer_video);

			// An empty answer field marks a hosted video whose question holds the page URL.
			// Otherwise the play button joins question and answer into a direct file path.
			if (currentStep.getStepAnswer().equalsIgnoreCase(""))
			{
				String url1 = currentStep.getStepQuestion();

				int urlLength = url1.length();
				// The code is everything after the first '=', so a question ending in
				// "watch?v=abc" gives "abc". With no '=', indexOf returns -1 and the whole string
				// is kept.
				int symPosition = url1.indexOf("=");
				youTubeCode = url1.substring(symPosition + 1, urlLength);
				youtubeUrl = url1.replace("@", "&");
			}
			else
			{
				// These listeners are set on offer_video. The play button plays through video_play
				// and sets listeners of its own there.
				offer_video.setOnPreparedListener(new OnPreparedListener() {

					public void onPrepared(MediaPlayer mp) {
						progressDialog.dismiss();
						noActionButton.setEnabled(true);
						noActionButton.setVisibility(View.VISIBLE);
						next.setEnabled(false);
						finish.setEnabled(false);
					}
				});

				offer_video.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						noActionButton.setEnabled(false);
						noActionButton.setVisibility(View.GONE);
						next.setEnabled(true);
						finish.setEnabled(true);
						videoPlay.setVisibility(View.GONE);
					}
				});

				offer_video.setOnErrorListener(new OnErrorListener() {

					public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
						progressDialog.dismiss();
						noActionButton.setEnabled(true);
						noActionButton.setVisibility(View.VISIBLE);
						next.setEnabled(false);
						finish.setEnabled(false);
						return false;
					}
				});

			}
		}
		else if (currentStep.getStepType().equalsIgnoreCase("audio"))
		{
			audio.setVisibility(View.VISIBLE);
			mc = new MediaController(this);
			mc.setMediaPlayer(offer_audio);

			// As with video, an empty answer means the question alone is the address. Otherwise
			// question, "~" and answer are joined, and spaces become "%20".
			if (currentStep.getStepAnswer().equalsIgnoreCase(""))
			{
				String url1 = currentStep.getStepQuestion();

				finalAudioURl = url1.replace("@", "&").replace(" ", "%20").replace("localhost", "192.168.0.112");
				System.out.println("Audio URL is " + finalAudioURl);
			}
			else
			{
				String audioPath = currentStep.getStepQuestion();
				String audioPath1 = currentStep.getStepAnswer();

				finalAudioURl = audioPath + "~" + audioPath1;
				finalAudioURl = finalAudioURl.replace(" ", "%20").replace("localhost", "192.168.0.112");
				System.out.println("Audio Path is " + finalAudioURl);

			}
		}
		else if (currentStep.getStepType().equalsIgnoreCase("text_article"))
		{
			// Articles need two things before unlocking: TEXT_ARTICLE_DELAY ms on screen
			// (readTimeRunnable) and scrolling to the bottom (setArticleScrollListener).
			// setFinishEnabled only unlocks once both flags are set.
			customHandler.postDelayed(readTimeRunnable, TEXT_ARTICLE_DELAY);
			article.setVisibility(View.VISIBLE);
			// The article is HTML, and LinkMovementMethod makes its links tappable.
			article_text.setText(Html.fromHtml(currentStep.getStepQuestion()));
			article_text.setMovementMethod(LinkMovementMethod.getInstance());
			setArticleScrollListener();

		}
		else if (currentStep.getStepType().equalsIgnoreCase("poll")
				|| currentStep.getStepType().equalsIgnoreCase("quiz")
				|| currentStep.getStepType().equalsIgnoreCase("multi_poll"))
		{
			poll.setVisibility(View.VISIBLE);
			video.setVisibility(View.GONE);
			audio.setVisibility(View.GONE);
			article.setVisibility(View.GONE);
			queAns.setVisibility(View.GONE);
			// Stops any playback left over from an earlier media step.
			offer_video.stopPlayback();
			offer_audio.stopPlayback();
			poll_question.setText(currentStep.getStepQuestion());
			// The limit -1 keeps trailing empty strings, so "Red,Blue," gives three options, the
			// last one empty.
			pollOpts = currentStep.getStepAnswer().split(",", -1);
			setPollOptions();

			noActionButton.setEnabled(true);
			noActionButton.setVisibility(View.VISIBLE);
			next.setEnabled(false);
			finish.setEnabled(false);
		}
		else if (currentStep.getStepType().equalsIgnoreCase("que_ans"))
		{
			queAns.setVisibility(View.VISIBLE);
			video.setVisibility(View.GONE);
			audio.setVisibility(View.GONE);
			article.setVisibility(View.GONE);
			poll.setVisibility(View.GONE);
			offer_video.stopPlayback();
			offer_audio.stopPlayback();
			queans_text.setText(currentStep.getStepQuestion());

			// Unlocks the step while the field holds any text and relocks it when emptied. Each
			// visit to a que_ans step adds another watcher with the same rule.
			answer_text.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					System.out.println("On text Change");

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					System.out.println("before text change");

				}

				@Override
				public void afterTextChanged(Editable arg0) {
					String enteredAns = answer_text.getText().toString();
					System.out.println("Enter ans length is " + enteredAns.length());
					if (enteredAns.length() == 0)
					{
						noActionButton.setEnabled(true);
						noActionButton.setVisibility(View.VISIBLE);
						next.setEnabled(false);
						finish.setEnabled(false);
					}
					else
					{
						noActionButton.setEnabled(false);
						noActionButton.setVisibility(View.GONE);
						next.setEnabled(true);
						finish.setEnabled(true);
					}

				}
			});
		}

		else if (currentStep.getStepType().equalsIgnoreCase("fb_share"))
		{
			// Nothing here unlocks the step. It unlocks when the sharing screen returns result
			// code 3 or 4 to onActivityResult.
			shareLink.setVisibility(View.VISIBLE);

			shared_link.setMovementMethod(LinkMovementMethod.getInstance());
			shared_link.setText(Html.fromHtml(currentStep.getStepQuestion()));

			shared_link_description.setMovementMethod(LinkMovementMethod.getInstance());
			shared_link_description.setText(Html.fromHtml(currentStep.getStepAnswer()));
		}
	}

	/**
	 * Wires the play, pause and resume controls. Video steps unlock in video_play's completion
	 * listener, and audio steps unlock through PlayAudio's listeners.
	 */
	private void setAudioVideoListeners() {
		playVideo.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				OfferStepItem currItem = offerSteps.get(stepNow);
				// Hosted video goes to YouTubeVideoPlay, whose result arrives in onActivityResult
				// under request code 0.
				if (currItem.getStepAnswer().equalsIgnoreCase(""))
				{
					Intent intent = new Intent(getApplicationContext(), YouTubeVideoPlay.class);
					intent.putExtra("youtube_code", youTubeCode);
					startActivityForResult(intent, 0);
				}
				else
				{

					// Blocks a second tap until the completion or error listener makes the button
					// clickable again.
					playVideo.setClickable(false);

					progressDialog = ProgressDialog.show(Offer_Steps_Activity.this, "Please wait ...", "Retrieving content ...",
							true);
					videoPlay.setVisibility(View.VISIBLE);
					String videoPath = currItem.getStepQuestion();
					String videoPath1 = currItem.getStepAnswer();

					// A question of "a b" and an answer of "c" give "a%20b~c".
					finalURL = videoPath + "~" + videoPath1;
					finalURL = finalURL.replace(" ", "%20");
					System.out.println("Video Path is " + finalURL);

					video_play.setMediaController(mc);
					video_play.setVideoURI(Uri.parse(finalURL));

					video_play.requestFocus();

					video_play.start();

					video_play.setOnPreparedListener(new OnPreparedListener() {

						public void onPrepared(MediaPlayer mp) {
							progressDialog.dismiss();
							noActionButton.setEnabled(true);
							noActionButton.setVisibility(View.VISIBLE);
							next.setEnabled(false);
							finish.setEnabled(false);
						}
					});

					video_play.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							noActionButton.setEnabled(false);
							noActionButton.setVisibility(View.GONE);
							next.setEnabled(true);
							finish.setEnabled(true);
							videoPlay.setVisibility(View.GONE);
							playVideo.setClickable(true);
						}
					});

					video_play.setOnErrorListener(new OnErrorListener() {

						public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
							progressDialog.dismiss();
							noActionButton.setEnabled(true);
							noActionButton.setVisibility(View.VISIBLE);
							next.setEnabled(false);
							finish.setEnabled(false);
							playVideo.setClickable(true);
							return false;
						}

					});
				}

			}
		});

		playAudio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The play button stays hidden until the audio's completion listener shows it
				// again.
				new PlayAudio().execute();

				playAudio.setVisibility(View.INVISIBLE);
			}
		});

		// Pause and resume swap their visibility, so only the control that applies is shown.
		pauseAudio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				offer_audio.pause();
				resumeAudio.setVisibility(View.VISIBLE);
				pauseAudio.setVisibility(View.GONE);

			}

		});

		resumeAudio.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				offer_audio.start();
				pauseAudio.setVisibility(View.VISIBLE);
				resumeAudio.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * setActions posts this for article steps, TEXT_ARTICLE_DELAY ms ahead, and removes it on
	 * every call, so leaving the step early drops it.
	 */
	private Runnable readTimeRunnable = new Runnable() {
		@Override
		public void run() {
			isReadTimeComp = true;
			setFinishEnabled();
		}
	};

	/**
	 * Kept in a field so the listener can remove itself once the bottom is reached.
	 */
	ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

	private void setArticleScrollListener() {
		onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// Distance from the visible bottom to the content's bottom. A child bottom of
				// 1500, with a view height of 600 and scrollY of 900, gives 0.
				View view = article_scrollview.getChildAt(article_scrollview.getChildCount() - 1);
				int diff = (view.getBottom() - (article_scrollview.getHeight() + article_scrollview
						.getScrollY()));

				// if diff is zero, then the bottom has been reached
				if (diff == 0)
				{
					// After the bottom is reached once, the listener is removed. The flag stays
					// set until the next setActions.
					article_scrollview.setOnTouchListener(null);
					article_scrollview.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
					isScrolled = true;
					setFinishEnabled();
				}
			}
		};
		checkArticleScroll();
	}

	/**
	 * Checks after the next layout pass has measured the article. Content shorter than the view
	 * counts as scrolled at once: a child bottom of 400 in a 600-high view gives -200. Otherwise
	 * the scroll listener waits for the bottom, and content exactly as tall as the view gives 0
	 * and also waits.
	 */
	private void checkArticleScroll() {

		if (article_scrollview.getViewTreeObserver().isAlive())
		{
			article_scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					try
					{
						// removeGlobalOnLayoutListener is the older name of
						// removeOnGlobalLayoutListener. The catch switches to the newer name if
						// the older one is absent at run time.
						article_scrollview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} catch (NoSuchMethodError e)
					{
						article_scrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					View view = article_scrollview.getChildAt(article_scrollview.getChildCount() - 1);
					int diff = (view.getBottom() - (article_scrollview.getHeight() + article_scrollview.getScrollY()));
					if (diff < 0)
					{
						isScrolled = true;
						setFinishEnabled();
					}
					else
					{
						article_scrollview.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
					}
				}

			});
		}
	}

	/**
	 * Called by both the read timer and the scroll checks. Whichever arrives second unlocks the
	 * step.
	 */
	private void setFinishEnabled() {
		if (isReadTimeComp && isScrolled)
		{
			noActionButton.setEnabled(false);
			noActionButton.setVisibility(View.GONE);
			next.setEnabled(true);
			finish.setEnabled(true);
		}
	}

	/**
	 * A quiz step stays on screen until the stored user answer equals the correct answer, ignoring
	 * case. A que_ans step's text is saved before moving on. Next is hidden on the last step,
	 * which keeps stepNow inside the list.
	 */
	public void mShowNextStep(View v) {
		OfferStepItem currItem = offerSteps.get(stepNow);
		if (currItem.getStepType().equalsIgnoreCase("quiz"))
		{
			if (!currItem.getStepUserAnswerString().equalsIgnoreCase(currItem.getStepCorrectAnswer()))
			{
				Log.d("user quiz", "user: " + currItem.getStepUserAnswerString() + currItem.getStepCorrectAnswer());
				showToast("Wrong Answer. Please try again.");
				return;
			}
		}

		// Clears the popup editor so its text isn't copied into the next step's field.
		ansText.setText("");
		String ori_step = currItem.getStepType();
		if (ori_step.equalsIgnoreCase("poll") || ori_step.equalsIgnoreCase("quiz"))
		{

		}
		else if (ori_step.equalsIgnoreCase("que_ans"))
		{
			dismissKeyboard(answer_text);
			currItem.setStepUserAnswer(answer_text.getText().toString());
		}

		stepNow++;
		answer_text.setText("");
		// With three steps, moving from step 1 to step 2 makes 2 + 1 equal the size, so Finish
		// replaces Next.
		if (stepNow + 1 == offerSteps.size())
		{
			next.setVisibility(View.GONE);
			previousImage.setVisibility(View.VISIBLE);
			finish.setVisibility(View.VISIBLE);
		}
		else
		{
			previousImage.setVisibility(View.VISIBLE);
		}
		// The new step always starts locked, even one completed before.
		setActions();
	}

	/**
	 * Saves non-empty text from a que_ans step, then steps back and re-renders. The revisited step
	 * is locked again until its condition is met anew, and setPollOptions clears a poll's ticks.
	 * Previous is hidden at step 0, which keeps stepNow from going negative.
	 */
	public void mShowPreviousStep(View v) {
		ansText.setText("");

		OfferStepItem currItem = offerSteps.get(stepNow);

		String origin_step = currItem.getStepType();
		System.out.println("Origin step in previous " + origin_step);
		if (origin_step.equalsIgnoreCase("poll") || origin_step.equalsIgnoreCase("quiz"))
		{

		}
		else if (origin_step.equalsIgnoreCase("que_ans"))
		{
			// An empty field keeps the earlier answer rather than erasing it.
			if (!(answer_text.getText().toString().equalsIgnoreCase("")))
			{
				currItem.setStepUserAnswer(answer_text.getText().toString());
			}
			if (queCount >= 1)
				queCount--;
		}

		/* Previous Step */
		stepNow--;

		// Finish is hidden after any backward move, since the last step can no longer be current.
		if (stepNow == 0)
		{
			previousImage.setVisibility(View.GONE);
			next.setVisibility(View.VISIBLE);
			finish.setVisibility(View.GONE);
		}
		else
		{
			previousImage.setVisibility(View.VISIBLE);
			next.setVisibility(View.VISIBLE);
			finish.setVisibility(View.GONE);
		}
		setActions();
	}

	/**
	 * Opens the sharing screen with the brand name, the logo and the current step's link and
	 * description. A result code of 3 or 4 unlocks the step.
	 */
	public void shareLink(View v) {
		OfferStepItem currItem = offerSteps.get(stepNow);
		Intent intent = new Intent(getApplicationContext(), ShareLinkMyFBActivityNew.class);
		intent.putExtra("brand_name", brand_name);
		intent.putExtra("brand_logo", brand_logo);
		intent.putExtra("link_name", currItem.getStepQuestion());
		intent.putExtra("link_description", currItem.getStepAnswer());
		startActivityForResult(intent, FACEBOOK_SHARE_REQUEST_CODE);
	}

	/**
	 * Applies the same quiz check as Next, then saves any typed answer to the current step.
	 * Regular offers go to OfferCompleteTask, which dismisses the dialog opened here. A first
	 * offer records itself locally and hands its answers to LoginActivity.
	 */
	public void mFinishStep(View v) {
		OfferStepItem currItem = offerSteps.get(stepNow);
		if (currItem.getStepType().equalsIgnoreCase("quiz"))
		{
			if (!currItem.getStepUserAnswerString().equalsIgnoreCase(currItem.getStepCorrectAnswer()))
			{
				Log.d("user quiz", "user: " + currItem.getStepUserAnswerString() + currItem.getStepCorrectAnswer());
				Toast.makeText(getApplicationContext(), "Wrong Answer. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (currItem.getStepType().equalsIgnoreCase("multi_poll"))
		{
		}

		if (!isFirstOffer)
		{
			progressDialog = ProgressDialog.show(this, "Please wait ...", "Completing Activity ...", true);

			// Non-empty typed text becomes the current step's answer before the answers are
			// collected.
			if (!(answer_text.getText().toString().equalsIgnoreCase("")))
			{
				dismissKeyboard(answer_text);
				System.out.println("Question Count is " + queCount);
				currItem.setStepUserAnswer(answer_text.getText().toString());
			}
			new OfferCompleteTask().execute();
			customHandler.removeCallbacks(audioTimeUpdater);

			// Result code 2 is set on both paths, so the caller sees the same code either way.
			setResult(2);
		}
		else
		{
			setResult(2);
			if (!(answer_text.getText().toString().equalsIgnoreCase("")))
			{
				dismissKeyboard(answer_text);
				System.out.println("Question Count is " + queCount);
				currItem.setStepUserAnswer(answer_text.getText().toString());
			}
			// OfferCompleteTask, which collects the answers, doesn't run for the first offer.
			for (OfferStepItem step : offerSteps)
			{
				if (step.getStepType().equalsIgnoreCase("poll") || step.getStepType().equalsIgnoreCase("multi_poll"))
					pollAns.add(step.getStepUserAnswerString());
				if (step.getStepType().equalsIgnoreCase("que_ans"))
					qAns.add(step.getStepUserAnswerString());
			}
			// Records the first offer locally, with its amount, before handing over to login.
			helper.addFirstOffer(1, offerAmount);
			prepareOfferDataAndProceed();
		}
	}

	/**
	 * Passes the first offer's ids, amount and answers to LoginActivity, then closes this screen.
	 * Answers travel as JSON array strings: poll answers "Yes" and "1,3" become ["Yes","1,3"]
	 * under poll_selection. Each extra is left out when its list is empty.
	 */
	private void prepareOfferDataAndProceed() {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		intent.putExtra("first_offer_amount", offerAmount);
		intent.putExtra("offer_id", offerId);
		intent.putExtra("brand_id", brandId);
		intent.putExtra("activity_type", "1");
		if (pollAns.size() > 0)
		{
			for (int i = 0; i < pollAns.size(); i++)
			{
				System.out.println("Poll Ans is " + pollAns.get(i));

				pollSelect.put(pollAns.get(i));

				System.out.println("Poll Json Value is " + pollAns.get(i));

			}

			intent.putExtra("poll_selection", pollSelect.toString());/* Poll Selection Array */

		}

		if (qAns.size() > 0)
		{
			for (int m = 0; m < qAns.size(); m++)
			{
				System.out.println("Que Ans is " + qAns.get(m));

				quAns.put(qAns.get(m));

				try
				{
					System.out.println("Que Ans json is " + quAns.getString(m));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}

			intent.putExtra("given_answer", quAns.toString());

		}
		System.out.println();
		setResult(2);
		// finish follows startActivity, so Back from the login screen does not return to these
		// steps.
		startActivity(intent);

		finish();
	}

	/**
	 * The only effect of tapping the locked button: a reminder toast.
	 */
	public void mNoAction(View v) {
		Toast.makeText(this, getString(R.string.finish_activity_first), Toast.LENGTH_SHORT).show();
		return;
	}

	/**
	 * Collects poll, multi_poll and que_ans answers in step order and sends them with the user,
	 * brand and offer ids. It then reports the outcome on the UI thread.
	 */
	public class OfferCompleteTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			UserFunctions uf = new UserFunctions();
			String poll_selection = null;
			String given_answer = null;
			// Rebuilt from scratch on each run, so tapping Finish again does not duplicate
			// answers.
			pollSelect = new JSONArray();
			quAns = new JSONArray();
			pollAns.clear();
			qAns.clear();
			for (int i = 0; i < offerSteps.size(); i++)
			{
				OfferStepItem currItem = offerSteps.get(i);
				if (currItem.getStepType().equalsIgnoreCase("poll") || currItem.getStepType().equalsIgnoreCase("multi_poll"))
				{
					pollAns.add(currItem.getStepUserAnswer().toString());
					pollSelect.put(currItem.getStepUserAnswerString());

				}
				if (currItem.getStepType().equalsIgnoreCase("que_ans"))
				{
					qAns.add(currItem.getStepUserAnswer().toString());
					quAns.put(currItem.getStepUserAnswerString());
				}
			}
			// An offer without poll steps sends null for poll_selection, and one without text
			// questions sends null for given_answer.
			if (pollSelect.length() > 0)
				poll_selection = pollSelect.toString();
			if (quAns.length() > 0)
				given_answer = quAns.toString();
			// The result is kept in offerResponse; onPostExecute uses it to decide between success
			// and error.
			offerResponse = uf.completeOffer(userId, brand_id, offer_id, 1, poll_selection, given_answer);
			if (offerResponse != null)
			{
				Log.d("offer resp", "resp: " + offerResponse.toString());
				Log.d("offer complete", offerResponse.toString());
				try
				{
					System.out.println("Response is " + offerResponse.getString("success"));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any non-null reply counts as success; the "success" field is only printed.
			OfferStepItem currItem = offerSteps.get(stepNow);
			if (offerResponse != null)
			{
				if (currItem.getStepType().equalsIgnoreCase("quiz"))
				{
					// A quiz ending gets its own earned-amount text. Either toast appears only
					// when offerAmount is above 0.
					if (offerAmount > 0)
					{
						showToastTop(getString(R.string.offer_complete_earned_quiz) + offerAmount);
					}
				}
				else if (offerAmount > 0)
				{
					showToastTop(getString(R.string.offer_complete_earned) + offerAmount);
				}
				DashboardActivity.setRatingData(getApplicationContext());
				SSEventsManager.logEventActivityEnded(Offer_Steps_Activity.this, brand_name, offerMainType, userId + "");
				// Only the "brands" path schedules closing. Counting, dismissing the dialog and
				// finishing all happen WAIT_TIME_AFTER_COMPLETE ms later.
				if (offer_type.equalsIgnoreCase("brands"))
				{
					setResult(2);
					// finish after WAIT_TIME_AFTER_COMPLETE ms
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							saveActivityDoneCount();
							progressDialog.dismiss();
							finish();
						}
					}, WAIT_TIME_AFTER_COMPLETE);

				}
			}
			else
			{
				// On failure the user stays on the final step and can tap Finish again.
				progressDialog.dismiss();
				showToastTop(getString(R.string.offer_complete_error));
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Adds one to "num_offers", starting from 0, so a stored 4 becomes 5. commit writes
	 * synchronously.
	 */
	private void saveActivityDoneCount() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		int num_offers = settings.getInt("num_offers", 0) + 1;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("num_offers", num_offers);
		editor.commit();
	}

	/**
	 * Request code 2 ends this screen with result 2. Result code 3 or 4 unlocks the current step.
	 * Any other result also ends the screen with result 2, including RESULT_CANCELED (0) when the
	 * user backs out of the video or sharing screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Inside onActivity Request " + requestCode);
		System.out.println("Inside onActivity Result code" + resultCode);
		if (requestCode == 2)
		{
			setResult(2);
			finish();

		}
		else if (resultCode == 3)
		{
			// just enable next and finish button
			noActionButton.setEnabled(false);
			noActionButton.setVisibility(View.GONE);
			finish.setEnabled(true);
			next.setEnabled(true);
		}
		else if (resultCode == 4)
		{
			System.out.println("Inside request code 4");
			// just enable next and finish button
			noActionButton.setEnabled(false);
			noActionButton.setVisibility(View.GONE);
			finish.setEnabled(true);
			next.setEnabled(true);
		}
		else
		{
			setResult(2);
			finish();
		}
	}

	/*
	 * Stretch the video to full screen in landscape mode
	 */
	@Override
	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig) {
		// In landscape, offer_video gets a copy of its layout with zero margins, aligned to all
		// four parent edges. The previous parameters are kept in paramsNotFullscreen.
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{

			paramsNotFullscreen = (RelativeLayout.LayoutParams) offer_video.getLayoutParams();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(paramsNotFullscreen);
			params.setMargins(0, 0, 0, 0);

			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			offer_video.setLayoutParams(params);
		}
	}

	/**
	 * Its background step does nothing; the task shows the progress dialog, then starts
	 * finalAudioURl on the UI thread. The step stays locked while the audio plays and unlocks on
	 * completion unless an error was flagged. In that case the play button returns for another
	 * try.
	 */
	public class PlayAudio extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			progressDialog = ProgressDialog.show(Offer_Steps_Activity.this, "Please wait ...", "Retrieving audio ...",
					true);

		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			offer_audio.setVideoURI(Uri.parse(finalAudioURl));
			offer_audio.requestFocus();
			offer_audio.start();

			offer_audio.setOnErrorListener(new OnErrorListener() {

				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {

					progressDialog.dismiss();
					videoError = true;

					return false;
				}

			});

			offer_audio.setOnPreparedListener(new OnPreparedListener() {

				public void onPrepared(MediaPlayer mp) {
					progressDialog.dismiss();
					noActionButton.setEnabled(true);
					noActionButton.setVisibility(View.VISIBLE);
					next.setEnabled(false);
					finish.setEnabled(false);
					pauseAudio.setVisibility(View.VISIBLE);

					// Duration formatted like the running time: 185,000 ms becomes "00:03:05".
					int seconds = offer_audio.getDuration() / 1000 % 60;
					int minutes = (offer_audio.getDuration() / 60000) % 60;
					int hours = (offer_audio.getDuration() / 3600000) % 24;
					String totalTime = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":"
							+ String.format("%02d", seconds);
					audioTotalTime.setText(totalTime);
					// Starts the running-time loop once the length is known.
					customHandler.postDelayed(audioTimeUpdater, 0);
				}
			});

			offer_audio.setOnCompletionListener(new OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {

					if (videoError)
					{
						noActionButton.setEnabled(true);
						noActionButton.setVisibility(View.VISIBLE);
						next.setEnabled(false);
						finish.setEnabled(false);

						/* Audio Reset */
						playAudio.setVisibility(View.VISIBLE);
						System.out.println("Inside Completion Error");

					}
					else
					{
						noActionButton.setEnabled(false);
						noActionButton.setVisibility(View.GONE);
						next.setEnabled(true);
						finish.setEnabled(true);
						System.out.println("Inside Completion");
						playAudio.setVisibility(View.VISIBLE);

					}
				}
			});

		}

	}

	/**
	 * Like PlayAudio, but it attaches the media controller and unlocks the step as soon as the
	 * audio is prepared. It unlocks again on completion whether or not an error was flagged.
	 */
	public class PlayAudioPrevious extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			progressDialog = ProgressDialog.show(Offer_Steps_Activity.this, "Please wait ...", "Retrieving data ...", true);

		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			offer_audio.setMediaController(mc);

			offer_audio.setVideoURI(Uri.parse(finalAudioURl));
			offer_audio.requestFocus();
			offer_audio.start();

			offer_audio.setOnErrorListener(new OnErrorListener() {

				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					progressDialog.dismiss();
					videoError = true;
					return false;
				}

			});

			offer_audio.setOnPreparedListener(new OnPreparedListener() {

				public void onPrepared(MediaPlayer mp) {

					progressDialog.dismiss();
					noActionButton.setEnabled(false);
					noActionButton.setVisibility(View.GONE);
					next.setEnabled(true);
					finish.setEnabled(true);
				}
			});

			offer_audio.setOnCompletionListener(new OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {

					if (videoError)
					{
						noActionButton.setEnabled(false);
						noActionButton.setVisibility(View.GONE);
						next.setEnabled(true);
						finish.setEnabled(true);

						System.out.println("Inside Completion Error");

					}
					else
					{
						noActionButton.setEnabled(false);
						noActionButton.setVisibility(View.GONE);
						next.setEnabled(true);
						finish.setEnabled(true);
						System.out.println("Inside Completion");
					}
				}
			});

		}

	}

	/**
	 * Resolves youtubeUrl to a stream in the background with getUrlVideoRTSP and plays it in
	 * video_play. Finish stays disabled while loading, and completion unlocks the step unless an
	 * error was flagged.
	 */
	public class YouTubeVideo extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(Offer_Steps_Activity.this, "Please wait ...", "Retrieving data ...", true);
			finish.setEnabled(false);

			playVideo.setVisibility(ImageView.GONE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// get the video url
			videoUrl = getUrlVideoRTSP(youtubeUrl);
			finish.setEnabled(false);
			Log.e("Video url for playing=========>>>>>", videoUrl);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mc = new MediaController(Offer_Steps_Activity.this);
			mc.setMediaPlayer(offer_video);

			video_play.setMediaController(mc);
			video_play.setVideoURI(Uri.parse(videoUrl));

			video_play.requestFocus();

			video_play.start();

			video_play.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					progressDialog.dismiss();
					System.out.println("Inside Video Error");
					finish.setEnabled(false);

					videoError = true;
					return false;
				}
			});

			video_play.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					progressDialog.dismiss();
					noActionButton.setEnabled(true);
					noActionButton.setVisibility(View.VISIBLE);
					next.setEnabled(false);
					finish.setEnabled(false);
				}
			});

			System.out.println("Video Error is " + videoError);

			video_play.setOnCompletionListener(new OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {

					if (videoError)
					{
						noActionButton.setEnabled(true);
						noActionButton.setVisibility(View.VISIBLE);
						next.setEnabled(false);
						finish.setEnabled(false);

						videoPlay.setVisibility(View.GONE);
						System.out.println("Inside Completion Error");

					}
					else
					{
						noActionButton.setEnabled(false);
						noActionButton.setVisibility(View.GONE);
						next.setEnabled(true);
						finish.setEnabled(true);
						videoPlay.setVisibility(View.GONE);
						playVideo.setVisibility(ImageView.VISIBLE);
						System.out.println("Inside Completion");

					}
				}
			});

		}

	}

	/**
	 * Same resolution and playback as YouTubeVideo, but it enables Next when the stream is
	 * prepared or fails, so a step revisited this way is not held locked.
	 */
	public class YouTubeVideoPrevious extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(Offer_Steps_Activity.this, "Please wait ...", "Retrieving data ...", true);

			playVideo.setVisibility(ImageView.GONE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// get the video url
			videoUrl = getUrlVideoRTSP(youtubeUrl);
			Log.e("Video url for playing=========>>>>>", videoUrl);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("On Post execute previous");
			mc = new MediaController(Offer_Steps_Activity.this);
			mc.setMediaPlayer(offer_video);

			video_play.setMediaController(mc);
			video_play.setVideoURI(Uri.parse(videoUrl));

			video_play.requestFocus();

			video_play.start();

			video_play.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					progressDialog.dismiss();
					System.out.println("Inside Video Error");
					noActionButton.setEnabled(false);
					noActionButton.setVisibility(View.GONE);
					next.setEnabled(true);
					videoPlay.setVisibility(View.GONE);
					playVideo.setVisibility(ImageView.VISIBLE);
					videoError = true;
					return false;
				}
			});

			video_play.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					progressDialog.dismiss();
					noActionButton.setEnabled(false);
					noActionButton.setVisibility(View.GONE);
					next.setEnabled(true);
				}
			});

			System.out.println("Video Error is " + videoError);

			video_play.setOnCompletionListener(new OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {

					if (videoError)
					{
						noActionButton.setEnabled(false);
						noActionButton.setVisibility(View.GONE);
						next.setEnabled(true);
						finish.setEnabled(true);

						System.out.println("Inside Completion Error");

					}
					else
					{
						noActionButton.setEnabled(false);
						noActionButton.setVisibility(View.GONE);
						next.setEnabled(true);
						finish.setEnabled(true);
						videoPlay.setVisibility(View.GONE);
						playVideo.setVisibility(ImageView.VISIBLE);
						System.out.println("Inside Completion");

					}
				}
			});

		}

	}

	/**
	 * Fetches the public video feed for the id in urlYoutube and scans its media:content elements.
	 * The url of the first element whose yt:format is "1" wins. Failing that, it returns the url
	 * of the last element with a yt:format, and failing that, or on any exception, urlYoutube
	 * itself. Format 5 at A plus format 1 at B returns B; a lone format 5 at A returns A.
	 */
	public static String getUrlVideoRTSP(String urlYoutube) {
		try {

			String feedUrl = "http://gdata.youtube.com/feeds/api/videos/";
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations so the remote feed cannot pull in external entities
			try
			{
				documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e)
			{
				// If the parser rejects that feature, entity references are at least left
				// unexpanded.
				documentBuilderFactory.setExpandEntityReferences(false);
			}
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			String id = extractYoutubeId(urlYoutube);

			URL url = new URL(feedUrl + id);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			Document doc = documentBuilder.parse(urlConnection.getInputStream());

			Element el = doc.getDocumentElement();
			// Each element's attributes are copied into a map so the format and url can be looked
			// up by name.
			NodeList list = el.getElementsByTagName("media:content");
			String streamUrl = urlYoutube;
			for (int i = 0; i < list.getLength(); i++)
			{

				Node node = list.item(i);
				if (node != null)
				{
					NamedNodeMap nodeMap = node.getAttributes();
					HashMap<String, String> maps = new HashMap<String, String>();
					for (int j = 0; j < nodeMap.getLength(); j++)
					{
						Attr att = (Attr) nodeMap.item(j);
						maps.put(att.getName(), att.getValue());
					}
					if (maps.containsKey("yt:format"))
					{
						String f = maps.get("yt:format");
						if (maps.containsKey("url"))
						{
							streamUrl = maps.get("url");
						}
						if (f.equals("1"))
						{
							return streamUrl;
						}
					}
				}
			}
			return streamUrl;
		} catch (Exception ex) {
			Log.e("Get Url Video RTSP Exception======>>", ex.toString());
		}
		return urlYoutube;
	}

	/**
	 * Takes the value of the "v" query parameter, the last one if there are several, so the query
	 * "v=abc&t=5" gives "abc". Without a query, a URL containing "embed" yields the text after its
	 * last '/'. Otherwise it returns null. A "v" with no '=' throws inside the try, is logged, and
	 * whatever id was found so far is returned.
	 */
	protected static String extractYoutubeId(String url) throws MalformedURLException {
		String id = null;
		try {
			String query = new URL(url).getQuery();
			if (query != null)
			{
				String[] param = query.split("&");
				for (String row : param)
				{
					String[] param1 = row.split("=");
					if (param1[0].equals("v"))
					{
						id = param1[1];
					}
				}
			}
			else
			{
				if (url.contains("embed"))
				{
					id = url.substring(url.lastIndexOf("/") + 1);
				}
			}
		} catch (Exception ex)
		{
			Log.e("Exception", ex.toString());
		}
		return id;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// on pressed the menu toggle motion
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			slidingMenu.toggle();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Regular offers ask for confirmation and stop the audio timer before closing. A first offer
	 * closes at once with result 2.
	 */
	public void mSkip(View v) {
		if (!isFirstOffer)
		{
			new AlertDialog.Builder(this).setTitle("Leave Offer?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							customHandler.removeCallbacks(audioTimeUpdater);
							finish();
							if (offer_type.equalsIgnoreCase("all"))
								finish();
							else if (offer_type.equalsIgnoreCase("brands"))
								finish();
						}

					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
		else
		{
			setResult(2);
			finish();
		}

	}

	/* Adding Back Button */
	public void onBackPressed() {
		// Back closes things in priority order: first the sliding menu, then the help overlay,
		// then the offer itself. Leaving a regular offer needs confirmation; a first offer closes
		// at once.
		if (slidingMenu.isMenuShowing())
		{
			slidingMenu.toggle();
		}
		else if (infoScreen != null && infoScreen.getVisibility() == View.VISIBLE)
			 {
			 infoScreen.setVisibility(View.GONE);
			 }
		else if (!isFirstOffer)
		{
			new AlertDialog.Builder(this).setTitle("Leave Offer?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							customHandler.removeCallbacks(audioTimeUpdater);
							finish();
							if (offer_type.equalsIgnoreCase("all"))
								finish();
							else if (offer_type.equalsIgnoreCase("brands"))
								finish();
						}

					}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

		}
		else
		{
			finish();
		}
	}

	/**
	 * Returns null for null input or data that cannot be decoded into a bitmap.
	 */
	public Bitmap decodeBase64(String input) {
		Bitmap bitmap = null;
		if (input != null)
		{
			try
			{
				// BitmapFactory returns null when the bytes are not an image. A malformed string
				// makes Base64.decode throw IllegalArgumentException, which the catch turns into
				// null.
				byte[] decodedByte = Base64.decode(input.getBytes(), Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
			} catch (Exception e)
			{
				e.printStackTrace();
				bitmap = null;
			}
		}
		return bitmap;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start here and stop in onStop are logged in matching lifecycle callbacks.
		SSEventsManager.logActivityStart(this, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		SSEventsManager.logActivityStop(this, this);
	}

	/**
	 * Inflates one row per entry of pollOpts: a checkbox row for multi_poll and a round-option row
	 * otherwise. Row, text and button all get the option's index as their tag. Earlier buttons and
	 * ticks are cleared first, so a revisited poll starts with nothing ticked.
	 */
	private void setPollOptions() {
		OfferStepItem currItem = offerSteps.get(stepNow);

		LinearLayout pollOptionsContainer = (LinearLayout) findViewById(R.id.pollOptionsContainer);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		pollOptionsContainer.removeAllViews();
		// removeAll with the list itself as argument empties it.
		pollOptButtons.removeAll(pollOptButtons);
		checkedArray.clear();

		for (int i = 0; i < pollOpts.length; i++)
		{
			LinearLayout optionRow;

			if (currItem.getStepType().equalsIgnoreCase("multi_poll")
					|| currItem.getStepType().equalsIgnoreCase("multi_poll"))
			{

				optionRow = (LinearLayout) inflater.inflate(R.layout.multi_poll_question_option, null);

			}
			else
			{
				optionRow = (LinearLayout) inflater.inflate(R.layout.poll_question_option, null);

			}
			TextView tv = (TextView) optionRow.findViewById(R.id.textViewOpt);
			Button btn = (Button) optionRow.findViewById(R.id.buttonOpt);

			tv.setText(pollOpts[i]);
			pollOptionsContainer.addView(optionRow);
			pollOptButtons.add(btn);

			optionRow.setTag(i);
			btn.setTag(i);
			tv.setTag(i);

			optionRow.setOnClickListener(_onOptionClick);
			btn.setOnClickListener(_onOptionClick);
			tv.setOnClickListener(_onOptionClick);
		}
	}

	/**
	 * Tapping the info button shows the overlay and makes the overlay close itself on its next
	 * tap. A click from any other view hides it.
	 */
	View.OnClickListener infoClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v instanceof Button)
			{
				infoScreen.setVisibility(View.VISIBLE);
				infoScreen.setOnClickListener(infoClickListener);
			}
			else
				infoScreen.setVisibility(View.GONE);
		}
	};

	/**
	 * Fetches the offer by user and offer id, and turns each entry of offer_steps into an
	 * OfferStepItem built from four string fields. A missing field throws JSONException, which is
	 * caught, leaving only the steps parsed before it.
	 */
	public class LoadOfferSteps extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			UserFunctions uf = new UserFunctions();
			// offerResponse is shared with OfferCompleteTask, which overwrites it later.
			offerResponse = uf.getOffer(userId, offer_id);
			try
			{
				if (offerResponse != null)
				{
					offerSteps = new ArrayList<OfferStepItem>();
					JSONArray stepsArr = offerResponse.getJSONArray(TAG_OFFER_STEPS);
					for (int i = 0; i < stepsArr.length(); i++)
					{
						JSONObject stepObj = stepsArr.getJSONObject(i);
						OfferStepItem stepItem = new OfferStepItem(stepObj.getString(TAG_STEP_TYPE),
								stepObj.getString(TAG_STEP_MAIN), stepObj.getString(TAG_STEP_ANS),
								stepObj.getString(TAG_QUIZ_CORRECT_ANSWER));

						offerSteps.add(stepItem);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				Log.d("error offers", e.toString());
			}

			return null;
		}

		protected void onPostExecute(String result) {
			// A reply without steps, or whose first step is malformed, leaves offerSteps empty.
			if (offerResponse != null && !offerSteps.isEmpty())
			{
				// The first step's type is used as the offer type for event logging.
				offerMainType = offerSteps.get(0).getStepType();
				// Paired with logEventActivityEnded in OfferCompleteTask; both carry the same
				// brand name and type.
				SSEventsManager.logEventActivityStarted(Offer_Steps_Activity.this, brand_name, offerMainType, userId + "");
				setActions();
			}
			super.onPostExecute(result);
		}

	}

	private void dismissKeyboard(View myView) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myView.getWindowToken(), 0);

	}

	/**
	 * Both toast helpers post to the UI thread, so they can be called from any thread. This one
	 * pins the toast to top centre.
	 */
	private void showToastTop(final String text) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		});
	}

	private void showToast(final String text) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showAnsDialog() {
		_popup.setVisibility(View.VISIBLE);
		ansText.requestFocus();
	}

	private void hideAnsDialog() {
		// Copying back fires answer_text's watcher, which unlocks a que_ans step when text is
		// present.
		answer_text.setText(ansText.getText());
		_popup.setVisibility(View.GONE);
	}

	/**
	 * Screen diagonal in inches, cached in the "screensize" string preference, where "-1" means
	 * not yet measured. 1080 × 1920 px at 480 dpi is 2.25 × 4 in, and sqrt(5.0625 + 16) gives
	 * about 4.59.
	 */
	private void checkScreenSize() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		screenInches = Double.parseDouble(settings.getString("screensize", "-1"));
		if (screenInches == -1)
		{
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);

			int width = dm.widthPixels;
			int height = dm.heightPixels;
			int dens = dm.densityDpi;
			double wi = (double) width / (double) dens;
			double hi = (double) height / (double) dens;
			double x = Math.pow(wi, 2);
			double y = Math.pow(hi, 2);
			screenInches = Math.sqrt(x + y);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("screensize", screenInches + "");
			editor.commit();
		}
	}

	/**
	 * Static, so every instance of this activity shares the value.
	 */
	public static double screenInches = -1;

	/**
	 * Loads a fixed offer by id and reads each entry of offer_data into a map of offer fields plus
	 * a list of step maps. onPostExecute uses only the first entry: it builds offerSteps from it
	 * with empty correct answers and sets the brand, amount and receipt amount.
	 */
	private class GetFirstOffer extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(Offer_Steps_Activity.this);
			pDialog.setMessage("Loading First Offer. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			/* Fetch the first offer */
			try
			{
				UserFunctions uf = new UserFunctions();
				firstOfferResponse = uf.getOffer(userId, 19);
				if (firstOfferResponse != null)
				{
					resultResponse = firstOfferResponse.getString("success");

					Log.d("jArray", "" + String.valueOf(firstOfferResponse));

					JSONArray json = firstOfferResponse.getJSONArray(TAG_OFFER_DATA);
					Log.d("RESPONCE", "" + json);

					for (int i = 0; i < json.length(); i++)
					{

						JSONObject datavalue = json.getJSONObject(i);

						super_brand_logo = "https://images.example/uploads/"
								+ datavalue.getString(TAG_SUPER_BRAND_LOGO);
						offerId = datavalue.getInt(TAG_OFFER_ID);

						String mTitle = datavalue.getString(TAG_OFFER_TITLE);
						String mDescription = datavalue.getString(TAG_OFFER_DESCRIPTION);
						String mBrandName = datavalue.getString(TAG_OFFER_BRAND_NAME);
						System.out.println("Brand name is " + mBrandName);
						int mId = datavalue.getInt(TAG_OFFER_ID);
						int mBId = datavalue.getInt(TAG_OFFER_BRAND_ID);
						int mReceiptUpload = datavalue.getInt(TAG_OFFER_RECEIPT_UPLOAD);

						int stepcount = datavalue.getInt("step_count");
						// This local shadows the field of the same name. The field is set in
						// onPostExecute from the map.
						int offerAmount = datavalue.getInt(TAG_OFFER_AMOUNT);
						int offerAmountReceipt = datavalue.getInt(TAG_OFFER_AMOUNT_RECEIPT);

						/*
						 * Steps
						 */
						HashMap<String, Object> map = new HashMap<String, Object>();
						mStepMapList = new ArrayList<HashMap<String, Object>>();
						for (int j = 0; j < stepcount; j++)
						{
							HashMap<String, Object> stepMap = new HashMap<String, Object>();

							// Steps sit under the keys "0" to step_count-1, so a step_count of 3
							// reads "0", "1" and "2".
							JSONObject stepdata = datavalue.getJSONObject((j) + "");
							String sType = stepdata.getString(TAG_STEP_TYPE);
							// Every '~' is removed before the type is stored, so "a~b" becomes
							// "ab".
							sType = sType.replace("~", "");
							System.out.println("Replace ~ After " + sType);

							stepMap.put(TAG_STEP_TYPE, sType);
							stepMap.put(TAG_STEP_MAIN, stepdata.getString(TAG_STEP_MAIN));
							stepMap.put(TAG_STEP_ANS, stepdata.getString(TAG_STEP_ANS));
							System.out.println("Step Type " + stepMap.get(TAG_STEP_TYPE));
							System.out.println("Step Main " + stepMap.get(TAG_STEP_MAIN));
							System.out.println("Step Ans " + stepMap.get(TAG_STEP_ANS));
							mStepMapList.add(stepMap);
						}
						offerID.add(mId);

						/* Store into map */
						map.put(TAG_OFFER_TITLE, mTitle);
						map.put(TAG_OFFER_DESCRIPTION, mDescription);
						map.put(TAG_OFFER_ID, mId);
						map.put(TAG_OFFER_BRAND_NAME, mBrandName);
						map.put(TAG_OFFER_BRAND_ID, mBId);
						map.put(TAG_OFFER_RECEIPT_UPLOAD, mReceiptUpload);
						map.put(TAG_OFFER_AMOUNT, offerAmount);
						map.put(TAG_OFFER_AMOUNT_RECEIPT, offerAmountReceipt);
						map.put(TAG_OFFER_STEPS, mStepMapList);

						mArrayHashMapNameList.add(map);
						Log.d("TEST", "" + mArrayHashMapNameList.size());
					}

				}
			} catch (Exception e)
			{
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// pDialog is dismissed on both the success and failure paths.
			if (firstOfferResponse != null)
			{
				ImageLoader.getInstance().displayImage(super_brand_logo, brandImage);
				HashMap<String, Object> firstOffer = mArrayHashMapNameList.get(0);
				mStepList = (ArrayList<HashMap<String, Object>>) firstOffer.get("offer_steps");
				offerSteps = new ArrayList<OfferStepItem>();
				for (HashMap<String, Object> step : mStepList)
					offerSteps.add(new OfferStepItem((String) step.get(TAG_STEP_TYPE), (String) step.get(TAG_STEP_MAIN),
							(String) step.get(TAG_STEP_ANS), ""));
				brand_name = (String) mArrayHashMapNameList.get(0).get("brand_name");
				brandId = (Integer) mArrayHashMapNameList.get(0).get("brand_id");
				offerAmount = (Integer) mArrayHashMapNameList.get(0).get("offer_amount");
				offerAmountReceipt = (Integer) mArrayHashMapNameList.get(0).get("offer_amount_receipt");
				setActions();

				pDialog.dismiss();

			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please Try Again..", Toast.LENGTH_SHORT).show();
				pDialog.dismiss();
			}

		}

	}

	/**
	 * Shows the help overlay only when "offer_shown" is unset. The flag is saved right away, so
	 * the overlay appears once even if dismissed at once.
	 */
	private void showFirstHelp() {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean seen = settings.getBoolean("offer_shown", false);
		if (!seen)
		{
			infoScreen.setVisibility(View.VISIBLE);
			infoScreen.setOnClickListener(infoClickListener);
			savePreferences("offer_shown", true);
		}

	}

	private void savePreferences(String key, boolean value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit writes the flag synchronously before the method returns.
		editor.commit();
	}

}
