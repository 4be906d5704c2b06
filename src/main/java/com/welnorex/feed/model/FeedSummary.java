package com.welnorex.feed.model;

import com.welnorex.podcast.HttpUtils;

import java.io.Serializable;

/**
 * Stored summary of one source of a reader feed (a googlereaderfeed row), with its per-source
 * settings such as a custom title, the update alarm and the download switches.
 */
public final class FeedSummary implements Serializable {
    public long id;
    private long feedId;
    public String source;
    public String feedUrl;
    public String title;
    public String link;
    public String labels;
    public String iconPath;
    public long lastUpdate;
    public boolean updateAlarm;
    public boolean inactive;
    public String lastTitle;
    public boolean onlyCharging;
    public boolean onlyWifi;
    public String customTitle;
    public int diskUsage;

    public FeedSummary() {
        id = -1L;
        feedId = -1L;
    }

    public FeedSummary(long id, long feedId, String source, String feedUrl, String title, String link, String labels,
    		String iconPath, String lastTitle, long lastUpdate) {
        // These -1 defaults are immediately replaced by the id and feedId arguments.
        this.id = -1L;
        this.feedId = -1L;
        this.id = id;
        this.feedId = feedId;
        this.source = source;
        this.feedUrl = feedUrl;
        this.title = title;
        this.link = link;
        this.labels = labels;
        this.iconPath = iconPath;
        this.lastTitle = lastTitle;
        this.lastUpdate = lastUpdate;
    }

    /**
     * A non-empty customTitle takes precedence. A null or empty one falls back to title.
     */
    public final String getDisplayTitle() {
        String displayTitle;
        if(HttpUtils.isNullOrEmpty(customTitle))
            displayTitle = title;
        else
            displayTitle = customTitle;
        return displayTitle;
    }

    /**
     * Compares only the descriptive fields and lastUpdate, null-safely. id, feedId, source, flags,
     * customTitle and diskUsage are ignored, so summaries with different ids can match. A null
     * other never matches.
     */
    public final boolean isSameFeed(FeedSummary other) {
        boolean same = false;
        if(other != null) {
            same = false;
            if(HttpUtils.equalsNullSafe(feedUrl, other.feedUrl))
                if(HttpUtils.equalsNullSafe(title, other.title))
                    if(HttpUtils.equalsNullSafe(link, other.link))
                        if(HttpUtils.equalsNullSafe(labels, other.labels))
                            if(HttpUtils.equalsNullSafe(iconPath, other.iconPath))
                                if(HttpUtils.equalsNullSafe(lastTitle, other.lastTitle))
                                    if(lastUpdate == other.lastUpdate)
                                        same = true;
        }
        return same;
    }

}
