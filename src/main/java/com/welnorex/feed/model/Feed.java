/*
 * Serializable holder for one feed with public mutable fields that callers read and write
 * directly. Only the two title getters add logic; every other value is plain data, set through the
 * fields or through the eleven-argument constructor.
 */
package com.welnorex.feed.model;

import com.welnorex.podcast.HttpUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Feed record, one row of table feed2. An id of -1 means not stored yet.
 * type: 0 RSS/Atom, 1 web page of media links, 2 reader account, 3 local folder, 4 reader source.
 */
public final class Feed implements Serializable {
    public long id;
    public String title;
    public String uri;
    public String icon;
    public String iconUrl;
    public String link;
    public long pubDate;
    public String pubDateText;
    public long updateDate;
    public String category;
    public String author;
    public String description;
    public int type;
    public String hashValue;
    public boolean updatedAlarm;
    public String customTitle;
    /**
     * A boxed Float, so unlike the other numeric fields it can be null.
     */
    public Float rating;
    public String username;
    public String password;
    public long diskUsage;
    public String lastTitle;
    public boolean inactive;
    public boolean onlyWifi;
    public boolean onlyCharging;
    public Map summaries;
    public ItemCounts counts;
    // Not stored: list state and values only copied between Feed objects.
    public boolean highlighted;
    public boolean loading;
    public boolean blogFeed;
    public boolean completed;
    public long lastDownloaded;
    public String extra;

    public Feed() {
        // Every field except id keeps its Java default: null, 0 or false.
        id = -1L;
    }

    public Feed(long id, String title, String uri, String icon, String link, long pubDate, long updateDate,
    		String category, String author, String description, int type) {
        // Fields outside the parameter list, such as iconUrl, customTitle, rating, username and
        // counts, keep their defaults.
        this.id = id;
        this.title = title;
        this.uri = uri;
        this.icon = icon;
        this.link = link;
        this.pubDate = pubDate;
        this.updateDate = updateDate;
        this.category = category;
        this.author = author;
        this.description = description;
        this.type = type;
    }

    /**
     * A non-empty customTitle takes precedence. A null or empty one falls back to title.
     */
    public final String getDisplayTitle() {
        // Example: customTitle "" with title "Daily Tech" gives "Daily Tech"; customTitle "My
        // Tech" gives "My Tech" whatever title holds.
        if(HttpUtils.isNullOrEmpty(customTitle))
            return title;
        return customTitle;
    }

    /**
     * The title the feeds list and grid show and jump by: the same as getDisplayTitle.
     */
    public final String getTitle() {
        return getDisplayTitle();
    }
}
