package com.pridedex.customobjects;

/**
 * Grid cell data; the fields left unset depend on which constructor is used.
 */
public class GridItem {

    private String mTitle;
    private int id;
    private int receiptId;
    private String mImageID;
    private String bImage;
    private String mDescription;
    private int approved;

    public GridItem(int id, String bImage, int receiptId, String title, String amount, String imageID, int approved) {
        super();
        this.id = id;
        this.bImage = bImage;
        this.receiptId = receiptId;
        this.mImageID = imageID;
        this.mTitle = title;
        this.mDescription = amount;
        this.approved = approved;
    }

    /**
     * Leaves id and receiptId at 0 and bImage null.
     */
    public GridItem(String title, String amount, String imageID, int isDone) {
        super();
        this.mImageID = imageID;
        this.mTitle = title;
        this.mDescription = amount;
        this.approved = isDone;
    }

    /**
     * Also leaves approved at 0, so getmIsDone returns 0.
     */
    public GridItem(String title, String amount, String imageID) {
        super();
        this.mImageID = imageID;
        this.mTitle = title;
        this.mDescription = amount;
    }

    public String getmImageID() {
        return mImageID;
    }

    public String getmBImage() {
        return bImage;
    }

    public void setmImageID(String imageID) {
        this.mImageID = imageID;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mAmount) {
        this.mDescription = mAmount;
    }

    /**
     * Returns the approved field; under the second constructor that is the isDone argument.
     */
    public int getmIsDone() {
        return this.approved;
    }

    public int getmId() {
        return this.id;
    }

    public int getmReceiptId() {
        return this.receiptId;
    }

}
