/*
 * Holds one recharge option's description, validity, amount and talk time, set once in the
 * constructor and read back through getters.
 */
package com.pridedex.Objects;

public class RechargeData {

	String rchgDesc, rchgValidity;
	int rchgAmount, rchgTalkTime;

	public RechargeData(String rDesc, String rValidity, int rAmount,
			int rTalkTime) {
		this.rchgDesc = rDesc;
		this.rchgValidity = rValidity;
		this.rchgAmount = rAmount;
		this.rchgTalkTime = rTalkTime;

	}

	public String getRDesc() {

		return this.rchgDesc;

	}

	public String getRValidity() {

		return this.rchgValidity;

	}

	public int getRAmount() {

		return this.rchgAmount;

	}

	public int getRTalkTime() {

		return this.rchgTalkTime;

	}

	@Override
	public String toString() {
		// A zero amount renders as the "Select amount" prompt; any other amount, e.g. 149, renders
		// as "149".
		return ((this.rchgAmount != 0) ? "" + this.rchgAmount : "Select amount");
	}

}
