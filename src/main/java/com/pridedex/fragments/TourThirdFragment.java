/*
 * Third tour page, made with its text through TourSlideFragment.withText.
 */
package com.pridedex.fragments;

public class TourThirdFragment extends TourSlideFragment {

	public static TourThirdFragment newInstance(String text) {
		return withText(new TourThirdFragment(), text);
	}
}
