/*
 * Builds one channel and its episode list from the element events that XmlElementListener
 * delivers. onElementStart reads attributes, namely the image href and each item's enclosure, and
 * onElementEnd stores element text by depth and parent. Both write into a single mutable
 * currentItem. An item counts as finished only when its closing tag at depth 2 arrives, so build
 * must be called after parsing ends; a still-open item is not in the list.
 */
package com.welnorex.feed.rss;

import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.EpisodeUtils;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedUtils;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.XmlElementListener;
import com.welnorex.feed.util.Pair;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public final class RssHandler implements XmlElementListener {
    /**
     * Passed to FeedEnclosures.fillEnclosure for each enclosure.
     */
    private String storageRoot;
    private Feed channel;
    /**
     * The episode being filled. When an item ends it is replaced rather than cleared, so episodes
     * already added are not touched again.
     */
    private Episode currentItem;
    private ArrayList items;

    /**
     * currentItem exists before any element arrives, so item fields always have an object to land
     * in.
     */
    public RssHandler(String storageRoot) {
        currentItem = new Episode();
        this.storageRoot = storageRoot;
        channel = new Feed();
        items = new ArrayList();
    }

    /**
     * Hands the parsed channel and all finished items to FeedEnclosures.sortAndLimit, passing
     * maxFeedItemCount through unchanged.
     */
    public final Pair build(int maxFeedItemCount) {
        return FeedEnclosures.sortAndLimit(channel, items, maxFeedItemCount);
    }

    // Depth 2 holds the children of <channel>, depth 3 those of <item> and <image>.
    @Override
    public final void onElementEnd(int depth, String parent, String name, String text, String namespace) {
        switch(depth) {
        case 2:
            // At this depth only children of channel are read. The link branch also requires an
            // empty namespace, so a prefixed link does not overwrite channel.link.
            if("channel".equalsIgnoreCase(parent)) {
                if("title".equalsIgnoreCase(name))
                    channel.title = text;
                else
                if(HttpUtils.isNullOrEmpty(namespace) && "link".equalsIgnoreCase(name))
                    channel.link = text;
                else
                if("pubDate".equalsIgnoreCase(name))
                    channel.pubDate = HttpUtils.parseDate(text);
                else
                if("category".equalsIgnoreCase(name))
                    FeedUtils.appendCategory(channel, text);
                else
                if("author".equalsIgnoreCase(name))
                    channel.author = text;
                else
                if("description".equalsIgnoreCase(name))
                    channel.description = text;
                else
                if("item".equalsIgnoreCase(name))
                {
                    // An item closes at depth 2 because its parent is channel. Adding it and then
                    // making a new Episode sends the next item's fields to a fresh object.
                    items.add(currentItem);
                    currentItem = new Episode();
                }
            }
            break;
        case 3:
            // An image url child overrides any href taken when the image element started, because
            // its end event comes later.
            if("image".equalsIgnoreCase(parent))
            {
                if("url".equalsIgnoreCase(name))
                    channel.iconUrl = text;
            } else
            if("item".equalsIgnoreCase(parent))
            {
                // Repeated category tags append as "A, B". A duration is parsed only while the
                // current value is 0 or less, so the first positive one is kept.
                if("title".equalsIgnoreCase(name))
                    currentItem.title = text;
                else
                if("link".equalsIgnoreCase(name))
                    currentItem.link = text;
                else
                if("pubDate".equalsIgnoreCase(name))
                {
                    currentItem.pubDateText = text;
                    currentItem.pubDate = HttpUtils.parseDate(currentItem.pubDateText);
                } else
                if("category".equalsIgnoreCase(name))
                    EpisodeUtils.appendCategory(currentItem, text);
                else
                if("author".equalsIgnoreCase(name))
                    currentItem.author = text;
                else
                if("comments".equalsIgnoreCase(name))
                    currentItem.comments = text;
                else
                if("description".equalsIgnoreCase(name))
                    currentItem.description = text;
                else
                if("duration".equalsIgnoreCase(name) && currentItem.duration <= 0)
                    currentItem.duration = HttpUtils.parseDuration(text);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final void onElementStart(int depth, String name, Attributes attributes) {
        switch(depth) {
        case 2:
            if("image".equalsIgnoreCase(name))
            {
                String href = HttpUtils.getAttributeValue(attributes, "href");
                if(!HttpUtils.isNullOrEmpty(href))
                    channel.iconUrl = href;
            }
            break;
        case 3:
            // Attributes are matched by local name. An empty url leaves mediaUri as it was, and a
            // second enclosure in the same item overwrites the first one's values.
            if("enclosure".equalsIgnoreCase(name))
            {
                for(int index = 0; index < attributes.getLength(); index++)
                {
                    String localName = attributes.getLocalName(index);
                    String value = attributes.getValue(index);
                    if("url".equalsIgnoreCase(localName) && !HttpUtils.isNullOrEmpty(value))
                        currentItem.mediaUri = value;
                    else
                    if("length".equalsIgnoreCase(localName))
                    {
                        // The value is trimmed before parsing, so " 1024 " is passed as "1024",
                        // and 0 is the default.
                        if(value != null)
                            currentItem.size = HttpUtils.parseLongOrDefault(value.trim(), 0L);
                    } else
                    if("type".equalsIgnoreCase(localName) && value != null)
                    {
                        // A blank type is skipped, so an earlier mediaType stays.
                        String type = value.trim();
                        if(type.length() > 0)
                            currentItem.mediaType = type;
                    }
                }
                // This runs after all attributes are read, with the item's current mediaUri, which
                // stays null if no url has been seen.
                FeedEnclosures.fillEnclosure(currentItem.mediaUri, channel, currentItem, false, storageRoot);
            }
            break;
        default:
            break;
        }
    }
}
