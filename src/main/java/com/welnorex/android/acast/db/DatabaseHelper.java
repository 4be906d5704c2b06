/*
 * Opens the "acast" SQLite database at schema version 70, and sends both a fresh create and an
 * upgrade through one cumulative routine. Each "oldVersion < N" block applies the schema change
 * for version N, so blocks run in ascending order. An upgrade runs only the blocks newer than the
 * stored version, and a create starts from 0 and runs them all. Most column additions go through
 * FeedStore.execIgnoringDuplicateColumn; table rebuilds and drops use db.execSQL directly.
 */
package com.welnorex.android.acast.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnorex.android.acast.common.Logger;
import com.welnorex.podcast.HttpUtils;

import java.util.Map;

/** Creates and upgrades the database. */
final class DatabaseHelper extends SQLiteOpenHelper
{
	DatabaseHelper(Context context)
	{
		// The version 70 here must match the 70 in onCreate and the last block in upgradeDatabase;
		// raising it needs a new block there too.
		super(context, "acast", null, 70);
	}

	/**
	 * newVersion is used only in the log message; which steps run depends only on oldVersion.
	 */
	private static void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Below 41 every table is dropped and the base tables are recreated, so all old data is
		// lost; a fresh database passes through here too.
		if (oldVersion < 41)
		{
			Logger.warn(FeedStore.TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS feed");
			db.execSQL("DROP TABLE IF EXISTS feeditem");
			db.execSQL("DROP TABLE IF EXISTS feedext");
			db.execSQL("DROP TABLE IF EXISTS radio");
			db.execSQL("DROP TABLE IF EXISTS setting");
			db.execSQL("create table feed (_id integer primary key autoincrement, "
					+ "title text not null unique, uri text not null, "
					+ "icon text, link text, pubdate integer, category text, author text, description text);");
			db.execSQL("create table feeditem (_id integer primary key autoincrement, "
					+ "feed_id integer not null, title text not null, mp3uri text, mp3file text, "
					+ "size long not null, bookmark integer, completed boolean, downloaded boolean, "
					+ "link text, pubdate integer, category text, author text, comments text, description text);");
			db.execSQL("create table setting (key text primary key, value text);");
		}
		if (oldVersion < 42)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feeditem add pubdatestr text;");
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feeditem add duration integer;");
		}
		if (oldVersion < 43)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed add updatedate integer;");
		}
		if (oldVersion < 46)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feeditem add downloadeddate integer;");
		}
		if (oldVersion < 47)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed add type integer;");
		}
		if (oldVersion < 48)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed add hashvalue text;");
		}
		if (oldVersion < 49)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed add updatedalarm short;");
		}
		if (oldVersion < 50)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed add rentitle text;");
		}
		if (oldVersion < 51)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feeditem add type text;");
		}
		if (oldVersion < 52)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feeditem add partial short;");
		}
		if (oldVersion < 54)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed add rating float;");
		}
		if (oldVersion < 55)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed add username text;");
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed add password text;");
		}
		if (oldVersion < 56)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feeditem add source text;");
		}
		if (oldVersion < 57)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feeditem add tagid text;");
		}
		if (oldVersion < 58)
		{
			// Reads every stored feed password and writes it back in the form produced by
			// HttpUtils.encodeXorHex. This step must precede the version 59 copy, so that feed2
			// receives the rewritten values.
			for (Map.Entry<Long, String> passwordEntry : FeedStore.loadFeedPasswords(db).entrySet())
			{
				final String passwordEnc = HttpUtils.encodeXorHex(passwordEntry.getValue());
				FeedStore.updateFeedColumn(db, passwordEntry.getKey(),
						"password", passwordEnc);
			}
		}
		if (oldVersion < 59)
		{
			// Builds "update feed set uri=uri || username where type = 2", appending the username
			// to the uri of type 2 feeds before the copy below.
			final String appendUsernameSql = HttpUtils.concat("update ", "feed", " set ", 
					"uri", "=", "uri", " || ", "username", " where type = ",
					2);
			db.execSQL(appendUsernameSql);

			// create a new table and copy old data to a new table
			db.execSQL("DROP TABLE IF EXISTS feed2");
			// feed2 moves the unique constraint from title to uri. Its 17 columns follow the same
			// order as the old feed table: the 9 original columns, then updatedate, type,
			// hashvalue, updatedalarm, rentitle, rating, username and password as the blocks from
			// 43 to 55 add them. That order is what makes SELECT * line up.
			db.execSQL("create table feed2 (_id integer primary key autoincrement, "
					+ "title text not null, uri text not null unique, icon text, link text, "
					+ "pubdate integer, category text, author text, description text, "
					+ "updatedate integer, type integer, hashvalue text, updatedalarm short, "
					+ "rentitle text, rating float, username text, password text);");
			// "or ignore" skips rows that would break the unique uri, so feeds sharing a uri keep
			// only the first row copied.
			db.execSQL("insert or ignore into feed2 SELECT * FROM feed");
			// From here on, feed data lives in feed2, and later blocks alter feed2 rather than
			// feed.
			db.execSQL("DROP TABLE IF EXISTS feed");
		}
		if (oldVersion < 60)
		{
			db.execSQL("DROP TABLE IF EXISTS feedext");
		}
		if (oldVersion < 64)
		{
			// drop views
			db.execSQL(HttpUtils.concat("DROP VIEW IF EXISTS ",
					"view_feeditem_ext"));
			// alter new table
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed2 add diskusage integer;");
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed2 add lasttitle text;");
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed2 add pubdatestr text;");
		}
		if (oldVersion < 67)
		{
			db.execSQL("DROP TABLE IF EXISTS googlereaderfeed");
			// The table is recreated from empty, and source must be unique across all rows.
			db.execSQL("create table googlereaderfeed (_id integer primary key autoincrement, "
					+ "feed_id integer not null, source text not null unique, feedurl text, "
					+ "title text, link text, labels text, iconpath text, lasttitle text, "
					+ "lastdate integer, updatealarm boolean, rentitle text, diskusage integer);");
		}
		if (oldVersion < 68)
		{
			// The inactive flag, and the onlywifi and onlycharging flags at version 70, are added
			// to both feed tables so they keep the same per-feed settings.
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed2 add inactive boolean;");
			FeedStore.execIgnoringDuplicateColumn(db, "alter table googlereaderfeed add inactive boolean;");
		}
		if (oldVersion < 70)
		{
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed2 add onlywifi boolean;");
			FeedStore.execIgnoringDuplicateColumn(db, "alter table feed2 add onlycharging boolean;");
			FeedStore.execIgnoringDuplicateColumn(db, "alter table googlereaderfeed add onlywifi boolean;");
			FeedStore.execIgnoringDuplicateColumn(db, "alter table googlereaderfeed add onlycharging boolean;");
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// Starting from 0 runs every block; the early DROP ... IF EXISTS statements have nothing
		// to remove on a new database.
		upgradeDatabase(db, 0, 70);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		upgradeDatabase(db, oldVersion, newVersion);
	}
}
