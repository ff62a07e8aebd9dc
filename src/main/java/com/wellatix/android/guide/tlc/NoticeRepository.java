/*
 * Stores one notice text per travel item in a single-table SQLite database, keyed by the item's
 * first code. Reads, writes and deletes each get the database from the helper, catch and log any
 * exception, and report failure as null or false instead of throwing. An item that is null or has
 * no code is turned away before any database access.
 */
package com.wellatix.android.guide.tlc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Repository for the user's notices, one text per item. Items are matched by code ignoring case,
 * as in the watchlist; items without a code have no notice.
 */
public class NoticeRepository extends SQLiteOpenHelper {

	private static final String DB_NAME = "notice.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "notice";
	private static final String COL_CODE = "code";
	private static final String COL_TEXT = "text";

	public NoticeRepository(Context pContext) {
		super(pContext, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase pDb) {
		// COLLATE NOCASE on the primary key makes both the uniqueness check and every "code = ?"
		// lookup case-insensitive, so "ABC" and "abc" share one row.
		pDb.execSQL("CREATE TABLE " + TABLE + " (" + COL_CODE + " TEXT PRIMARY KEY COLLATE NOCASE, " + COL_TEXT
				+ " TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase pDb, int pOldVersion, int pNewVersion) {
		// An upgrade discards every stored notice: the table is dropped and created again empty.
		pDb.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(pDb);
	}

	/**
	 * Returns the item's notice, or null when it has none.
	 */
	public String getNoticeStringByTravelItem(TravelItem pTravelItem) {
		// getCode returns only the first of the item's codes, so an item with a null or empty
		// codes array stops here.
		if (pTravelItem == null || pTravelItem.getCode() == null) {
			return null;
		}
		Cursor aCursor = null;
		try {
			aCursor = getReadableDatabase().query(TABLE, new String[] { COL_TEXT }, COL_CODE + " = ?",
					new String[] { pTravelItem.getCode() }, null, null, null);
			// The code is the primary key, so at most one row matches; no row means no notice.
			return aCursor.moveToFirst() ? aCursor.getString(0) : null;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to read notice", ex);
			// A read failure returns the same null as an item without a notice, so callers cannot
			// tell the two apart.
			return null;
		} finally {
			// The cursor stays null when query itself throws.
			if (aCursor != null) {
				aCursor.close();
			}
		}
	}

	/**
	 * Stores the text as the item's notice, replacing an earlier one.
	 */
	public boolean updateNoticeItem(TravelItem pTravelItem, String pNotice) {
		// A null text is refused before the write because the text column is NOT NULL.
		if (pTravelItem == null || pTravelItem.getCode() == null || pNotice == null) {
			return false;
		}
		ContentValues aValues = new ContentValues();
		aValues.put(COL_CODE, pTravelItem.getCode());
		aValues.put(COL_TEXT, pNotice);
		try {
			// CONFLICT_REPLACE removes a row whose code matches case-insensitively before
			// inserting, so one call both creates and updates; -1 signals a failed insert.
			return getWritableDatabase().insertWithOnConflict(TABLE, null, aValues,
					SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to write notice", ex);
			return false;
		}
	}

	public boolean removeNoticeItem(TravelItem pTravelItem) {
		if (pTravelItem == null || pTravelItem.getCode() == null) {
			return false;
		}
		try {
			// True only when a row was actually deleted, so false covers both an item without a
			// notice and a failed delete.
			return getWritableDatabase().delete(TABLE, COL_CODE + " = ?", new String[] { pTravelItem.getCode() }) > 0;
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to delete notice", ex);
			return false;
		}
	}
}
