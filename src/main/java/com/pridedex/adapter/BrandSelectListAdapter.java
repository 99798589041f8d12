/*
 * Backs a list of brand checkboxes built from maps with the keys "brand_name", "is_checked",
 * "receipt_id" and "brand_id", and lets the user check up to five. Each row's state lives in its
 * map's "is_checked" value (1 or 0), and checked positions are also tracked in checkedArray.
 * getView writes the stored state into a recycled checkbox while its listener is detached, and the
 * shared listener writes user taps back into the map. Rows whose receipt_id is "-2" are grey and
 * cannot be checked; taps on them, and taps past the limit, go to the MultiUploadSelectListener.
 */
package com.pridedex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pridedex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandSelectListAdapter extends BaseAdapter {
	
	Context context;
	List<HashMap<String,Object>>items;
	/**
	 * Holds positions checked through the listener and starts empty; its size is what the
	 * five-item limit counts.
	 */
	private ArrayList<Integer> checkedArray;
	private Typeface normalTF;
	private Typeface boldTF;
	
	public BrandSelectListAdapter(Context context, List<HashMap<String, Object>> item, MultiUploadSelectListener listener){
		selectListener = listener;
		this.context = context;
		this.items = item;
		checkedArray = new ArrayList<Integer>();
		normalTF = Typeface.defaultFromStyle(Typeface.NORMAL);
	    boldTF = Typeface.defaultFromStyle(Typeface.BOLD);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// indexOf compares maps by content, so this equals position unless an equal map appears
		// earlier in the list.
		return items.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater layoutInflater = 
				(LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		if(convertView==null){
		convertView = layoutInflater.inflate(R.layout.brand_select_listview_item, null);
		holder = new ViewHolder();
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
		convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The position stored in the tag is how the single shared listener finds the row's map.
		holder.checkBox.setTag(position);
		HashMap<String, Object> item = (HashMap<String, Object>)getItem(position);
		holder.checkBox.setText(item.get("brand_name").toString());
		
		// Detached while the recycled view is set up, so its previous row's listener does not fire.
		holder.checkBox.setOnCheckedChangeListener(null);
		// Uses equals against the Integer 1, so "is_checked" must hold an Integer; a String "1" or
		// a Long reads as unchecked.
		if(item.get("is_checked").equals(1))
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);
		
		// A receipt_id of "-2" marks a disabled row, drawn grey in the normal typeface.
		if(item.get("receipt_id").toString().equalsIgnoreCase("-2")){
			holder.checkBox.setTextColor(Color.GRAY);
			holder.checkBox.setTypeface(normalTF);
		}
		else{
		holder.checkBox.setTextColor(Color.BLACK);
		// brand 63 is shown in bold
		if(item.get("brand_id").toString().equalsIgnoreCase("63")){
			holder.checkBox.setTypeface(boldTF);
		}
		else{
		holder.checkBox.setTypeface(normalTF);
		}
		}
		

		// Attached only after setChecked above, so only the user's taps reach it.
		holder.checkBox.setOnCheckedChangeListener(checkChangedListener);
		
		return convertView;
		
	}
	private CompoundButton.OnCheckedChangeListener checkChangedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag set in getView gives the row's position.
			int position = Integer.parseInt(buttonView.getTag().toString());
			
			HashMap<String, Object> item = (HashMap<String, Object>)getItem(position);
			
			// A tap on a disabled row is undone at once and the row's map is reported to the
			// listener.
			if(item.get("receipt_id").toString().equalsIgnoreCase("-2")){
				buttonView.setChecked(false);
				selectListener.onDisabledItemClicked(item);
				return;
				
			}
					
			// at most 5 items can be checked
			if(isChecked && checkedArray.size() < 5){
				// Checking stores 1 in the map and records the position once, so repeated
				// callbacks do not add duplicates.
				item.put("is_checked", 1);
				if(!checkedArray.contains(position))
					checkedArray.add(position);
			}
			else if(!isChecked){
				item.put("is_checked", 0);
				// The Integer cast selects remove(Object), so the position value is removed rather
				// than the element at that index.
				if(checkedArray.contains(position))
					checkedArray.remove((Integer)position);
			}
			else if(!checkedArray.contains(position)){
				buttonView.setChecked(false);
				selectListener.onDisabledItemClicked(null);
			}

		}
	};
	
	/**
	 * Receives a disabled row's map, or null when the five-item limit blocked a check.
	 */
	public static interface MultiUploadSelectListener{
		public void onDisabledItemClicked(HashMap<String, Object> item);
	}
	
	private  class ViewHolder {
	    CheckBox checkBox;
	  }
	
	private MultiUploadSelectListener selectListener;

}
