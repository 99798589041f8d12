/*
 * Shows recharge options as a single-choice list. The public selectedIndex holds the chosen
 * position and is -1 when nothing is chosen. getView checks a row's radio button only when its
 * position equals selectedIndex. It also tags the row, the radio button, the amount and the
 * description with the position and routes all four through one click listener. That listener
 * stores the tapped position and invalidates the data set, so every visible row is rebound and
 * only the new choice stays checked.
 */
package com.pridedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pridedex.Objects.RechargeData;
import com.pridedex.activity.R;

import java.util.ArrayList;

public class RechargesAdapter extends ArrayAdapter<RechargeData>{

	private Context mContext;
	private int layoutResourceId;
	private RechargeData[] items = null;
	private RadioGroup rg;
	private View[] views;
	private RadioButton[] rButtons;
	private ArrayList<RadioButton> rList;
	private RadioButton selectedRB;
	public int selectedIndex = -1;


	public RechargesAdapter(Context context, int layoutResourceId, RechargeData[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		mContext = context;
		items = data;
		rg = new RadioGroup(mContext);
		views = new View[items.length];
		rButtons = new RadioButton[items.length];
		rList= new ArrayList<RadioButton>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if(row == null) {
			// The context must be an Activity, or this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		RechargeData objectItem = items[position];
		RadioButton rb = (RadioButton)row.findViewById(R.id.rechargeRadioButton);
		// The checked state is set on every bind, because recycled rows would otherwise keep a
		// stale check mark.
		rb.setChecked(position == selectedIndex);
		TextView rechAmnt = (TextView)row.findViewById(R.id.rechargeValue);
		// The amount is formatted through the Rs_amount string resource, with the item's amount as
		// its argument.
		rechAmnt.setText(mContext.getString(R.string.Rs_amount, objectItem.getRAmount()));
		TextView rechDesc = (TextView)row.findViewById(R.id.rechargeDesc);
		rechDesc.setText(objectItem.getRDesc());

		// every clickable part of the row carries its position so a click selects the row
		row.setTag(position);
		rb.setTag(position);
		rechAmnt.setTag(position);
		rechDesc.setTag(position);

		row.setOnClickListener(clickListener);
		rb.setOnClickListener(clickListener);
		rechAmnt.setOnClickListener(clickListener);
		rechDesc.setOnClickListener(clickListener);

		return row;
	}


	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Integer set in getView. Tapping any part of row 3 sets selectedIndex
			// to 3, and the invalidation that follows unchecks the previously chosen row.
			selectedIndex = (Integer) v.getTag();
			notifyDataSetInvalidated();
		}
	};

}
