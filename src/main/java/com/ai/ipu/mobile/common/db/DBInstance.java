/*
 * Abstract SQLiteOpenHelper that remembers the database name it was opened with; subclasses must
 * supply onCreate and onUpgrade.
 */
package com.ai.ipu.mobile.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DBInstance extends SQLiteOpenHelper {
	private String dbName;

	public DBInstance(Context context, String dbName, int version) {
		super(context, dbName, null, version);
		this.dbName = dbName;
	}

	public DBInstance(Context context, String dbName) {
		// Defaults to schema version 1.
		this(context, dbName, 1);
	}

	/**
	 * @return 返回 dbName
	 */
	public String getDBName() {
		return dbName;
	}

}
