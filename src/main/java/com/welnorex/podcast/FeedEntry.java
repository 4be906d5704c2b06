/*
 * Plain holder with public mutable fields; the constructor sets title, description and url, and
 * imageUrl and extra stay null until a caller assigns them.
 */
package com.welnorex.podcast;

/**
 * One row of a directory search or import result: a feed's title, description and feed URL.
 */
public final class FeedEntry {
    public String title;
    public String description;
    public String url;
    public String imageUrl;
    public String extra;

    public FeedEntry(String title, String description, String url) {
        this.title = title;
        this.description = description;
        this.url = url;
    }
}
