package com.welnorex.android.acast.activities;

import java.util.ArrayList;
import java.util.List;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.MessageCallback;
import com.welnorex.feed.util.StringUtils;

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

		// The button label always changes. The playlist is saved only when startup, service and
		// its items all exist, otherwise the new title is not stored.
		if ((owner.playList.startup != null) && (owner.playList.service != null) && (owner.playList.service.items != null))
		{
            List list = new ArrayList();

	        list.add(owner.name);
	        list.add(message);
	        list.add(owner.key);
	        // The item ids are joined with commas.
	        list.add(StringUtils.joinWithComma(AcastUtils.toIdList(owner.playList.service.items)));

	        owner.playList.startup.save(list);
		}
	}
}
