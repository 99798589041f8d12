/*
 * First tour page; newInstance stores its text through TourSlideFragment.withText.
 */
package com.pridedex.fragments;

public class TourFirstFragment extends TourSlideFragment {

	public static TourFirstFragment newInstance(String text) {
		return withText(new TourFirstFragment(), text);
	}
}
