package com.welnorex.podcast;

import com.welnorex.feed.model.Feed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class FeedUpdateChecker
{
  private static final String logTag = FeedUpdateChecker.class.getSimpleName();

  /**
   * Contacts the service, removes up to date feeds from the list and returns
   * a Long object containing the service's update time, or null on failure.
   */
  public static Long fetchLastUpdateTime(
    final List podcasts,
    long lastupdate,
    long lastcus,
    long lastcheck)
    throws UpdateThrottledException
  {
    // A null list returns null without contacting the service.
    if (podcasts == null)
      return null;

    final int podcastCount = podcasts.size();

    // Create URL
    final StringBuilder urlBuilder = new StringBuilder();
    // Each feed becomes parameter u0, u1, ... in list order; response fields are matched back by
    // that same index.
    urlBuilder.append(HttpUtils.serviceUrl("http://updates.example/acastupdater/acast.php"));

    // Add feed URLs
    for (int i = 0; i < podcastCount; ++i) {
      final Feed podcast = (Feed) podcasts.get(i);
      // Encoded, so a '&' or '?' of the link's own query stays inside its parameter.
      final String link;
      try {
        link = URLEncoder.encode(podcast.uri, "UTF-8");
      }
      catch (UnsupportedEncodingException ex) {
        return null;
      }
      if (i == 0)
        urlBuilder.append('?').append("u0=").append(link);
      else
        urlBuilder.append('&').append("u").append(i).append("=").append(link);
    }

    // Fetch feed data
    String serviceResult = null;
    try {
      serviceResult = HttpUtils.postRequest(urlBuilder.toString());
    }
    catch (Exception ex) {
      Logger.error(logTag, ex.getMessage(), ex);
      return null;
    }

    // Parse feed data
    final String[] respFields = HttpUtils.splitCommaList(serviceResult, false);
    // Needs at least two fields and one per feed; the last field is always read as the service
    // update time.
    if (respFields.length < 2 ||
      respFields.length < podcasts.size())
    {
      return null;
    }

    // Remove podcasts that are up to date
    int i = 0;
    // Removes entries from the caller's own list: feed i is dropped when response field i equals
    // its hash, ignoring case. Afterwards i holds the original count.
    final Iterator iterator = podcasts.iterator();
    while (iterator.hasNext()) {
      final Feed podcast = (Feed) iterator.next();

      final String respField = respFields[i];
      if (!HttpUtils.isNullOrEmpty(respField) &&
        respField.equalsIgnoreCase(podcast.hashValue))
      {
        iterator.remove();
      }
      ++i;
    }

    Logger.info(logTag, "Updating " + podcasts.size() +
      " of " + i + " feeds.");

    final long localdiff = System.currentTimeMillis() - lastupdate;
    final long localcheckdiff = System.currentTimeMillis() - lastcheck;
    final long cusUpdateTime = HttpUtils.parseLongOrDefault(
      respFields[respFields.length - 1], 0L);
    final long diff = cusUpdateTime - lastcus;

    Logger.verbose
    (
      logTag,
      "localDiff=" + localdiff + ">3000000 cusNum=" + cusUpdateTime +
      " cusDiff=" + diff + "<1500000" + " lastupdate=" + lastupdate +
      " lastCUSupdate=" + lastcus
    );

    // Throttled when the last check is over 5 minutes old, the last local update is over 50
    // minutes old, and the service time has moved less than 1500000 since lastcus.
    if (localcheckdiff > 300000 && localdiff > 3000000 && diff < 1500000)
      throw new UpdateThrottledException();

    return Long.valueOf(cusUpdateTime);
  }
}
