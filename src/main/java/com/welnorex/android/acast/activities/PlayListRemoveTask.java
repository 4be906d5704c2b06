/*
 * Runnable that deletes the files of completed playlist episodes and then removes those entries
 * from the playlist through MainService. It scans the parent's adapter items from the end,
 * collects the indices of completed episodes, and hands them over in one call. Any failure is
 * logged and goes no further.
 */
package com.welnorex.android.acast.activities;

import java.util.ArrayList;
import java.util.List;

import com.welnorex.android.acast.common.AcastUtils;
import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.services.main.MainService;
import com.welnorex.feed.model.Episode;

final class PlayListRemoveTask implements Runnable
{
	private ClearPlayListConfirmListener confirmListener;

	PlayListRemoveTask(final ClearPlayListConfirmListener c)
	{
		confirmListener = c;
	}
	
    @Override
	public final void run()
    {
    	try
    	{
	    	List indices = new ArrayList();

			// Walk backwards so the collected indices stay valid while removing.

			for (int i = (confirmListener.parent.adapter.items != null ? confirmListener.parent.adapter.items.size() : 0) - 1; i >= 0; i--)
			{
				Episode feed = confirmListener.parent.adapter.items.get(i);

				if (feed != null)
				{
					// deleteItemFile runs before the index is recorded. Null entries and
					// unfinished episodes are skipped.
					if (feed.completed == true)
					{
						AcastUtils.deleteItemFile(confirmListener.parent.dbHelper, feed);
						indices.add(Integer.valueOf(i));
					}
				}
			}
			
			MainService.removePlaylistItems(confirmListener.parent, indices);
    	}
    	catch (Throwable t)
    	{
    		// Throwable is caught, so nothing thrown here, errors included, escapes run. The
    		// logged message is null when the throwable has none.
    		Logger.errorWithThrowable(FeedItemPlayList.TAG, t.getMessage(), t);
    	}
    }
}
