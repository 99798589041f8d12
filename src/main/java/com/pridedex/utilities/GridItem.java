/*
 * Holds one grid entry: title, description, two image strings, an id, a receipt id and an approved
 * value. Three constructors fill different subsets of these, and any field a constructor leaves
 * out stays null or 0.
 */
package com.pridedex.utilities;

public class GridItem {
	private String mImageID;
	private String bImage;
	private String mTitle;
	private String mDescription;
	private int id;
	private int receiptId;
	private int approved;

	/**
	 * id and receiptId stay 0 here, and bImage stays null.
	 */
	public GridItem(String mTitle, String mDescription, String mImageID, int approved) {
		super();
		this.mImageID = mImageID;
		this.mTitle = mTitle;
		this.mDescription = mDescription;
		this.approved =approved;
	}

	/**
	 * This is the only constructor that sets id, bImage and receiptId. None of these three has a
	 * setter.
	 */
	public GridItem(int id,String bImage, int receiptId,
                    String mTitle, String mDescription, String mImageID, int approved) {
		super();
		this.id = id;
		this.bImage = bImage;
		this.receiptId = receiptId;
		this.mImageID = mImageID;
		this.mTitle = mTitle;
		this.mDescription = mDescription;
		this.approved = approved;
	}

	/**
	 * The approved value also stays 0 with this constructor.
	 */
	public GridItem(String mTitle, String mDescription, String mImageID) {
		super();
		this.mImageID = mImageID;
		this.mTitle = mTitle;
		this.mDescription = mDescription;
	}

	/**
	 * @return the mImageID
	 */
	public String getmImageID() {
		return mImageID;
	}
	public String getmBImage() {
		return bImage;
	}

	/**
	 * @param mImageID
	 *            the mImageID to set
	 */
	public void setmImageID(String mImageID) {
		this.mImageID = mImageID;
	}

	/**
	 * @return the mTitle
	 */
	public String getmTitle() {
		return mTitle;
	}

	/**
	 * @param mTitle
	 *            the mTitle to set
	 */
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmDescription() {
		return mDescription;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	/**
	 * Returns the approved value passed to the constructor, or 0 when the three-argument
	 * constructor was used.
	 */
	public int getmIsDone() {
		return approved;
	}
	
	public int getmId() {
		return id;
	}
	
	public int getmReceiptId() {
		return receiptId;
	}

}
