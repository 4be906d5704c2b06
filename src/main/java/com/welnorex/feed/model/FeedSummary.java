package com.welnorex.feed.model;

import com.welnorex.podcast.HttpUtils;

import java.io.Serializable;

/**
 * Stored summary of one source of a reader feed (a googlereaderfeed row), with its per-source
 * settings such as a custom title, the update alarm and the download switches.
 */
public final class FeedSummary implements Serializable {
    public long key;
    private long parentId;
    public String url;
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
        key = -1L;
        parentId = -1L;
    }

    public FeedSummary(long key, long parentId, String url, String feedUrl, String title, String link, String labels,
    		String iconPath, String lastTitle, long lastUpdate) {
        // These -1 defaults are immediately replaced by the key and parentId arguments.
        this.key = -1L;
        this.parentId = -1L;
        this.key = key;
        this.parentId = parentId;
        this.url = url;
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
     * Compares only the descriptive fields and lastUpdate, null-safely. key, parentId, url, flags,
     * customTitle and diskUsage are ignored, so summaries with different keys can match. A null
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
