/*
 * Builds a Feed and its episodes from RSS element callbacks, chosen by nesting depth. End
 * callbacks copy the text of item children into the current Episode, and the text of channel and
 * image children into the Feed. The start callback reads enclosure attributes and fills the media
 * fields. Finished items are committed at depth 1. build, called after parsing, sorts and limits
 * them through FeedEnclosures.
 */
package com.welnorex.feed.rss;

import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.EpisodeUtils;
import com.welnorex.feed.model.FeedUtils;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.XmlElementListener;
import com.welnorex.feed.util.Pair;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * RSS Parser.
 */
public final class RssParser implements XmlElementListener {
    /**
     * Collects channel fields and one Episode per item from element callbacks. The depth selects
     * which parent and child names are checked.
     */
    private Feed channel;
    private Episode currentItem;
    /**
     * Committed episodes in document order until build sorts them.
     */
    private ArrayList items;
    /**
     * Root directory passed on to fillEnclosure for cache file paths.
     */
    private String storageRoot;

    public RssParser(String storageRoot) {
        // The item is filled in place. It joins items only when an item element ends under rdf at
        // depth 1.
        currentItem = new Episode();
        this.storageRoot = storageRoot;
        channel = new Feed();
        items = new ArrayList();
    }

    /**
     * No per-source summaries are attached here; the channel and items go straight to
     * sortAndLimit.
     */
    public final Pair build(int maxFeedItemCount) {
        return FeedEnclosures.sortAndLimit(channel, items, maxFeedItemCount);
    }

    @Override
    public final void onElementEnd(int depth, String parentName, String elName, String value, String namespace) {
        switch (depth) {
        case 1:
            // At depth 1, only items whose parent is rdf are stored. Any other item end leaves
            // currentItem in place.
            if ("rdf".equalsIgnoreCase(parentName)
                    && "item".equalsIgnoreCase(elName)) {
                items.add(currentItem);
                currentItem = new Episode();
            }
            break;

        case 2:
            if ("item".equalsIgnoreCase(parentName)) {
                if ("title".equalsIgnoreCase(elName)) {
                    currentItem.title = value;
                }
                else if ("link".equalsIgnoreCase(elName)) {
                    currentItem.link = value;
                }
                else if ("date".equalsIgnoreCase(elName)) {
                    // The raw date text is kept alongside its parsed timestamp.
                    currentItem.pubDateText = value;
                    currentItem.pubDate = HttpUtils.parseDate(currentItem.pubDateText);
                }
                else if ("category".equalsIgnoreCase(elName)) {
                    // Repeated category elements are each passed to EpisodeUtils.appendCategory
                    // instead of replacing one another.
                    EpisodeUtils.appendCategory(currentItem, value);
                }
                else if ("author".equalsIgnoreCase(elName)) {
                    currentItem.author = value;
                }
                else if ("comments".equalsIgnoreCase(elName)) {
                    currentItem.comments = value;
                }
                else if ("description".equalsIgnoreCase(elName)) {
                    currentItem.description = value;
                }
            }
            else if ("channel".equalsIgnoreCase(parentName)) {
                if ("title".equalsIgnoreCase(elName)) {
                    channel.title = value;
                }
                else if ((HttpUtils.isNullOrEmpty(namespace) || "http://purl.org/rss/1.0/".equals(namespace))
                        && "link".equalsIgnoreCase(elName)) {
                    // Reached only for a link with no namespace or the RSS 1.0 namespace, so a
                    // channel link in any other namespace is skipped.
                    channel.link = value;
                }
                else if ("pubDate".equalsIgnoreCase(elName)) {
                    long pubDate = HttpUtils.parseDate(value);
                    channel.pubDate = pubDate;
                }
                else if ("category".equalsIgnoreCase(elName)) {
                    // Channel categories accumulate through FeedUtils.appendCategory, as item
                    // categories do above.
                    FeedUtils.appendCategory(channel, value);
                }
                else if ("author".equalsIgnoreCase(elName)) {
                    channel.author = value;
                }
                else if ("description".equalsIgnoreCase(elName)) {
                    channel.description = value;
                }
            }
            else if ("image".equalsIgnoreCase(parentName)
                    && "url".equalsIgnoreCase(elName)) {
                // The url child of an image element becomes the channel icon.
                channel.iconUrl = value;
            }
            break;

        }
    }

    @Override
    public final void onElementStart(int depth, String elName, Attributes attributes) {
        switch (depth) {
        case 2:
            // Only enclosure elements at depth 2, inside an item, are handled. Both url and
            // resource set the URL, and the last one wins.
            if (!"enclosure".equalsIgnoreCase(elName)) {
                break;
            }
            // Attributes are matched by local name in any order. The loop must finish before
            // fillEnclosure, so that size and the final media URI are set.
            for (int i = 0; i < attributes.getLength(); i++) {
                String attrName = attributes.getLocalName(i);
                String attrValue = attributes.getValue(i);

                if ("url".equalsIgnoreCase(attrName)) {
                    currentItem.mediaUri = attrValue;
                }
                else if ("resource".equalsIgnoreCase(attrName)) {
                    currentItem.mediaUri = attrValue;
                }
                else if ("length".equalsIgnoreCase(attrName)) {
                    if (attrValue != null) {
                        // An unparsable length gives size 0, which keeps fillEnclosure from
                        // marking the episode partial.
                        long size = HttpUtils.parseLongOrDefault(attrValue.trim(), 0L);
                        currentItem.size = size;
                    }
                }
                else if ("type".equalsIgnoreCase(attrName)) {
                    if (attrValue != null) {
                        // A type that is blank after trimming leaves any earlier mediaType in
                        // place.
                        attrValue = attrValue.trim();
                        if (attrValue.length() > 0) {
                            currentItem.mediaType = attrValue;
                        }
                    }
                }
            }
            // Rewrites mediaUri, mediaFile, downloaded and partial from the URI gathered above.
            FeedEnclosures.fillEnclosure(currentItem.mediaUri, channel, currentItem, false, storageRoot);
            break;

        }
    }
}
