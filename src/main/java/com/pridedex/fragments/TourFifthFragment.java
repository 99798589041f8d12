/*
 * One tour page, built through TourSlideFragment.withText with its text.
 */
package com.pridedex.fragments;

public class TourFifthFragment extends TourSlideFragment {

	public static TourFifthFragment newInstance(String text) {
		return withText(new TourFifthFragment(), text);
	}
}
