/*
 * Holds one episode's stored and parsed data as public fields that callers read and write
 * directly. Identity rests on episodeId: once it is anything other than -1, equals and hashCode
 * use only that id, and until then they fall back to object identity. Both constructors start the
 * two ids at -1; the long one then fills the parsed fields and leaves the rest at Java defaults.
 * toString prints most fields in a fixed bracketed name=value form.
 */
package com.welnorex.feed.model;

import java.io.Serializable;

public final class Episode implements Serializable {
    /**
     * -1 marks an unassigned id, and equals and hashCode then fall back to object identity.
     */
    public long episodeId;
    public long feedId;
    public long downloadedDate;
    public String title;
    public String mediaUri;
    public String mediaType;
    public String mediaFile;
    public long size;
    public int bookmarkPosition;
    public boolean completed;
    /**
     * RssHandler fills this only while it is 0 or less.
     */
    public int duration;
    public boolean downloaded;
    public boolean partial;
    public String link;
    /**
     * Used together with title by EpisodeUtils.isSameItem, and as the sort key of
     * PubDateComparator.
     */
    public long pubDate;
    /**
     * Raw date text, which RssHandler parses into pubDate.
     */
    public String pubDateText;
    /**
     * EpisodeUtils.appendCategory joins repeated values as "A, B".
     */
    public String categories;
    public String author;
    public String comments;
    public String description;
    public String thumbnailUrl;
    public String source;
    public String tagId;
    // Not stored: set on an episode whose file is being removed.
    public boolean deleted;

    public Episode() {
        episodeId = -1L;
        feedId = -1L;
    }

    public Episode(long episodeId, long feedId, String title, String mediaUri, String mediaFile, long size, String link,
    		long pubDate, String pubDateText, String categories, String author, String comments, String description, int duration) {
        // These -1 defaults are immediately replaced by the arguments. mediaType, thumbnailUrl,
        // source, tagId and the flags keep their defaults.
        this.episodeId = -1L;
        this.feedId = -1L;
        this.episodeId = episodeId;
        this.feedId = feedId;
        this.title = title;
        this.mediaUri = mediaUri;
        this.mediaFile = mediaFile;
        this.size = size;
        this.link = link;
        this.pubDate = pubDate;
        this.categories = categories;
        this.author = author;
        this.comments = comments;
        this.description = description;
        this.pubDateText = pubDateText;
        this.duration = duration;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = false;
        // When o is null or this id is -1, Object.equals decides, so an unsaved episode equals
        // only itself. Otherwise any Episode with the same id matches: two objects with id 7 are
        // equal even if their titles differ.
        if(o != null && episodeId != -1L) {
        	if(o instanceof Episode) {
                if(((Episode)o).episodeId == episodeId)
                    result = true;
        	}
        } else {
            result = super.equals(o);
        }

        return result;
    }

    @Override
    public final int hashCode() {
        int hash;
        // The cast keeps only the low 32 bits, so id 4294967297 hashes to 1. Equal ids still give
        // equal hashes, which equals relies on.
        if(episodeId != -1L)
            hash = (int)episodeId;
        else
        	hash = super.hashCode();
        return hash;
    }

    @Override
    public final String toString() {
        // The labels mp3uri and mp3file show mediaUri and mediaFile. source and thumbnailUrl are not
        // printed.
        StringBuilder stringbuilder = new StringBuilder();
        // Fields print in this fixed order, and StringBuilder.append writes a null string as
        // "null".
        stringbuilder.append("[id=").append(episodeId).append("]");
        stringbuilder.append("[feedId=").append(feedId).append("]");
        stringbuilder.append("[title=").append(title).append("]");
        stringbuilder.append("[mp3uri=").append(mediaUri).append("]");
        stringbuilder.append("[mp3file=").append(mediaFile).append("]");
        stringbuilder.append("[size=").append(size).append("]");
        stringbuilder.append("[bookmark=").append(bookmarkPosition).append("]");
        stringbuilder.append("[completed=").append(completed).append("]");
        stringbuilder.append("[downloaded=").append(downloaded).append("]");
        stringbuilder.append("[link=").append(link).append("]");
        stringbuilder.append("[pubdate=").append(pubDate).append("]");
        stringbuilder.append("[pubdatestr=").append(pubDateText).append("]");
        stringbuilder.append("[categories=").append(categories).append("]");
        stringbuilder.append("[author=").append(author).append("]");
        stringbuilder.append("[comments=").append(comments).append("]");
        stringbuilder.append("[duration=").append(duration).append("]");
        stringbuilder.append("[downloadeddate=").append(downloadedDate).append("]");
        stringbuilder.append("[description=").append(description).append("]");
        stringbuilder.append("[type=").append(mediaType).append("]");
        stringbuilder.append("[tagid=").append(tagId).append("]");
        return stringbuilder.toString();
    }

}
