package com.welnorex.podcast;

/**
 * Thrown by FeedUpdateChecker when the update service has not refreshed
 * recently enough to be relied on.
 */
@SuppressWarnings("serial")
public final class UpdateThrottledException extends Exception
{
}
