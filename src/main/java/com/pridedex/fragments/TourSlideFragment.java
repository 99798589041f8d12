/*
 * Subclasses' newInstance methods create tour pages through withText, which stores the text in the
 * fragment arguments, and onCreateView reads it back from there.
 */
package com.pridedex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridedex.activity.R;

/**
 * One page of the app tour: shows the text it was made with.
 */
public class TourSlideFragment extends Fragment {

	private static final String ARG_TEXT = "text";

	/**
	 * Unlike fields, arguments are restored when the system recreates the fragment; the same
	 * fragment is returned, typed as the subclass.
	 */
	protected static <T extends TourSlideFragment> T withText(T fragment, String text) {
		Bundle args = new Bundle();
		args.putString(ARG_TEXT, text);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tour, container, false);
		((TextView) view.findViewById(R.id.tourText)).setText(getArguments().getString(ARG_TEXT));
		return view;
	}
}
