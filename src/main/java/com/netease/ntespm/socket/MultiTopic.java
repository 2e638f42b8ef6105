/*
 * A Topic of type 3 that also carries an account id, read through getAccountId.
 */
package com.netease.ntespm.socket;

public class MultiTopic extends Topic {

	private String mAccountId;

	public MultiTopic(String topic, String accountId) {
		super(topic, 3);
		mAccountId = accountId;
	}

	public String getAccountId() {
		return mAccountId;
	}

}
