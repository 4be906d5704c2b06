/*
 * Receives what a backup import reads and writes it into the app. Feeds go to the feed store,
 * followed by a progress update on the UI thread. Preferences go to SharedPreferences according to
 * their value type, and settings go to the feed store. Store failures are logged, not thrown.
 */
package com.welnorex.android.acast.activities;

import android.content.SharedPreferences;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.ResultListener;
import com.welnorex.android.acast.db.AcastException;
import com.welnorex.feed.model.Feed;

import java.util.List;

final class PreferenceCallback implements ResultListener
{
	final BackupImportTask task;
    private SharedPreferences preferences;

	PreferenceCallback(BackupImportTask a, SharedPreferences p)
	{
		task = a; preferences = p;
	}

	@Override
	public final void onFeedImported(final Feed p, final List items)
	{
		try
		{
			task.outer.owner.activity.feedStore.addFeed(p, items);
			// The progress update is posted with runOnUiThread only after addFeed succeeds, so a
			// failed add shows no progress step.
			task.outer.owner.activity.runOnUiThread(new ProgressMessageUpdater(this));
		}
		catch (AcastException ex)
		{
			Logger.error(FeedAdd.TAG, ex.getMessage());
		}
	}

	@Override
	public final void onPreferenceImported(final String name, final Object value)
	{
    	SharedPreferences.Editor editor = preferences.edit();

	    // Each supported boxed type goes to its matching put method; for example, an Integer 5
	    // becomes putInt(name, 5). Null or any other type, such as Double, throws RuntimeException
	    // before commit, so that preference is not written.
	    if (value instanceof String)
	    {
	    	editor.putString(name, (String)value);
	    }
	    else if (value instanceof Boolean)
	    {
	        editor.putBoolean(name, ((Boolean)value).booleanValue());
	    }
	    else if (value instanceof Float)
	    {
	    	editor.putFloat(name, ((Float)value).floatValue());
	    }
	    else if (value instanceof Integer)
	    {
	    	editor.putInt(name, ((Integer)value).intValue());
	    }
	    else if (value instanceof Long)
	    {
	    	editor.putLong(name, ((Long)value).longValue());
	    }
	    else
	    {
	        throw new RuntimeException("invalid type=" + value);
	    }

	    // commit writes synchronously on the calling thread, once for each imported preference.
	    editor.commit();
	}

	@Override
	public final void onSettingImported(final String name, final String value)
	{
		try
		{
			task.outer.owner.activity.feedStore.setSetting(name, (Object)value);
		}
		catch (AcastException ex)
		{
			// A failed setting is logged and the method returns normally.
			Logger.error(FeedAdd.TAG, ex.getMessage());
		}
	}
}
