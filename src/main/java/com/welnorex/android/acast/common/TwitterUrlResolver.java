package com.welnorex.android.acast.common;

import com.welnorex.podcast.HttpUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a Twitter status link into the atom feed URL of that user's timeline.
 */
public class TwitterUrlResolver {
	private static final String tag = TwitterUrlResolver.class.getSimpleName();
	
	/**
	 * Returns null for a null link, and also for a link that does not match the status pattern.
	 */
	public static String resolveTwitterUrl(String twitterLink) {
		if (twitterLink == null) {
			return null;
		}
		
		String userBasicTimelineUrl = null;
		
		// Look for http://twitter.com/EXAMPLE/statuses/123456 pattern
		Pattern pattern = Pattern.compile(".*twitter.com/(.*)/statuses/.*");
		Matcher matcher = pattern.matcher(twitterLink);
		if (matcher.matches()) {
			String user = matcher.group(1);
			userBasicTimelineUrl = HttpUtils.serviceUrl("http://www.twitter.com/statuses/user_timeline.atom?id=") + user;
		}
		
		return userBasicTimelineUrl;
	}
	
}
