/*
 * Keeps shared key and value strings in a SQLite table and serves them through the ContentProvider
 * calls. onCreate builds the helper that every other method uses, so it must run first; the
 * database file and table are made on the helper's first open. query, update and delete pass the
 * caller's selection straight to the table, and insert replaces any row with the same key.
 */
package com.solsatra.olplatform;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own provider of the values that OLPDataSharing shares, at
 * content://<package>.KeyProvider/key/: rows of key and value, read and written by this app and
 * by the maker's other installed apps.
 */
public class KeyProvider extends ContentProvider
{
	private static final String TABLE = "keys";

	private SQLiteOpenHelper m_helper = null;

	@Override
	public boolean onCreate()
	{
		// Version 1 with an empty onUpgrade keeps the schema created below.
		m_helper = new SQLiteOpenHelper(getContext(), "olp_keys.db", null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				// key as primary key is what lets CONFLICT_REPLACE in insert overwrite: inserting
				// "player_name" twice leaves one row holding the second value.
				db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// The uri is not used to pick rows; every uri reaches the same table.
		return m_helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		m_helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// The returned uri ends with the inserted key, for example ".../key/player_name".
		return Uri.withAppendedPath(uri, values.getAsString("key"));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return m_helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return m_helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		// No MIME type is reported for any uri.
		return null;
	}
}
