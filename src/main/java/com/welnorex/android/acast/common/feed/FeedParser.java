/*
 * Parses an RSS, RDF or Atom XML feed into a feed plus its episodes. parseUrl opens the HTTP
 * stream and passes it to parseStream, which runs the XML parser with this object as element
 * listener while the bytes pass through a digest stream. The root element picks a format-specific
 * handler that then receives every element event. buildFeed must afterwards be called on the same
 * instance to take the result from that handler, fill feed defaults and patch episode authors and
 * enclosures.
 */
package com.welnorex.android.acast.common.feed;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.cache.IconCache;
import com.welnorex.android.acast.feedlist.StoragePaths;
import com.welnorex.feed.model.Episode;
import com.welnorex.feed.model.Feed;
import com.welnorex.feed.model.FeedSummary;
import com.welnorex.podcast.DigestInputStream;
import com.welnorex.podcast.HttpUtils;
import com.welnorex.podcast.XmlElementListener;
import com.welnorex.podcast.XmlFeedParser;
import com.welnorex.feed.rss.AtomParser;
import com.welnorex.feed.rss.FeedEnclosures;
import com.welnorex.feed.rss.RssHandler;
import com.welnorex.feed.rss.RssParser;
import com.welnorex.feed.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FeedParser implements XmlElementListener {

	private static final String TAG = FeedParser.class.getSimpleName();
	private StoragePaths storagePaths;
	/**
	 * hash is set by parseStream after parsing and copied to the feed only when non-empty;
	 * feedIdentifier only labels log messages.
	 */
	private String feedIdentifier, hash;
	/**
	 * Chosen by the root element in onElementStart and kept across parses of the same instance, so
	 * a later stream with an unrecognized root keeps the earlier handler.
	 */
	private XmlElementListener parser;

	public FeedParser(StoragePaths storagePaths) {
		this.storagePaths = storagePaths;
	}

	/**
	 * Returns the handler's pair of feed and episode list, or null when no handler was chosen. The
	 * listener runs before the episode loop, so it sees feed.pubDate as read from the feed, not
	 * the first episode's date.
	 */
	public final Pair buildFeed(int maxNumber, int feedType, String feedUrl,
			boolean forceIconDownload, FeedListener listener) {
		Pair contents = null;
		if (this.parser == null) {
			Logger.error(TAG, "parser is null unsupported! feedIdentifier="
					+ this.feedIdentifier);
		} else {
			if (this.parser instanceof AtomParser) {
				contents = ((AtomParser) this.parser).build(maxNumber);
			} else {
				if (this.parser instanceof RssHandler) {
					contents = ((RssHandler) this.parser).build(maxNumber);
				} else {
					if (!(this.parser instanceof RssParser)) {
						throw new RuntimeException(
								"No valid parser! feedIdentifier="
										+ this.feedIdentifier);
					}
					contents = ((RssParser) this.parser).build(maxNumber);
				}
			}
			Feed feed = (Feed) contents.first;
			if (feed == null) {
				Logger.error(TAG, "Feed is null! feedIdentifier="
						+ this.feedIdentifier);
			} else {
				// A feed without a title takes its URL, and episodes left without an author later
				// inherit this value.
				if (HttpUtils.isNullOrEmpty(feed.title)) {
					feed.title = feedUrl;
				}
				if (!HttpUtils.isNullOrEmpty(hash)) {
					feed.hashValue = hash;
				}
				feed.type = feedType;
				feed.uri = feedUrl;
				if (listener != null) {
					listener.onFeedParsed(feed);
				}
				if(AcastUtils.downloadFeedIcon(feed, forceIconDownload, storagePaths)){
					IconCache.INSTANCE.invalidate(feed);
				}
				List<Episode> episodes = (List) contents.second;
				int numMediaFiles = episodes.size();
				int commonSources = 1;
				String refSource = null;
				for (int i = 0; i < numMediaFiles; i++) {
					Episode item = episodes.get(i);
					// A summary keyed by the episode source supplies the author. Failing that, the
					// feed title is used. Entries without a source keep their own author.
					if (feed.summaries != null && item.source != null) {
						FeedSummary feedSummary = (FeedSummary) feed.summaries
								.get(item.source);
						if (feedSummary != null) {
							item.author = feedSummary.title;
						}
					}
					if (HttpUtils.isNullOrEmpty(item.author)) {
						item.author = feed.title;
					}
					if (feed.pubDate == 0) {
						feed.pubDate = item.pubDate;
					}
					// Track whether all episodes share the same media file
					if (commonSources != 0 && item.mediaFile != null) {
						// Example: media files a, a, a keep commonSources at 1; a, b sets it to 0
						// at the second episode and later items are no longer compared. Episodes
						// with a null media file are skipped, so a feed where all are null also
						// counts as shared.
						commonSources = item.mediaFile.equals(refSource)
								|| refSource == null ? 1 : 0;
						refSource = item.mediaFile;
					}
				}

				// Only when two or more episodes share one media file is each enclosure refilled
				// from the episode's own media URI.
				if (numMediaFiles > 1 && commonSources != 0) {
					for (int i = 0; i < numMediaFiles; i++) {
						Episode item = episodes.get(i);
						FeedEnclosures.fillEnclosure(item.mediaUri, feed, item,
								true, storagePaths.getRoot());
					}
				}
			}
		}
		return contents;
	}

	@Override
	public final void onElementEnd(int depth, String name, String value,
			String tag, String msg) {
		if (this.parser != null) {
			this.parser.onElementEnd(depth, name, value, tag, msg);
		} else {
			Logger.error(TAG, "parser is null! parent=" + name + " name="
					+ value + " chars=" + tag + " uri=" + msg
					+ " feedIdentifier=" + this.feedIdentifier);
		}
	}

	@Override
	public final void onElementStart(int depth, String name,
			Attributes attributes) {
		// Only the root element, at depth 0, selects the handler, by case-insensitive name: feed
		// gives AtomParser, rss gives RssHandler and rdf gives RssParser.
		if (depth == 0) {
			if ("feed".equalsIgnoreCase(name)) {
				this.parser = new AtomParser(storagePaths.getRoot());
			} else {
				if ("rss".equalsIgnoreCase(name)) {
					this.parser = new RssHandler(storagePaths.getRoot());
				} else {
					if ("rdf".equalsIgnoreCase(name)) {
						this.parser = new RssParser(storagePaths.getRoot());
					}
				}
			}
		}
		if (this.parser != null) {
			this.parser.onElementStart(depth, name, attributes);
		} else {
			Logger.error(TAG, "parser is null! name=" + name + " level="
					+ depth + " feedIdentifier=" + this.feedIdentifier);
		}
	}

	public final void parseStream(InputStream inStream, String feedIdentifier)
			throws IOException, ParserConfigurationException, SAXException {
		Logger.debug(TAG, "Parsing stream: "+ feedIdentifier);
		DigestInputStream dis = new DigestInputStream(inStream);
		this.feedIdentifier = feedIdentifier;
		new XmlFeedParser(this).parse(dis);
		// Read after parse returns, once the whole document has passed through the digest stream.
		hash = dis.getHash();
	}

	public final void parseUrl(String url, String username, String password)
			throws IOException, ParserConfigurationException, SAXException {
		// The finally block closes the stream whether parsing succeeds or throws.
		InputStream inStr = HttpUtils.openStream(url, username, password, null,
				0L, null);
		try {
			parseStream(inStr, url);
		} finally {
			HttpUtils.closeQuietly(inStr);
		}
	}

}
