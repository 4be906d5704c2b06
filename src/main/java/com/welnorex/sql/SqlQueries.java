/*
 * Builds SQL WHERE clause strings over the feed_id, source, _id, completed, downloaded and mp3file
 * columns. Numbers are appended directly, and string values are passed through HttpUtils.escapeSql
 * or quoteSql. Where an input list or array is null or empty, the result is "null is not null",
 * which matches no row, so callers always get a valid selection.
 */
package com.welnorex.sql;

import com.welnorex.podcast.HttpUtils;
import com.welnorex.feed.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlQueries
{
	private static final String SQL_IS_NOT_NULL = " is not null";
	private static final String ISNULL = " is null";

	/**
	 * The result is "mp3file is not null" when present is true and "mp3file is null" otherwise.
	 */
	private static String mp3FileCondition(boolean present)
	{
		return HttpUtils.concat("mp3file", (present ? SQL_IS_NOT_NULL : ISNULL));
	}

	/**
	 * Pairs with an empty second value are collected into one "feed_id in (...)" list. The others
	 * are grouped by feed id into "(feed_id = X AND source in ('a','b'))" terms joined by OR. For
	 * [(1,null),(2,"a"),(2,"b"),(3,null)] the result is "feed_id in (1,3)  OR (feed_id = 2 AND
	 * source in ('a','b'))". Groups follow HashMap order, and a repeated source is listed twice.
	 */
	public static String selectionForItems(List<? extends Pair> ids)
	{
		final String selection;
		if (ids == null || ids.size() == 0)
		{
			// there is nothing to select
			selection = "null is not null";
		}
		else
		{
			final Map<Long, List<String>> idsMap = new HashMap<Long, List<String>>();
			final StringBuilder sb = new StringBuilder();
			final int size = ids.size();
			boolean sqlInFeedId = false;
			for (int i = 0; i < size; ++i)
			{
				Pair<Long, String> val = ids.get(i);
				if (HttpUtils.isNullOrEmpty(val.second))
				{
					if (!sqlInFeedId)
					{
						sqlInFeedId = true;
						sb.append("feed_id").append(" in (");
					}
					else
						sb.append(",");
					sb.append(val.first); // long value only
				}
				else
				{
					List<String> idList = idsMap.get(val.first);
					if (idList == null)
					{
						idList = new ArrayList<String>();
						idsMap.put(val.first, idList);
					}
					idList.add(val.second);
				}
			}
			if (sqlInFeedId)
				sb.append(") ");
			// When there is no id list, the first grouped term must not get a leading " OR ".
			boolean first = !sqlInFeedId;
			for (Map.Entry<Long, List<String>> entry : idsMap.entrySet())
			{
				if (first)
					first = false;
				else
					sb.append(" OR ");

				final Long feedId = entry.getKey();
				sb.append("(").append("feed_id").append(" = ").append(feedId).append(" AND ");
				sb.append("source").append(" in (");
				final List<String> idList = entry.getValue();
				final int sizeInner = idList.size();
				for (int i = 0; i < sizeInner; ++i)
				{
					if (i > 0)
						sb.append(",");
					String val = idList.get(i);
					// Each source is escaped and wrapped in single quotes.
					sb.append("'").append(HttpUtils.escapeSql(val)).append("'");
				}
				sb.append("))");
			}
			selection = sb.toString();
		}
		return selection;
	}

	/**
	 * The result is "completed=0" plus the null or not-null mp3file test chosen by
	 * checkNonNullMp3.
	 */
	public static String notCompletedSelection(boolean checkNonNullMp3)
	{
		return HttpUtils.concat("completed", "=", 0,
				" AND ", mp3FileCondition(checkNonNullMp3));
	}

	/**
	 * For [4, 7] the result is "_id in (4,7)".
	 */
	public static String idsSelection(Long[] ids)
	{
		final String selection;
		if (ids == null || ids.length == 0)
		{
			// there is nothing to select
			selection = "null is not null";
		}
		else
		{
			final StringBuilder sb = new StringBuilder();
			sb.append("_id").append(" in (");
			for (int i = 0; i < ids.length; ++i)
			{
				if (i > 0)
					sb.append(",");
				sb.append(ids[i]);
			}
			sb.append(")");
			selection = sb.toString();
		}
		return selection;
	}

	/**
	 * The parentheses keep the OR together when the clause is combined with AND.
	 */
	public static String completedOrDownloaded()
	{
		return HttpUtils.concat("(", "completed", "=", 0,
				" OR ", "downloaded", "=", 1, ")");
	}

	public static String idSelection(long id)
	{
		return HttpUtils.concat("_id", "=", id);
	}
	
	public static String downloadedSelection()
	{
		return HttpUtils.concat("downloaded", "=", 1);
	}
	
	public static String feedIdSelection(long feedId)
	{
		return HttpUtils.concat("feed_id", "=", feedId);
	}
	
	public static String completedAndDownloaded()
	{
		return HttpUtils.concat("completed", "=", 1, " AND ",
				"downloaded", "=", 1);
	}
	
	public static String feedIdAndMp3Present(long feedId)
	{
		return HttpUtils.concat("feed_id", "=", feedId, " AND ", mp3FileCondition(true));
	}
	
	/**
	 * This produces the same text as feedAndSourceClause, because feedIdSelection builds the same
	 * "feed_id=" prefix.
	 */
	public static String feedAndSource(long feedId, String source)
	{
		return HttpUtils.concat("feed_id", "=", feedId, " AND ",
				"source", "=", HttpUtils.quoteSql(source));
	}
	
	public static String feedAndSourceClause(long feedId, String source)
	{
		return HttpUtils.concat(feedIdSelection(feedId), " AND ",
				"source", "=", HttpUtils.quoteSql(source));
	}
	
	/**
	 * The lowercase "and" is equivalent, because SQL keywords are case-insensitive.
	 */
	public static String feedAndSourceAndMp3(long feedId, String source)
	{
		return HttpUtils.concat(feedIdSelection(feedId), " and ",
				"source", "=", HttpUtils.quoteSql(source),
				" AND ", mp3FileCondition(true));
	}
}
