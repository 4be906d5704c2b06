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
    public String author;
    public String title;
    public String link;
    public String language;
    public String copyright;
    public long lastUpdate;
    public boolean updateAlarm;
    public boolean inactive;
    public String tags;
    public boolean onlyCharging;
    public boolean onlyWifi;
    public String customTitle;
    public int position;

    public FeedSummary() {
        key = -1L;
        parentId = -1L;
    }

    public FeedSummary(long key, long parentId, String url, String author, String title, String link, String language,
    		String copyright, String tags, long lastUpdate) {
        // These -1 defaults are immediately replaced by the key and parentId arguments.
        this.key = -1L;
        this.parentId = -1L;
        this.key = key;
        this.parentId = parentId;
        this.url = url;
        this.author = author;
        this.title = title;
        this.link = link;
        this.language = language;
        this.copyright = copyright;
        this.tags = tags;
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
     * customTitle and position are ignored, so summaries with different keys can match. A null
     * other never matches.
     */
    public final boolean isSameFeed(FeedSummary other) {
        boolean same = false;
        if(other != null) {
            same = false;
            if(HttpUtils.equalsNullSafe(author, other.author))
                if(HttpUtils.equalsNullSafe(title, other.title))
                    if(HttpUtils.equalsNullSafe(link, other.link))
                        if(HttpUtils.equalsNullSafe(language, other.language))
                            if(HttpUtils.equalsNullSafe(copyright, other.copyright))
                                if(HttpUtils.equalsNullSafe(tags, other.tags))
                                    if(lastUpdate == other.lastUpdate)
                                        same = true;
        }
        return same;
    }

}
