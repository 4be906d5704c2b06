/*
 * Immutable pair of a feed's title and URL, both set once by the constructor.
 */
package com.welnorex.podcast.util;

/**
 * One feed of an exported OPML document.
 */
public final class ExportEntry {
    public final String title;
    public final String url;

    public ExportEntry(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
