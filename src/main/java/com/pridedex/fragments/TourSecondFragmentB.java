/*
 * A tour page whose newInstance passes its text to TourSlideFragment.withText.
 */
package com.pridedex.fragments;

public class TourSecondFragmentB extends TourSlideFragment {

	public static TourSecondFragmentB newInstance(String text) {
		return withText(new TourSecondFragmentB(), text);
	}
}
