/*
 * Callback that receives a parsed feed once the parser has filled in its fields.
 */
package com.welnorex.android.acast.common.feed;

import com.welnorex.feed.model.Feed;

public interface FeedListener {

	void onFeedParsed(Feed feed);

}
