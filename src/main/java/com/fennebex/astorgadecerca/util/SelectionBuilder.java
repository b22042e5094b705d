package com.fennebex.astorgadecerca.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the table, WHERE clause and arguments of one SQLite query or delete. Each where() is
 * ANDed to the previous ones and its values go to SQLite as bound arguments.
 */
public class SelectionBuilder {
	private String mTable = null;
	private final HashMap<String, String> mProjectionMap = new HashMap<>();
	private final StringBuilder mSelection = new StringBuilder();
	private final ArrayList<String> mSelectionArgs = new ArrayList<>();

	/**
	 * The table may also be a join, e.g. "fichas INNER JOIN fichas_fichas ON ...".
	 */
	public SelectionBuilder table(String table) {
		mTable = table;
		return this;
	}

	/**
	 * A null or empty selection adds nothing, so a caller's missing selection can be passed on.
	 */
	public SelectionBuilder where(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			return this;
		}
		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
		mSelection.append("(").append(selection).append(")");
		if (selectionArgs != null) {
			for (String arg : selectionArgs) {
				mSelectionArgs.add(arg);
			}
		}
		return this;
	}

	/**
	 * A requested column fromColumn is read as "toClause AS fromColumn".
	 */
	public SelectionBuilder map(String fromColumn, String toClause) {
		mProjectionMap.put(fromColumn, toClause + " AS " + fromColumn);
		return this;
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		if (columns != null) {
			columns = columns.clone();
			for (int i = 0; i < columns.length; i++) {
				String mapped = mProjectionMap.get(columns[i]);
				if (mapped != null) {
					columns[i] = mapped;
				}
			}
		}
		return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
	}

	public int delete(SQLiteDatabase db) {
		return db.delete(mTable, getSelection(), getSelectionArgs());
	}

	private String getSelection() {
		return mSelection.toString();
	}

	private String[] getSelectionArgs() {
		return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
	}
}
