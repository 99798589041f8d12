package com.pridedex.customobjects;

/**
 * One offer of a brand: its id, its type and whether the user has done it.
 */
public class OfferItem {
	private String offerId;
	private String offerType;
	private boolean offerIsDone;

	public OfferItem(String offerId, String offerType, boolean offerIsDone) {
		this.offerId = offerId;
		this.offerType = offerType;
		this.offerIsDone = offerIsDone;
	}

	public String getOfferType() {
		return offerType;
	}

	public boolean getOfferIsDone() {
		return offerIsDone;
	}
}
