/*
 * Holds one challenge: id, title, description, reward, start and end date strings, a target, the
 * user's value and an image id. Every field comes from the constructor. Title, description and
 * image id can be replaced later through setters, while the other fields stay read-only.
 */
package com.pridedex.customobjects;

public class ChallengeItem {

    private String mTitle;
    private int id;
    private String mImageID;
    private String mDescription;
    private int reward;
    private int target;
    private int userValue;
    private String startDate;
    private String endDate;

    /**
     * Arguments are positional and their order differs from the field order: reward comes before
     * the dates, and the image id comes last.
     */
    public ChallengeItem(int id, String mTitle, String mDesc, int mReward, String startDate, String endDate, int target, int userValue, String imageID) {
        super();
        this.id = id;
        this.mTitle = mTitle;
        this.mDescription = mDesc;
        this.reward = mReward;
        this.startDate = startDate;
        this.endDate = endDate;
        this.target = target;
        this.userValue = userValue;
        this.mImageID = imageID;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public String getEndDate() {
        return this.endDate;
    }

    /**
     * Returns the imageID string passed in, not a loaded image.
     */
    public String getImage() {
        return mImageID;
    }

    public void setmImageID(String imageID) {
        this.mImageID = imageID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setmDescription(String description) {
        this.mDescription = description;
    }


    public int getmId() {
        return this.id;
    }

    public int getTarget() { return this.target;}
    public int getUserValue() { return this.userValue;}
    public int getReward() { return this.reward;}
}
