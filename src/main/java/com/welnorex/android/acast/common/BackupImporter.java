/*
 * Rebuilds feeds with their episodes, settings and typed preferences from an XML backup file, and
 * hands each one to a ResultListener as soon as its element closes. importBackup runs an
 * XmlFeedParser over the file with this object as listener, and onElementEnd receives each closing
 * tag with its depth, parent name and text. Child values at depths 3 and 4 fill the current Feed,
 * Episode or key, value and type fields. The closing depth-2 element passes them to the sink and
 * starts fresh ones. These mutable fields are shared between callbacks, so the end events must
 * come in document order from a single parse.
 */
package com.welnorex.android.acast.common;

import android.content.Context;

import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.XmlElementListener;
import com.welnorex.podcast.XmlFeedParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BackupImporter implements XmlElementListener
{

    private static final String tag = BackupImporter.class.getSimpleName();

    /**
     * Shared by setting and preference elements: their key and value children fill these, and the
     * closing setting or preference element uses and then clears them.
     */
    private String currentKey;
    private String currentValue;
    /**
     * Only preferences carry a type; it selects how currentValue is parsed before it reaches the
     * sink.
     */
    private String currentType;
    /**
     * Collects the child values of the feed element being parsed; it is replaced with a new
     * instance after each feed is delivered, so the sink keeps the one it was given.
     */
    private Feed currentFeed = new Feed();
    /**
     * Episodes finished so far for the current feed, in document order; handed to the sink
     * together with currentFeed.
     */
    private List currentItems = new ArrayList();
    /**
     * Filled by the depth-4 children of an item and appended to currentItems when that item
     * closes.
     */
    private Episode currentItem = new Episode();
    /**
     * Receives each finished feed, setting and preference during the parse.
     */
    private ResultListener sink;

    public BackupImporter(ResultListener sink)
    {
        this.sink = sink;
    }

    /**
     * Start tags carry nothing this importer needs; every value is taken from the end event, where
     * the element's text is complete.
     */
    @Override
    public final void onElementStart(int level, String parent, Attributes attrs)
    {
    }

    /**
     * Dispatches on depth first, then on the parent and element names, all compared ignoring case,
     * so Feed and feed are handled alike. Elements that match no branch are ignored. Children end
     * before their parent, so a feed's or preference's fields are all set by the time its own end
     * event delivers them.
     */
    @Override
    public final void onElementEnd(int level, String parent, String element, String text, String attr)
    {
        switch (level)
        {
            case 2:
            {
                if ("feeds".equalsIgnoreCase(parent))
                {
                    if ("feed".equalsIgnoreCase(element))
                    {
                        // Only the closing feed element reports: a feed with two item children
                        // reaches the sink with a list of two Episodes, each added as its item
                        // closed.
                        sink.onFeedImported(currentFeed, currentItems);
                        // New objects rather than cleared old ones, since the sink now holds
                        // references to the delivered feed and list.
                        currentFeed = new Feed();
                        currentItems = new ArrayList();
                    }
                }
                else if ("settings".equalsIgnoreCase(parent))
                {
                    if ("setting".equalsIgnoreCase(element))
                    {
                        // A setting with no key or value child reaches the sink with null for it,
                        // because the fields were cleared after the previous entry.
                        sink.onSettingImported(currentKey, currentValue);
                        currentKey = null;
                        currentValue = null;
                    }
                }
                else if ("preferences".equalsIgnoreCase(parent))
                {
                    if ("preference".equalsIgnoreCase(element))
                    {
                        // The type child picks the parse: type "integer" with value "42" calls the
                        // sink with the int 42, and type "bool" with value "TRUE" gives true,
                        // because Boolean.parseBoolean ignores case and maps any other text to
                        // false.
                        if ("string".equalsIgnoreCase(currentType))
                        {
                            sink.onPreferenceImported(currentKey, currentValue);
                        }
                        else if ("bool".equalsIgnoreCase(currentType))
                        {
                            sink.onPreferenceImported(currentKey, Boolean.parseBoolean(currentValue));
                        }
                        else if ("float".equalsIgnoreCase(currentType))
                        {
                            // The float, int and long parses throw on malformed or missing text,
                            // which leaves this callback before the fields below are cleared.
                            sink.onPreferenceImported(currentKey, Float.parseFloat(currentValue));
                        }
                        else if ("integer".equalsIgnoreCase(currentType))
                        {
                            sink.onPreferenceImported(currentKey, Integer.parseInt(currentValue));
                        }
                        else if ("long".equalsIgnoreCase(currentType))
                        {
                            sink.onPreferenceImported(currentKey, Long.parseLong(currentValue));
                        }
                        else 
                        {
                            // A missing or unrecognised type ends the callback with an exception
                            // instead of delivering the preference.
                            throw new RuntimeException("invalid type: " + currentType);
                        }
                        // Cleared so the next preference cannot inherit this one's key, value or
                        // type.
                        currentKey = null;
                        currentValue = null;
                        currentType = null;
                    }
                }
                break;
            }
            case 3:
            {
                // Direct children of feed; names such as title and link are told apart from the
                // same names inside an item by depth and parent.
                if ("feed".equalsIgnoreCase(parent))
                {
                    if ("title".equalsIgnoreCase(element))
                    {
                        currentFeed.title = text;
                    }
                    else if ("uri".equalsIgnoreCase(element))
                    {
                        currentFeed.uri = text;
                    }
                    else if ("icon".equalsIgnoreCase(element))
                    {
                        currentFeed.icon = text;
                    }
                    else if ("iconurl".equalsIgnoreCase(element))
                    {
                        currentFeed.iconUrl = text;
                    }
                    else if ("link".equalsIgnoreCase(element))
                    {
                        currentFeed.link = text;
                    }
                    else if ("pubdate".equalsIgnoreCase(element))
                    {
                        // Numeric children are parsed with the standard parse methods, so empty or
                        // non-numeric text throws NumberFormatException out of the callback.
                        currentFeed.pubDate = Long.parseLong(text);
                    }
                    else if ("categories".equalsIgnoreCase(element))
                    {
                        currentFeed.category = text;
                    }
                    else if ("author".equalsIgnoreCase(element))
                    {
                        currentFeed.author = text;
                    }
                    else if ("description".equalsIgnoreCase(element))
                    {
                        currentFeed.description = text;
                    }
                    else if ("updatedate".equalsIgnoreCase(element))
                    {
                        currentFeed.updateDate = Long.parseLong(text);
                    }
                    else if ("type".equalsIgnoreCase(element))
                    {
                        currentFeed.type = Integer.parseInt(text);
                    }
                    else if ("hashvalue".equalsIgnoreCase(element))
                    {
                        currentFeed.hashValue = text;
                    }
                    else if ("updatedalarm".equalsIgnoreCase(element))
                    {
                        currentFeed.updatedAlarm = Boolean.parseBoolean(text);
                    }
                    else if ("inactive".equalsIgnoreCase(element))
                    {
                        currentFeed.inactive = Boolean.parseBoolean(text);
                    }
                    else if ("onlycharging".equalsIgnoreCase(element))
                    {
                        currentFeed.onlyCharging = Boolean.parseBoolean(text);
                    }
                    else if ("onlywifi".equalsIgnoreCase(element))
                    {
                        currentFeed.onlyWifi = Boolean.parseBoolean(text);
                    }
                    else if ("rentitle".equalsIgnoreCase(element))
                    {
                        currentFeed.customTitle = text;
                    }
                    else if ("rating".equalsIgnoreCase(element))
                    {
                        currentFeed.rating = Float.parseFloat(text);
                    }
                    else if ("username".equalsIgnoreCase(element))
                    {
                        currentFeed.username = text;
                    }
                    else if ("password".equalsIgnoreCase(element))
                    {
                        // The stored text is passed through HttpUtils.decodeXorHex before it is
                        // assigned, unlike the other text fields, which are stored as read.
                        currentFeed.password = HttpUtils.decodeXorHex(text);
                    }
                    else if ("item".equalsIgnoreCase(element))
                    {
                        // An item closes after all its depth-4 children, so currentItem is
                        // complete here; it is then replaced so the next item starts empty.
                        currentItems.add(currentItem);
                        currentItem = new Episode();
                    }
                }
                else if ("setting".equalsIgnoreCase(parent))
                {
                    // Settings keep only a key and a value; a type child here is ignored.
                    if ("key".equalsIgnoreCase(element))
                    {
                        currentKey = text;
                    }
                    else if ("value".equalsIgnoreCase(element))
                    {
                        currentValue = text;
                    }
                }
                else if ("preference".equalsIgnoreCase(parent))
                {
                    if ("key".equalsIgnoreCase(element))
                    {
                        currentKey = text;
                    }
                    else if ("value".equalsIgnoreCase(element))
                    {
                        currentValue = text;
                    }
                    else if ("type".equalsIgnoreCase(element))
                    {
                        currentType = text;
                    }
                }
                break;
            }
            case 4:
            {
                if ("item".equalsIgnoreCase(parent))
                {
                    if ("title".equalsIgnoreCase(element))
                    {
                        currentItem.title = text;
                    }
                    else if ("mp3uri".equalsIgnoreCase(element))
                    {
                        currentItem.mediaUri = text;
                    }
                    else if ("mp3file".equalsIgnoreCase(element))
                    {
                        currentItem.mediaFile = text;
                    }
                    else if ("size".equalsIgnoreCase(element))
                    {
                        // Size, pubdate and downloadeddate are parsed as long, bookmark and
                        // duration as int.
                        currentItem.size = Long.parseLong(text);
                    }
                    else if ("link".equalsIgnoreCase(element))
                    {
                        currentItem.link = text;
                    }
                    else if ("pubdate".equalsIgnoreCase(element))
                    {
                        currentItem.pubDate = Long.parseLong(text);
                    }
                    else if ("categories".equalsIgnoreCase(element))
                    {
                        currentItem.categories = text;
                    }
                    else if ("author".equalsIgnoreCase(element))
                    {
                        currentItem.author = text;
                    }
                    else if ("comments".equalsIgnoreCase(element))
                    {
                        currentItem.comments = text;
                    }
                    else if ("description".equalsIgnoreCase(element))
                    {
                        currentItem.description = text;
                    }
                    else if ("pubdatestr".equalsIgnoreCase(element))
                    {
                        currentItem.pubDateText = text;
                    }
                    else if ("type".equalsIgnoreCase(element))
                    {
                        currentItem.mediaType = text;
                    }
                    else if ("bookmark".equalsIgnoreCase(element))
                    {
                        currentItem.bookmarkPosition = Integer.parseInt(text);
                    }
                    else if ("completed".equalsIgnoreCase(element))
                    {
                        currentItem.completed = Boolean.parseBoolean(text);
                    }
                    else if ("downloaded".equalsIgnoreCase(element))
                    {
                        currentItem.downloaded = Boolean.parseBoolean(text);
                    }
                    else if ("duration".equalsIgnoreCase(element))
                    {
                        currentItem.duration = Integer.parseInt(text);
                    }
                    else if ("downloadeddate".equalsIgnoreCase(element))
                    {
                        currentItem.downloadedDate = Long.parseLong(text);
                    }
                    else if ("partial".equalsIgnoreCase(element))
                    {
                        // The backup tag "partial" fills the partial field.
                        currentItem.partial = Boolean.parseBoolean(text);
                    }
                    else if ("source".equalsIgnoreCase(element))
                    {
                        // The backup tag "source" fills the source field.
                        currentItem.source = text;
                    }
                    else if ("tagid".equalsIgnoreCase(element))
                    {
                        currentItem.tagId = text;
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns true only when the parse finishes without an exception. Feeds and preferences passed
     * to the sink before a failure stay delivered, because delivery happens during the parse
     * rather than at its end.
     */
    public final boolean importBackup(Context context, File backupFile)
    {

        Logger.info(tag, "Importing backup...");
        
        // Declared outside the try so the finally block can close whatever was opened.
        InputStream is = null;
        try
        {
            
            is = new FileInputStream(backupFile);
            
            XmlFeedParser parser = new XmlFeedParser(this);
            
            // Returns once the whole file has been read, calling onElementEnd for each closing tag
            // along the way.
            parser.parse(is);
            
            return true;
        }
        catch (FileNotFoundException e)
        {
            Logger.debug(tag, e.getMessage());
            // Only a missing file is reported to the user; other failures are just logged.
            AppUtils.showLongToastText(context, "No backup found!");
        }
        catch (IOException e)
        {
            Logger.errorWithThrowable(tag, e.getMessage(), e);
        }
        catch (SAXException e)
        {
            Logger.errorWithThrowable(tag, e.getMessage(), e);
        }
        catch (Exception e)
        {
            // Catches any other exception that reaches here, which includes runtime errors from
            // the parsing callbacks if they propagate through the parser.
            Logger.errorWithThrowable(tag, e.getMessage(), e);
        }
        finally
        {
            // Runs on every path, including the early return of true.
            HttpUtils.closeQuietly(is);
        }

        return false;
    }
}
