/*
 * Tests that OpmlParser keeps only outlines with a non-empty feed URL, at any depth, and that
 * ExportFormatter's output parses back.
 */
package com.welnorex.feed.util;

import com.welnorex.podcast.FeedEntry;
import com.welnorex.podcast.util.ExportDocument;
import com.welnorex.podcast.util.ExportEntry;
import com.welnorex.podcast.util.ExportFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The OPML reader (OpmlParser) and writer (ExportFormatter). */
@RunWith(RobolectricTestRunner.class)
public class OpmlTest {

	static List<String> read(String opml) throws Exception {
		OpmlParser parser = new OpmlParser();
		parser.parse(opml);
		List<String> found = new ArrayList<String>();
		// Each entry becomes title|description|url. A missing description appears as null through
		// string concatenation.
		for (FeedEntry entry : (List<FeedEntry>) parser.getEntries()) {
			found.add(entry.title + "|" + entry.description + "|" + entry.url);
		}
		return found;
	}

	@Test
	public void readerTakesFeedOutlinesAtAnyDepthAndSkipsFolders() throws Exception {
		// title is preferred over text, and text is used when there is no title. The folder and
		// the outline with an empty xmlUrl give no entry.
		assertEquals(Arrays.asList("Title|About|http://a/1", "Text only|null|http://a/2"),
				read("<opml version=\"2.0\"><head><title>x</title></head><body><outline text=\"Folder\">"
						+ "<outline text=\"Text\" title=\"Title\" description=\"About\" type=\"rss\" xmlUrl=\"http://a/1\"/>"
						+ "<outline text=\"Empty\" xmlUrl=\"\"/></outline>"
						+ "<outline text=\"Text only\" xmlUrl=\"http://a/2\"/></body></opml>"));
	}

	@Test
	public void writerEscapesTitlesAndUrlsSoTheReaderGetsThemBack() throws Exception {
		ExportDocument document = new ExportDocument("Mine & \"yours\"");
		document.addEntry(new ExportEntry("Q&A <live> \"now\"", "http://a/feed?x=1&y=2"));
		document.addEntry(new ExportEntry("Plain", "http://a/plain.xml"));
		String opml = ExportFormatter.format(document);
		// Ampersands are escaped, but double quotes become single quotes, so the reader gets the
		// quotes back changed.
		assertTrue(opml.contains("<title>Mine &amp; 'yours'</title>"));
		assertEquals(Arrays.asList("Q&A <live> 'now'|null|http://a/feed?x=1&y=2", "Plain|null|http://a/plain.xml"), read(opml));
	}
}
