/*
 * Builds the whole document in one StringBuilder: the XML declaration, a head with the escaped
 * document title, one self-closing outline per entry in list order, then the closing tags. A
 * document with no entries gives an empty body.
 */
package com.welnorex.podcast.util;

import com.welnorex.podcast.HttpUtils;

/**
 * Writes an ExportDocument as OPML 1.1, one rss outline per entry.
 */
public final class ExportFormatter {

    private ExportFormatter() {
    }

    public static String format(ExportDocument document) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<opml version=\"1.1\">\n<head>\n<title>").append(HttpUtils.escapeXml(document.title))
                .append("</title>\n</head>\n<body>\n");
        for (ExportEntry entry : document.entries) {
            // The entry title fills both text and title, the attributes OpmlParser reads for a
            // name, and xmlUrl is the attribute it needs in order to keep an outline.
            sb.append("<outline type=\"rss\" text=\"").append(HttpUtils.escapeXml(entry.title))
                    .append("\" title=\"").append(HttpUtils.escapeXml(entry.title))
                    .append("\" xmlUrl=\"").append(HttpUtils.escapeXml(entry.url)).append("\"/>\n");
        }
        sb.append("</body>\n</opml>\n");
        return sb.toString();
    }
}
