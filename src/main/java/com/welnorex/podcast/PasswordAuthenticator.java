/*
 * Answers only the first credential request with the stored user and password; later requests get
 * null, so rejected credentials are not retried endlessly.
 */
package com.welnorex.podcast;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Password authenticator that will try one password.
 * 
 * @see Authenticator
 */
final class PasswordAuthenticator extends Authenticator {
	private boolean attempted = false;
	private String user;
	private String password;

	PasswordAuthenticator(String pUser, String userPass) {
		user = pUser;
		password = userPass;
	}

	@Override
	protected final PasswordAuthentication getPasswordAuthentication() {
		Logger.verbose(HttpUtils.TAG, "user: " + user);
		if (attempted) {
			return null;
		}
		attempted = true;
		// A null password is sent as an empty one.
		return new PasswordAuthentication(user,
			password != null ? password.toCharArray() : new char[0]);
	}
}
