/*
 * Exposes a feed's title and URI as a new two-element array, title at index 0 and URI at index 1,
 * read from the feed on each call.
 */
package com.welnorex.android.acast.common;

import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.StringArraySource;

final class FeedFieldsProvider implements StringArraySource {
    private Feed feed;

    FeedFieldsProvider(Feed feed) {
        this.feed = feed;
    }

    @Override
    public final String[] getValues() {
        String[] fields = new String[2];
        fields[0] = feed.title;
        fields[1] = feed.uri;
        return fields;
    }
}
