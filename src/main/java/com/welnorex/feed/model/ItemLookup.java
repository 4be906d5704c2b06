/*
 * Finds the DownloadItem that belongs to an episode by matching ids.
 */
package com.welnorex.feed.model;

import java.util.Iterator;
import java.util.List;

public final class ItemLookup {

    /**
     * Walks the list until an element's id equals episode.episodeId and returns that element. A
     * null list, or running out of elements, gives null.
     */
    public static DownloadItem findItemById(Episode episode, List list) {
        DownloadItem downloadItem = null;
        if(list != null) {
        	Iterator iterator = list.iterator();
            do {
            	if(iterator.hasNext()) {
            		downloadItem = (DownloadItem)iterator.next();
            	} else {
            		downloadItem = null;
                    break;
            	}
            } while(downloadItem.id != episode.episodeId);
        }
        return downloadItem;
    }

}
