/*
 * Builds a Feed and its episodes from Atom element callbacks, each delivered with a nesting depth.
 * Start callbacks read attributes: enclosure and page links, ids, label categories and source
 * stream ids. End callbacks read text values. Both write into the current Episode and the current
 * FeedSummary, and these two are replaced when an entry ends. Each finished entry adds its Episode
 * to items and merges its FeedSummary into entriesBySource by source id. build runs after parsing:
 * it attaches the summaries to the channel, then sorts and limits the episodes.
 */
package com.welnorex.feed.rss;

import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.XmlElementListener;
import com.welnorex.feed.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public final class AtomParser implements XmlElementListener {
    private Feed channel;
    private Episode currentItem;
    /**
     * Episodes in document order; they are sorted only when build runs.
     */
    private ArrayList items;
    /**
     * Maps each source id to the FeedSummary with the newest lastUpdate seen for that source.
     * Entries with no source id share the null key, which HashMap allows.
     */
    private Map entriesBySource;
    /**
     * Per-entry summary, filled alongside currentItem and replaced with it at each entry end.
     */
    private FeedSummary currentEntry;
    private String storageRoot;
    /**
     * Pulls the label name out of a category term; for example user/123/label/Tech yields Tech.
     * The digit segment may be empty, but a non-digit segment such as user/-/label/Tech does not
     * match.
     */
    private final Pattern labelPattern = Pattern.compile("user/\\d*/label/(.*)");

    public AtomParser(String storageRoot) {
        channel = new Feed();
        items = new ArrayList();
        currentItem = new Episode();
        entriesBySource = new HashMap();
        currentEntry = new FeedSummary();
        this.storageRoot = storageRoot;
    }

    /**
     * Hands the entriesBySource map itself to the channel, then leaves ordering and the item cap
     * to FeedEnclosures.sortAndLimit.
     */
    public final Pair build(int maxFeedItemCount) {
        channel.summaries = entriesBySource;
        return FeedEnclosures.sortAndLimit(channel, items, maxFeedItemCount);
    }

    @Override
    public final void onElementEnd(int depth, String parentName, String elName, String value, String namespace) {
        // Depth 1 handles elements whose parent is feed, depth 2 those under entry or the
        // feed-level author, and depth 3 those under an entry's author or source.
        switch (depth) {
        case 1:
            if ("feed".equalsIgnoreCase(parentName)) {
                if ("title".equalsIgnoreCase(elName)) {
                    channel.title = value;
                }
                else if ("updated".equalsIgnoreCase(elName)) {
                    channel.pubDate = HttpUtils.parseDate(value);
                }
                else if ("id".equalsIgnoreCase(elName)) {
                    channel.link = value;
                }
                else if ("entry".equalsIgnoreCase(elName)) {
                    // keep the most recently updated summary per source
                    FeedSummary storedEntry = (FeedSummary) entriesBySource.get(currentEntry.source);
                    if (storedEntry == null) {
                        entriesBySource.put(currentEntry.source, currentEntry);
                    }
                    else {
                        // Only a strictly newer update replaces the stored summary. With 200
                        // stored, a current 200 keeps the stored one, while a current 300 replaces
                        // it.
                        if (currentEntry.lastUpdate > storedEntry.lastUpdate) {
                            entriesBySource.put(currentEntry.source, currentEntry);
                        }
                    }
                    // Every entry adds its Episode, whatever its source; fresh objects follow so
                    // the next entry starts empty.
                    items.add(currentItem);
                    currentItem = new Episode();
                    currentEntry = new FeedSummary();
                }
            }
            break;

        case 2:
            // Here author is the feed-level author element, so its name goes to the channel; an
            // entry's author name arrives at depth 3.
            if ("author".equalsIgnoreCase(parentName)) {
                if ("name".equalsIgnoreCase(elName)) {
                    channel.author = value;
                }
            }
            else if ("entry".equalsIgnoreCase(parentName)) {
                if ("id".equalsIgnoreCase(elName)) {
                    currentItem.tagId = value;
                }
                else if ("title".equalsIgnoreCase(elName)) {
                    currentItem.title = value;
                }
                else if ("summary".equalsIgnoreCase(elName)) {
                    currentItem.description = value;
                }
                else if ("content".equalsIgnoreCase(elName)) {
                    // Summary and content both write description, so whichever of them ends later
                    // in the entry is kept.
                    currentItem.description = value;
                }
                else if ("updated".equalsIgnoreCase(elName)) {
                    currentItem.pubDateText = value;
                    currentItem.pubDate = HttpUtils.parseDate(currentItem.pubDateText);
                    // lastTitle takes the title already read in this entry, so it is this entry's
                    // title only when title ends before updated.
                    if (currentItem.pubDate > currentEntry.lastUpdate) {
                        currentEntry.lastTitle = currentItem.title;
                        currentEntry.lastUpdate = currentItem.pubDate;
                    }
                }
                else if ("author".equalsIgnoreCase(elName)) {
                    // A non-empty text value of the entry's author element replaces any name
                    // already taken from its name child.
                    if (!HttpUtils.isNullOrEmpty(value)) {
                        currentItem.author = value;
                    }
                }

            }

            break;

        case 3:
            if ("author".equalsIgnoreCase(parentName)) {
                if ("name".equalsIgnoreCase(elName)) {
                    if (!HttpUtils.isNullOrEmpty(value)) {
                        currentItem.author = value;
                    }
                }
            }
            else if ("source".equalsIgnoreCase(parentName)) {
                if ("id".equalsIgnoreCase(elName)) {
                    // This id becomes the key under which the summary is merged when the entry
                    // ends.
                    currentItem.source = value;
                    currentEntry.source = value;
                }
                else if ("title".equalsIgnoreCase(elName)) {
                    currentEntry.title = value;
                }
            }
            break;

        }
    }

    @Override
    public final void onElementStart(int depth, String elName, Attributes attributes) {
        switch (depth) {
        case 2:
            if ("link".equalsIgnoreCase(elName)) {
                String length_str = HttpUtils.getAttributeValue(attributes, "length");
                // A link without a length attribute is treated as a page or image link; one with
                // length is treated as the enclosure.
                if (length_str == null) {
                    String rel = HttpUtils.getAttributeValue(attributes, "rel");
                    if ("alternate".equalsIgnoreCase(rel)) {
                        String href = HttpUtils.getAttributeValue(attributes, "href");
                        if (!HttpUtils.isNullOrEmpty(href)) {
                            // Only the first non-empty alternate link is kept, though an id with
                            // original-id, handled below, still overrides it.
                            if (HttpUtils.isNullOrEmpty(currentItem.link)) {
                                currentItem.link = href;
                            }
                        }
                    }
                    else if ("image".equalsIgnoreCase(rel)) {
                        String href = HttpUtils.getAttributeValue(attributes, "href");
                        // The last image link wins, and a missing href sets the thumbnail to null.
                        currentItem.thumbnailUrl = href;
                    }
                    // Leaves the switch, so a link without length never reaches the enclosure code
                    // below.
                    break;
                }
                // An unparsable length gives 0. The size must be set before fillEnclosure, which
                // compares it with the cached file's length to decide partial.
                long size = HttpUtils.parseLongOrDefault(length_str.trim(), 0L);
                currentItem.size = size;
                String href = HttpUtils.getAttributeValue(attributes, "href");
                // Without href no media URI or cache file is set for this link.
                if (href != null) {
                    FeedEnclosures.fillEnclosure(href, channel, currentItem, false, storageRoot);
                }
                String type = HttpUtils.getAttributeValue(attributes, "type");
                if (!HttpUtils.isNullOrEmpty(type)) {
                    currentItem.mediaType = type;
                }
            }
            else if ("id".equalsIgnoreCase(elName)) {
                String originalId = HttpUtils.getAttributeValue(attributes, "original-id");
                if (!HttpUtils.isNullOrEmpty(originalId)) {
                    // Overwrites the link unconditionally, so a non-empty original-id wins over
                    // any alternate link, whether it comes before or after it.
                    currentItem.link = originalId;
                }
            }
            else if ("category".equalsIgnoreCase(elName)) {
                String term = HttpUtils.getAttributeValue(attributes, "term");
                if (!HttpUtils.isNullOrEmpty(term)) {
                    Matcher m = labelPattern.matcher(term);
                    if (m.find()) {
                        String label = m.group(1);
                        if (!HttpUtils.isNullOrEmpty(label)) {
                            // Labels from several categories are joined; categories A then B give
                            // "A, B".
                            if (!HttpUtils.isNullOrEmpty(currentEntry.labels)) {
                                currentEntry.labels += ", " + label;
                            }
                            else {
                                currentEntry.labels = label;
                            }
                        }
                    }
                }
            }
            else if ("source".equalsIgnoreCase(elName)) {
                String streamId = HttpUtils.getAttributeValue(attributes, "stream-id");
                // Only a stream id with the feed/ prefix is used; feed/abc becomes abc, and any
                // other value leaves feedUrl unset.
                if (!HttpUtils.isNullOrEmpty(streamId) && streamId.startsWith("feed/")) {
                    streamId = streamId.substring("feed/".length());
                    currentEntry.feedUrl = streamId;
                }
            }
            break;

        case 3:
            if ("link".equalsIgnoreCase(elName)) {
                // Every link at depth 3 overwrites the summary link, so the last one wins.
                String feedUrl = HttpUtils.getAttributeValue(attributes, "href");
                currentEntry.link = feedUrl;
            }
            break;
        }
    }
}
