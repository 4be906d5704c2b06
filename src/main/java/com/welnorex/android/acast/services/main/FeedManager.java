package com.welnorex.android.acast.services.main;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.android.acast.common.AppUtils;
import com.welnorex.android.acast.common.Worker;
import com.welnorex.feed.model.Feed;
import com.welnorex.podcast.util.ExportDocument;
import com.welnorex.podcast.util.ExportEntry;
import com.welnorex.podcast.util.ExportFormatter;
import com.welnorex.podcast.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

/**
 * This class manages the background feed management.
 *
 */
final class FeedManager
{
	/** The parent service */
	final UpdateNotifier	holder;

	/** Task queue */
	Worker					taskQueue;

	/**
	 * Task setup.
	 *
	 * @param notifier The parent service.
	 */
	FeedManager(UpdateNotifier notifier)
	{
		this.holder = notifier;
		// Every add, refresh and full update request goes through this one queue.
		this.taskQueue = new UpdateFeedsTask(this, UpdateNotifier.TAG);
	}

	/**
	 * Write all feeds to a file.
	 *
	 * @param title Title of the exported document
	 * @param file Target file
	 * @param showResult True to show the result to the user
	 */
	final void exportFeeds(String title, File file, boolean showResult)
	{
		// Any exception, including a failed cast or write, is logged and, with showResult, its
		// message is shown. Nothing is thrown to the caller.
		try
		{
			// getFeeds returns a raw List. The loop's cast assumes every element is a Feed, and a
			// mismatch ends up in the catch below.
			List feeds = holder.service.getDatabase().getFeeds(true);
			ExportDocument document = new ExportDocument(title);
			for (Feed feed : (List<Feed>) feeds)
			{
				document.addEntry(new ExportEntry(feed.title, feed.uri));
			}
			String data = ExportFormatter.format(document);
			HttpUtils.createParentDirectories(file);
			new FileOutputStream(file).write(data.getBytes());
			if (showResult)
			{
				AppUtils.showShortToastText(holder.service, "Export done");
			}
		}
		catch (Exception e)
		{
			Logger.errorWithThrowable(UpdateNotifier.TAG, e.getMessage(), e);
			if (showResult)
			{
				AppUtils.showShortToastText(holder.service, e.getMessage());
			}
		}
	}

	/**
	 * Report a failure while adding a feed.
	 *
	 * @param e The failure
	 * @param url Feed being added
	 * @param path Location that could not be found
	 */
	final void handleAddError(Throwable e, String url, String path)
	{
		// Takes a Throwable so errors such as OutOfMemoryError get a message too. Missing files
		// are reported by path, everything else by url.
		if (e instanceof FileNotFoundException)
		{
			Logger.errorWithThrowable(UpdateNotifier.TAG, e.getMessage(), e);
			holder.service.notifyFeedFailed(url, "File not found: " + path);
			AppUtils.showLongToastText(holder.service, "File not found: " + path);
		}
		else if (e instanceof OutOfMemoryError)
		{
			Logger.errorWithThrowable(UpdateNotifier.TAG, e.getMessage(), e);
			holder.service.notifyFeedFailed(url, "Out of memory");
			AppUtils.showLongToastText(holder.service, "Out of memory: " + url);
		}
		else
		{
			Logger.errorWithThrowable(UpdateNotifier.TAG, e.getMessage(), e);
			holder.service.notifyFeedFailed(url, e.getMessage());
			// A null url still reaches notifyFeedFailed, but the user sees a generic message.
			if (url != null)
			{
				AppUtils.showLongToastText(holder.service, "Could not add " + url + ". Error: " + e.getMessage());
			}
			else
			{
				AppUtils.showLongToastText(holder.service, "Could not add feed. Error: " + e.getMessage());
			}
		}
	}

	public final void terminate()
	{
		taskQueue.terminate();
	}

	/** Check a specific feed for new feed data.
	 *
	 * @param feedId
	 *            Feed id to update
	 */
	public final void refreshFeed(long feedId)
	{
		taskQueue.post(new FeedUpdateTask(this, feedId));
	}

	/**
	 * Add google reader feed.
	 *
	 * @param readerId Reader id
	 * @param token User token
	 */
	public final void addGoogleReaderFeed(String readerId, String token)
	{
		Feed feed = new Feed();
		feed.title = "GoogleReaderFeed";
		feed.uri = "http://www.google.com/reader/" + readerId;
		feed.type = 2;
		feed.username = readerId;
		feed.password = token;

		// The feed is inserted first and the new feed id is queued through refreshFeed. A throwing
		// insert queues nothing and is only logged.
		try
		{
			refreshFeed(holder.service.getDatabase().addFeed(feed, null));
		}
		catch (Throwable th)
		{
			Logger.errorWithThrowable(UpdateNotifier.TAG, th.getMessage(), th);
		}
	}

	/**
	 * Create pending feed add task.
	 *
	 * @param url Url to feed
	 * @param username Username
	 * @param password Password
	 */
	public final void addFeed(String url, String username, String password)
	{
		// Only queues the work, so the feed is not added yet when this returns.
		this.taskQueue.post(new AddFeedTask(this, url, username, password));
	}

	/**
	 * Create Feed/FeedItem pending items.
	 *
	 * @param items A list of Feed/FeedItem data.
	 */
	public final void addFeeds(List items)
	{
		this.taskQueue.post(new FeedAddTask(this, items));
	}

	/**
	 * Start a full update of all feeds.
	 *
	 * @param manual True for an update the user asked for
	 */
	public final void updateAll(boolean manual)
	{
		// The manual flag goes to the queue as message code 1 with a boxed Boolean.
		this.taskQueue.sendWithData(1, new Boolean(manual));
	}

	/**
	 * Add podcast from url.
	 *
	 * @param url URL to fetch
	 * @param username username
	 * @param password password
	 */
	public final void addPodcast(String url, String username, String password)
	{
		this.taskQueue.post(new AddUrlTask(this, url, username, password));
	}
}
