/*
 * Writes one XML backup of feeds with their episodes, the store's settings and the app's default
 * shared preferences, all inside an acast root element. exportBackup drives it: it loads the
 * feeds, sizes the optional progress dialog to their count, writes the header, and then calls
 * writeFeeds, writeSettings and writePreferences in that order before closing the root. writeFeeds
 * calls writeItems once per feed and advances the shared progress counter after each list entry.
 * Any Throwable is logged and turns the result into false.
 */
package com.welnorex.android.acast.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welnorex.android.acast.db.FeedStore;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.HttpUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;

public class BackupExporter {

    /**
     * Log tag for every Logger call in this class.
     */
    private final static String TAG = BackupExporter.class.getSimpleName();
    
    private FeedStore store;
    /**
     * Number of feed list entries written so far. writeFeeds increments it and exportBackup pushes
     * its current value to the dialog before writing starts.
     */
    private int progress = 0;
    /**
     * May be null. Every use is guarded, so an export can run with no progress UI.
     */
    private ProgressDialog progressDialog;
    
    public BackupExporter(FeedStore store, ProgressDialog progressDialog) {
        super();
        this.store = store;
        this.progressDialog = progressDialog;
    }
    
    /**
     * Writes every default shared preference as key, CDATA value and a type tag picked from the
     * value's runtime class. The value is written with its toString form, so a Boolean true
     * becomes "true" with type bool.
     */
    private static void writePreferences(BufferedWriter writer, Context context) throws IOException {
        Object value;
        String key;
        writer.write("<preferences>\n");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> prefsMap = prefs.getAll();
        Iterator<? extends Entry<String, ?>> iterator = prefsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            final Entry<String, ?> entry = iterator.next();
            key = entry.getKey();
            value = entry.getValue();
            // Entries with a null key or value are skipped and leave no element at all.
            if (key != null && value != null) {
                writer.write("<preference>\n");
                writer.write("<key>" + key + "</key>\n");
                writer.write("<value><![CDATA[" + value + "]]></value>\n");
                if ((value instanceof Boolean)) {
                    writer.write("<type>bool</type>\n");
                } else if ((value instanceof String)) {
                    writer.write("<type>string</type>\n");
                } else if ((value instanceof Integer)) {
                    writer.write("<type>integer</type>\n");
                } else if ((value instanceof Long)) {
                    writer.write("<type>long</type>\n");
                } else if ((value instanceof Float)) {
                    writer.write("<type>float</type>\n");
                } else {
                    final String errorString = "Invalid type: " + value + " for key: " + key;
                    Logger.error(TAG, errorString);
                    throw new RuntimeException(errorString);
                }
                writer.write("</preference>\n");
            }
        }
        writer.write("</preferences>\n");
    }
    
    /**
     * A null or empty list writes nothing. The item elements go straight into the enclosing feed
     * element, with no wrapper around them.
     */
    private static void writeItems(BufferedWriter writer, List items) throws IOException {
        Episode item;
        if (items != null && items.size() > 0) {
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                item = (Episode) iterator.next();
                writer.write("<item>\n");
                // The title is always written. A null title becomes the text "null" because cdata
                // passes it through String.valueOf.
                writer.write("<title><![CDATA[" + cdata(item.title) + "]]></title>\n");
                if (item.mediaUri != null) {
                    writer.write("<mp3uri><![CDATA[" + item.mediaUri + "]]></mp3uri>\n");
                }
                if (item.mediaFile != null) {
                    writer.write("<mp3file><![CDATA[" + item.mediaFile + "]]></mp3file>\n");
                }
                // Numeric fields are left out when they are zero, so a zero and a missing tag mean
                // the same thing in the file.
                if (item.size != 0) {
                    writer.write("<size>" + item.size + "</size>\n");
                }
                if (item.link != null) {
                    writer.write("<link><![CDATA[" + cdata(item.link) + "]]></link>\n");
                }
                if (item.pubDate != 0L) {
                    writer.write("<pubdate>" + item.pubDate + "</pubdate>\n");
                }
                if (item.categories != null) {
                    writer.write("<categories><![CDATA[" + cdata(item.categories) + "]]></categories>\n");
                }
                if (item.author != null) {
                    writer.write("<author><![CDATA[" + cdata(item.author) + "]]></author>\n");
                }
                if (item.comments != null) {
                    writer.write("<comments><![CDATA[" + cdata(item.comments) + "]]></comments>\n");
                }
                if (item.description != null) {
                    writer.write("<description><![CDATA[" + cdata(item.description) + "]]></description>\n");
                }
                if (item.pubDateText != null) {
                    writer.write("<pubdatestr>" + item.pubDateText + "</pubdatestr>\n");
                }
                if (item.mediaType != null) {
                    writer.write("<type>" + item.mediaType + "</type>\n");
                }
                if (item.bookmarkPosition != 0) {
                    writer.write("<bookmark>" + item.bookmarkPosition + "</bookmark>\n");
                }
                // completed and downloaded are always written, whatever their value.
                writer.write("<completed>" + item.completed + "</completed>\n");
                writer.write("<downloaded>" + item.downloaded + "</downloaded>\n");
                if (item.duration != 0) {
                    writer.write("<duration>" + item.duration + "</duration>\n");
                }
                if (item.downloadedDate != 0L) {
                    writer.write("<downloadeddate>" + item.downloadedDate + "</downloadeddate>\n");
                }
                // The <partial> tag carries the partial field, and <source> carries source. These
                // tag names are the file format.
                writer.write("<partial>" + item.partial + "</partial>\n");
                if (item.source != null) {
                    writer.write("<source><![CDATA[" + cdata(item.source) + "]]></source>\n");
                }
                if (item.tagId != null) {
                    writer.write("<tagid><![CDATA[" + item.tagId + "]]></tagid>\n");
                }
                writer.write("</item>\n");
            }
        }
    }
    
    /**
     * Feed text for a CDATA section: each "]]>" is split over two sections, so it does not end the
     * section early.
     */
    private static String cdata(String text) {
        // Example: "a]]>b" becomes "a]]]]><![CDATA[>b". Inside the outer section this ends one
        // section after "a]]" and opens a new one starting with ">b", so the text still reads
        // a]]>b.
        return String.valueOf(text).replace("]]>", "]]]]><![CDATA[>");
    }

    /**
     * Writes the feeds wrapper only when the list is non-empty, so an empty or null list leaves no
     * feeds element. Each feed's episodes are read from the store as it is written, which means
     * one query per feed.
     */
    private void writeFeeds(List feeds, BufferedWriter writer) throws IOException {
        Feed feed;
        if (feeds != null && feeds.size() > 0) {
            writer.write("<feeds>\n");
            for (Iterator iterator = feeds.iterator(); iterator.hasNext();) {
                feed = (Feed) iterator.next();
                // Null entries write nothing but still advance the progress below.
                if (feed != null) {
                    writer.write("<feed>\n");
                    writer.write("<title><![CDATA[" + cdata(feed.title) + "]]></title>\n");
                    writer.write("<uri><![CDATA[" + feed.uri + "]]></uri>\n");
                    if (feed.icon != null) {
                        writer.write("<icon><![CDATA[" + feed.icon + "]]></icon>\n");
                    }
                    if (feed.iconUrl != null) {
                        writer.write("<iconurl><![CDATA[" + feed.iconUrl + "]]></iconurl>\n");
                    }
                    if (feed.link != null) {
                        writer.write("<link><![CDATA[" + cdata(feed.link) + "]]></link>\n");
                    }
                    if (feed.pubDate != 0L) {
                        writer.write("<pubdate>" + feed.pubDate + "</pubdate>\n");
                    }
                    if (feed.category != null) {
                        writer.write("<categories><![CDATA[" + cdata(feed.category) + "]]></categories>\n");
                    }
                    if (feed.author != null) {
                        writer.write("<author><![CDATA[" + cdata(feed.author) + "]]></author>\n");
                    }
                    if (feed.description != null) {
                        writer.write("<description><![CDATA[" + cdata(feed.description) + "]]></description>\n");
                    }
                    if (feed.updateDate != 0) {
                        writer.write("<updatedate>" + feed.updateDate + "</updatedate>\n");
                    }
                    if (feed.type != 0) {
                        writer.write("<type>" + feed.type + "</type>\n");
                    }
                    if (feed.hashValue != null) {
                        writer.write("<hashvalue>" + feed.hashValue + "</hashvalue>\n");
                    }
                    if (feed.customTitle != null) {
                        writer.write("<rentitle><![CDATA[" + feed.customTitle + "]]></rentitle>\n");
                    }
                    if (feed.rating != null) {
                        writer.write("<rating>" + feed.rating + "</rating>\n");
                    }
                    if (feed.username != null) {
                        writer.write("<username><![CDATA[" + feed.username + "]]></username>\n");
                    }
                    if (feed.password != null) {
                        // The password goes through HttpUtils.encodeXorHex first, so the file
                        // holds that encoded form and not the raw text.
                        writer.write("<password><![CDATA[" + HttpUtils.encodeXorHex(feed.password) + "]]></password>\n");
                    }
                    // These four flags are always written, unlike the optional fields above.
                    writer.write("<updatedalarm>" + feed.updatedAlarm + "</updatedalarm>\n");
                    writer.write("<inactive>" + feed.inactive + "</inactive>\n");
                    writer.write("<onlycharging>" + feed.onlyCharging + "</onlycharging>\n");
                    writer.write("<onlywifi>" + feed.onlyWifi + "</onlywifi>\n");

                    // Items
                    List feedItems = store.getFeedItemsForFeed(feed.id, "pubdate", Boolean.valueOf(true));
                    // The episodes come from getFeedItemsForFeed, keyed by feed.id with "pubdate"
                    // and true, and are nested before the closing feed tag.
                    writeItems(writer, feedItems);
                    writer.write("</feed>\n");
                }
                // The counter moves once for every list entry, null ones included. So after the
                // loop it equals the count that exportBackup set as the maximum.
                if (progressDialog != null) {
                	progress++;
                    progressDialog.setProgress(progress);
                }
            }
            writer.write("</feeds>\n");
        }
    }

    /**
     * nameValuePairs is iterated without a null check. An empty list gives an empty settings
     * element, and a null one throws, which exportBackup turns into false.
     */
    private static void writeSettings(BufferedWriter writer, List nameValuePairs) throws IOException {
        writer.write("<settings>\n");
        NameValuePair nameValuePair;
        for (Iterator iterator = nameValuePairs.iterator(); iterator.hasNext();) {
            nameValuePair = (NameValuePair) iterator.next();
            writer.write("<setting>\n");
            writer.write("<key>" + nameValuePair.getName() + "</key>\n");
            writer.write("<value><![CDATA[" + nameValuePair.getValue() + "]]></value>\n");
            writer.write("</setting>\n");
        }
        writer.write("</settings>\n");
    }
    
    /**
     * Returns true only if every section was written and the writer closed without error. On
     * failure the file may be left partly written, because nothing here deletes it.
     */
    public final boolean exportBackup(Context context, File backupFile) {
        boolean success = false;
        Logger.info(TAG, "Exporting backup...");
        BufferedWriter writer = null;
        try {
            List feeds = store.getFeeds(true);
            // A null feed list counts as 0, so the dialog's maximum is 0 and writeFeeds writes
            // nothing.
            int count = (feeds != null) ? feeds.size() : 0;
            if (progressDialog != null) {
                progressDialog.setMax(count);
                progressDialog.setProgress(progress);
                progressDialog.setIndeterminate(false);
            }

            // The parent directories are created before the FileWriter opens the file, and
            // FileWriter replaces any file already at that path.
            HttpUtils.createParentDirectories(backupFile);
            writer = new BufferedWriter(new FileWriter(backupFile));
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            writer.write("<acast xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"acast.xsd\">\n");
            // The file order is feeds, then settings, then preferences.
            writeFeeds(feeds, writer);
            writeSettings(writer, store.getAllSettings());
            writePreferences(writer, context);
            writer.write("</acast>\n");
            // Closed here, so a failure to write the buffered tail is not taken for success.
            writer.close();
            Logger.info(TAG, "Export backup done!");
            success = true;
        } catch (FileNotFoundException e) {
            Logger.errorWithThrowable(TAG, e.getMessage(), e);
        } catch (Throwable e) {
            Logger.errorWithThrowable(TAG, e.getMessage(), e);
        } finally {
            // On the success path the writer was already closed, and closing a closed
            // BufferedWriter again has no effect. On the failure paths this releases the file.
            HttpUtils.closeQuietly(writer);
        }
        return success;
    }
}
