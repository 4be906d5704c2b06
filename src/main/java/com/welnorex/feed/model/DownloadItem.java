/*
 * Serializable holder with public mutable fields. The constructor sets only its seven arguments,
 * so retries starts at 3 and contentLength and progress start at 0.
 */
package com.welnorex.feed.model;

import java.io.Serializable;

/**
 * Entry of the download queue: one episode's media to fetch into path. Equal by episode id.
 */
public final class DownloadItem implements Serializable {
    public long id;
    public String title;
    public String url;
    public String path;
    public long size;
    public String mimeType;
    public boolean partial;
    /**
     * Every new item starts with 3, because no constructor argument sets this field.
     */
    public int retries = 3;
    public long contentLength;
    public long progress;

    public DownloadItem(String title, long id, String url, String path, long size, String mimeType, boolean partial) {
        this.title = title;
        this.id = id;
        this.url = url;
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.partial = partial;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof DownloadItem && ((DownloadItem)o).id == id;
    }

    @Override
    public final int hashCode() {
        // Folds the two 32-bit halves of id together with XOR, as Long.hashCode does, so equal ids
        // always hash alike, as equals needs; no other field affects either method.
        return (int)(id ^ (id >>> 32));
    }

    @Override
    public final String toString() {
        return "DownloadItem[id=" + id + ", title=" + title + ", url=" + url + ", path=" + path + "]";
    }
}
