package com.ralnomex.netmarble.raven.data;

/**
 * The paying user: the game's one-time token, the game account and the Google Play account.
 */
public class User {
	public long token;
	public long accountSeq;
	public String billingAccount;

	public User(long token, long accountSeq) {
		this(token, accountSeq, null);
	}

	public User(long token, long accountSeq, String billingAccount) {
		this.token = token;
		this.accountSeq = accountSeq;
		this.billingAccount = billingAccount;
	}
}
