/*
 * Runs a four-page swipeable tour. A fragment pager adapter builds one fragment per page. A
 * page-change listener sets which of the previous, next, skip and done buttons are visible, and
 * the previous and next buttons step the pager by one page. skipTour ends the tour. When the tour
 * was opened from the first screen, it routes on by the local row count: to the dashboard when
 * rows exist, otherwise through launchFirstReceipt to the first-receipt upload or to login. Both
 * intent extras are read in onCreate and default to true.
 */
package com.pridedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.pridedex.fragments.TourFifthFragment;
import com.pridedex.fragments.TourFirstFragment;
import com.pridedex.fragments.TourSecondFragmentB;
import com.pridedex.fragments.TourThirdFragment;
import com.pridedex.library.DatabaseHandler;

public class TourSlidingActivity extends FragmentActivity  {

	/**
	 * Page total used by getCount and by the last-page test in onPageSelected; with 4 pages the
	 * last index is 3.
	 */
	private static int PAGE_COUNT = 4;
	private ViewPager _viewPager;
	private Button _prevButton;
	private Button _nextButton;
	private Button _doneButton;
	private Button _skipButton;
	private DatabaseHandler helper;
	/**
	 * Read from the "from_first_screen" extra; when false, skipTour only closes the tour.
	 */
	private boolean fromFirstScreen = true;
	/**
	 * Row count from DatabaseHandler, written by skipTour; above zero it sends the user to the
	 * dashboard.
	 */
	private int logined;
	/**
	 * Read from the "show_cat" extra and passed on unchanged as "show_cat" to the next screen in
	 * launchFirstReceipt.
	 */
	private boolean showDashboard = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour_sliding);
		
		
		showDashboard = getIntent().getBooleanExtra("show_cat", true);
		helper = new DatabaseHandler(this);
		fromFirstScreen = getIntent().getBooleanExtra("from_first_screen", true);
		_viewPager = (ViewPager) findViewById(R.id.viewPager);
		_viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

		_prevButton = (Button) findViewById(R.id.buttonPrev);
		_nextButton = (Button) findViewById(R.id.buttonNext);
		_doneButton = (Button) findViewById(R.id.buttonDone);
		_skipButton = (Button) findViewById(R.id.buttonSkip);

		// The shared listener is a field initializer, so it already exists when onCreate runs even
		// though it is declared below.
		_prevButton.setOnClickListener(onClickListener);
		_nextButton.setOnClickListener(onClickListener);
		// The pager opens on page 0 and the listener below only runs on page changes, so the first
		// page's button state is set here by hand.
		_prevButton.setVisibility(View.GONE);

		_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				TourSlidingActivity.this._prevButton.setVisibility(View.VISIBLE);
				TourSlidingActivity.this._nextButton.setVisibility(View.VISIBLE);
				TourSlidingActivity.this._skipButton.setVisibility(View.VISIBLE);
				// Every button is first reset to its middle-page state, so only the two ends need
				// special cases.
				TourSlidingActivity.this._doneButton.setVisibility(View.GONE);

				if (position == 0) {
					_prevButton.setVisibility(View.GONE);
				} else if (position >= TourSlidingActivity.PAGE_COUNT - 1) {
					TourSlidingActivity.this._nextButton.setVisibility(View.GONE);
					TourSlidingActivity.this._skipButton.setVisibility(View.GONE);
					TourSlidingActivity.this._doneButton.setVisibility(View.VISIBLE);
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Buttons are matched by id. Prev steps back one page and next steps forward one, and
			// each is hidden at the end it would step past.
			if (v.getId() == TourSlidingActivity.this._prevButton.getId()) {
				TourSlidingActivity.this._viewPager.setCurrentItem(TourSlidingActivity.this._viewPager.getCurrentItem() - 1);
			}
			if (v.getId() == TourSlidingActivity.this._nextButton.getId()) {
				TourSlidingActivity.this._viewPager.setCurrentItem(TourSlidingActivity.this._viewPager.getCurrentItem() + 1);
			}
		}
	};

	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int pos) {
			Fragment fragment;
			switch (pos) {
			case 0:
				fragment = TourFirstFragment.newInstance(getString(R.string.tour_slide1));
				break;
			case 1:
				fragment = TourSecondFragmentB.newInstance(getString(R.string.tour_slide2b));
				break;
			case 2:
				fragment = TourThirdFragment.newInstance(getString(R.string.tour_slide3));
				break;
			case 3:
				fragment = TourFifthFragment.newInstance(getString(R.string.tour_slide5));
				break;
			// getCount keeps positions in 0 to 3, so this branch only repeats the first slide as a
			// fallback.
			default:
				fragment = TourFirstFragment.newInstance(getString(R.string.tour_slide1));
			}
			return fragment;
		}

		public int getCount() {
			return PAGE_COUNT;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
		    View view = (View) object;
		    ((ViewPager) container).removeView(view);
		}
	}
	
	/**
	 * Result code 2 is set before finish in both routing branches, so the caller receives it.
	 */
	public void skipTour(View v)
	{
		if (fromFirstScreen) {
			logined = helper.getRowCount();
			if (logined > 0) {
				setResult(2);
				System.out.println("Inside Login Initial If");
				Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses a dashboard already in the task and closes the
				// activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				setResult(2);
				launchFirstReceipt();
				finish();
			}

		} else {
			finish();
		}
	}
	
	private void launchFirstReceipt() {
		// An empty stored image string means there is no first receipt yet, so the upload screen
		// opens. Otherwise login opens with is_first_receipt set to 1 and request code 2.
		if (UploadReceiptFirst.getFirstReceiptImages(getApplicationContext()).equalsIgnoreCase("")) {
			Intent intent = new Intent(getApplicationContext(), UploadReceiptFirst.class);
			intent.putExtra("show_cat", showDashboard);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.putExtra("is_first_receipt", 1);
			intent.putExtra("show_cat", showDashboard);
			startActivityForResult(intent, 2);
			finish();
		}
	}
}
