/*
 * Mutable container whose title is fixed at construction, while entries grows through addEntry in
 * call order, the order ExportFormatter writes them.
 */
package com.welnorex.podcast.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of feeds to be written as OPML by ExportFormatter.
 */
public final class ExportDocument {
    public final String title;
    public final List<ExportEntry> entries = new ArrayList<ExportEntry>();

    public ExportDocument(String title) {
        this.title = title;
    }

    public final void addEntry(ExportEntry entry) {
        entries.add(entry);
    }
}
