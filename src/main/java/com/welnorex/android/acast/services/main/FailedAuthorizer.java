/*
 * Answers a credentials request for a URL being added by showing a long toast that authorization
 * failed. It returns a two-slot array whose username and password are both null.
 */
package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.podcast.StringArraySource;

final class FailedAuthorizer implements StringArraySource {

	private AddUrlTask task;

	FailedAuthorizer(AddUrlTask task) {
		this.task = task;
	}

	/**
	 * @return String[] (username, password)
	 */
	@Override
	public final String[] getValues() {
		AppUtils.showLongToastText(
				this.task.owner.holder.service,
				"Authorization failed for: " + this.task.url);
		return new String[2];
	}
}
