package com.pridedex.customobjects;

/**
 * A list row: a title, and for brands the amount to earn and whether it is done.
 */
public class RowItem {
	private String mTitle;
	private String mDescription;
	private int mImageID;
	private boolean mIsDone;

	public RowItem(String mTitle) {
		this.mTitle = mTitle;
	}

	public RowItem(String mTitle, String mDescription, boolean mIsDone) {
		this.mTitle = mTitle;
		this.mDescription = mDescription;
		this.mIsDone = mIsDone;
	}

	public String getmTitle() {
		return mTitle;
	}

	public String getmDescription() {
		return mDescription;
	}

	public int getmImageID() {
		return mImageID;
	}

	public boolean getmIsDone() {
		return mIsDone;
	}
}
