/*
 * Collects FeedEntry rows while XmlFeedParser streams a document and calls onElementStart for each
 * element; all three parse overloads end in that one stream parse. Entries build up in a single
 * list that is never cleared, so parsing twice with one instance appends the second document's
 * rows after the first.
 */
package com.welnorex.feed.util;

import com.welnorex.podcast.FeedEntry;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.XmlElementListener;
import com.welnorex.podcast.XmlFeedParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the feed outlines of an OPML document. Every outline with an xmlUrl becomes a FeedEntry
 * (title or text, description, xmlUrl); outlines without one, such as folders, are skipped.
 */
public final class OpmlParser implements XmlElementListener {

    /**
     * getEntries returns this list itself, so callers see later additions and can change its
     * contents.
     */
    private final List entries = new ArrayList();

    public final void parse(File file) throws IOException, ParserConfigurationException, SAXException {
        InputStream in = new FileInputStream(file);
        try {
            // The stream is closed quietly even when parsing fails, and the parse exception still
            // reaches the caller.
            parse(in);
        } finally {
            HttpUtils.closeQuietly(in);
        }
    }

    public final void parse(String content) throws IOException, ParserConfigurationException, SAXException {
        // The text is turned into UTF-8 bytes before parsing; a null string throws
        // NullPointerException here.
        parse(new ByteArrayInputStream(content.getBytes("UTF-8")));
    }

    public final void parse(InputStream content) throws IOException, ParserConfigurationException, SAXException {
        new XmlFeedParser(this).parse(content);
    }

    public final List getEntries() {
        return entries;
    }

    @Override
    public final void onElementStart(int depth, String name, Attributes attributes) {
        // The name is matched case-insensitively and depth is ignored, so outlines nested inside
        // folder outlines are read too.
        if ("outline".equalsIgnoreCase(name)) {
            String url = HttpUtils.getAttributeValue(attributes, "xmlUrl");
            if (!HttpUtils.isNullOrEmpty(url)) {
                String title = HttpUtils.coalesce(HttpUtils.getAttributeValue(attributes, "title"),
                        HttpUtils.getAttributeValue(attributes, "text"));
                entries.add(new FeedEntry(title, HttpUtils.getAttributeValue(attributes, "description"), url));
            }
        }
    }

    @Override
    public final void onElementEnd(int depth, String parentName, String name, String text, String namespace) {
    }
}
