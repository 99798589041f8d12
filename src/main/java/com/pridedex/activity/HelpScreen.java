/*
 * Shows help topics as an expandable list of five titled groups, each holding one description
 * string, under the shared title bar and sliding menu. onCreate reads the user id for the title
 * bar, fills parentItems and childItems, and then gives both lists to HelpExpandableListAdapter.
 * The two lists pair up by index, so setGroupParents and setChildData must add their entries in
 * the same order. The first group is opened on start, with animation where the API level allows
 * it.
 */
package com.pridedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pridedex.adapter.HelpExpandableListAdapter;
import com.pridedex.helpers.SlidingMenuHelper;
import com.pridedex.helpers.TitleBarHelper;
import com.pridedex.library.DatabaseHandler;

import java.util.ArrayList;

public class HelpScreen extends Activity 
{
	DatabaseHandler helper ;
	Cursor cursor ;
	int userId ;
	Button _infoButton;
	SlidingMenu slidingMenu;
	private ExpandableListView expListView;

	/**
	 * Group titles; entry i is the header for childItems entry i.
	 */
	private ArrayList<String> parentItems = new ArrayList<String>();
	/**
	 * Each entry is a one-element ArrayList<String> holding the description for the group at the
	 * same index.
	 */
	private ArrayList<Object> childItems = new ArrayList<Object>();
	
	/**
	 * Lint's NewApi warning is suppressed because the animated expandGroup overload below is
	 * guarded by a runtime SDK check.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_screen);
    	
		_infoButton = (Button) findViewById(R.id.infoButton);
		_infoButton.setVisibility(View.GONE);
    	// Get registered user's Id
		helper = new DatabaseHandler(this);	
		cursor = helper.getUserID();
		if (cursor.getCount() > 0) 
		{
		    cursor.moveToFirst();
		    // Column index 3 of the first row is taken as the user id, and 0 is used when the
		    // query returns no rows.
		    userId = cursor.getInt(3);   
		}
		else
		{
			userId = 0;
		}
		
		TitleBarHelper titleBarHelper = new TitleBarHelper(getApplicationContext(), this, R.id.title_include_layout, userId);
		SlidingMenuHelper slidingMenuHelper = new SlidingMenuHelper(getApplicationContext(), this, titleBarHelper);
		slidingMenu = slidingMenuHelper.getSlidingMenu();
		titleBarHelper.setSlidingMenu(slidingMenu);
		
		expListView = (ExpandableListView)findViewById(R.id.list);
		expListView.setDividerHeight(2);
		// Passing null removes the default expand and collapse arrow from the group rows.
		expListView.setGroupIndicator(null);
		expListView.setClickable(true);

		// Both methods append to the lists, so each must run exactly once per instance and before
		// the adapter is built; a second call would double every group.
		setGroupParents();
		setChildData();
		
		HelpExpandableListAdapter adapter = new HelpExpandableListAdapter(
				getApplicationContext(),parentItems,childItems);
		
		// The adapter gets the inflater service and this activity as extra setup after
		// construction.
		adapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);
		expListView.setAdapter(adapter);
	
		// expandGroup(int, boolean) exists only from API 14, so older devices use the one-argument
		// form without animation.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			expListView.expandGroup(0, true);
		else
			expListView.expandGroup(0);
	}
	
	public void setGroupParents() 
	{
		parentItems.add(getString(R.string.help_title_1));
		parentItems.add(getString(R.string.help_title_2));
		parentItems.add(getString(R.string.help_title_3));
		parentItems.add(getString(R.string.help_title_6));
		// Titles 6 and 7 follow title 3 here; setChildData uses the same order so that each title
		// keeps its matching description.
		parentItems.add(getString(R.string.help_title_7));
	}

	public void setChildData() 
	{

		ArrayList<String> child = new ArrayList<String>();
		child.add(getString(R.string.help_desc_1));
		childItems.add(child);

		child = new ArrayList<String>();
		child.add(getString(R.string.help_desc_2));
		childItems.add(child);

		child = new ArrayList<String>();
		child.add(getString(R.string.help_desc_3));
		childItems.add(child);

		child = new ArrayList<String>();
		child.add(getString(R.string.help_desc_6));
		childItems.add(child);

		child = new ArrayList<String>();
		child.add(getString(R.string.help_desc_7));
		childItems.add(child);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_MENU ){
			 slidingMenu.toggle();
		     return true;
		 }

		return super.onKeyDown(keyCode, event);
	}

}
