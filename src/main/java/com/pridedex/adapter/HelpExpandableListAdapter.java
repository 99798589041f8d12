/*
 * Feeds an ExpandableListView from two parallel lists. parentItems gives the group titles, and
 * childItems holds, at the same index, the list of texts under that title. The constructor leaves
 * the inflater null, so setInflater must be called before the list asks for views. Ids are plain
 * positions, and no row is selectable.
 */
package com.pridedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pridedex.activity.R;

import java.util.ArrayList;

/**
 * Help topics: each group is a title, and the child entry at the same index is an
 * ArrayList<String> of the texts shown under it.
 */
public class HelpExpandableListAdapter extends BaseExpandableListAdapter {

	private ArrayList<String> parentItems;
	/**
	 * Typed Object so callers can pass the lists as they are; getChildren casts each entry back,
	 * and an entry of another type fails there with a ClassCastException.
	 */
	private ArrayList<Object> childItems;
	private LayoutInflater inflater;

	public HelpExpandableListAdapter(Context context, ArrayList<String> parents, ArrayList<Object> children) {
		this.parentItems = parents;
		this.childItems = children;
	}

	/**
	 * The activity argument is not kept.
	 */
	public void setInflater(LayoutInflater inflater, Activity activity) {
		this.inflater = inflater;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<String> getChildren(int groupPosition) {
		return (ArrayList<String>) childItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentItems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getChildren(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentItems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildren(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and hasStableIds is false, so ids change whenever the lists do.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its text is reset.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.help_group_row, parent, false);
		((TextView) convertView.findViewById(R.id.helpGroupText)).setText(parentItems.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.help_child_row, parent, false);
		((TextView) convertView.findViewById(R.id.helpChildText)).setText(getChildren(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
