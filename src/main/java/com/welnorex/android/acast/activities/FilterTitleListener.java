/*
 * Receives a new playlist title and puts it on the long-pressed button. When the parent screen is
 * ready, it also stores the title with the playlist's item ids.
 */
package com.welnorex.android.acast.activities;

import java.util.ArrayList;
import java.util.List;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.MessageCallback;
import com.welnorex.podcast.HttpUtils;

final class FilterTitleListener implements MessageCallback
{
	private StorePlaylistLongClickListener owner;

	FilterTitleListener(final StorePlaylistLongClickListener r)
	{
		owner = r;
	}

	@Override
	public final void onMessage(final String message)
	{
		// Update button.

		owner.button.setText(message);

		// The setting is saved only when the database helper, main service and adapter items all
		// exist. Otherwise only the label changes and nothing is stored.
		if ((owner.parent.dbHelper != null) && (owner.parent.mainService != null) && (owner.parent.adapter.items != null))
		{
            List list = new ArrayList();

	        list.add(owner.titleId);
	        list.add(message);
	        list.add(owner.counterId);
	        // The items are turned into an id list and joined into one string, which is stored as
	        // the fourth value.
	        list.add(HttpUtils.joinWithComma(AcastUtils.toIdList(owner.parent.adapter.items)));

	        owner.parent.dbHelper.setSettings(list);
		}
	}
}
