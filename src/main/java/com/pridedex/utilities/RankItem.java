/*
 * Holds a name, an amount kept as text, a rank and an isMe flag. The overloaded constructors set
 * growing subsets of these.
 */
package com.pridedex.utilities;

public class RankItem {
	private String mName;
	private String mAmount;
	/**
	 * The rank stays -1 unless the four-argument constructor or setmRank sets it.
	 */
	private int rank = -1;
	/**
	 * Only a constructor can set this flag, because it has no setter.
	 */
	private boolean isMe = false;
	
	public RankItem(String name, String amount) {
		super();
		this.mName = name;
		this.mAmount = amount;
	}
	
	public RankItem(String name, String amount, boolean me) {
		super();
		this.mName = name;
		this.mAmount = amount;
		this.isMe = me;
	}
	
	public RankItem(String name, String amount, boolean me, int rank) {
		super();
		this.mName = name;
		this.mAmount = amount;
		this.isMe = me;
		this.rank = rank;
	}

	
	public int getmRank() {
		return rank;
	}

	
	public void setmRank(int mRank) {
		this.rank = mRank;
	}

	/**
	 * @return the mName
	 */
	public String getmName() {
		return mName;
	}

	/**
	 * @param mName the mName to set
	 */
	public void setmName(String mName) {
		this.mName = mName;
	}

	/**
	 * @return the mAmount
	 */
	public String getmAmount() {
		return mAmount;
	}

	/**
	 * @param amount the mAmount to set
	 */
	public void setmAmount(String amount) {
		this.mAmount = amount;
	}
	
	public boolean getmIsMe() {
		return this.isMe;
	}
	
}
