/*
 * Gives the app an SQLite database whose whole content comes from an asset file named DB_NAME.
 * createDataBase copies that asset byte for byte into the app's database path, and openDataBase
 * then opens the copy through the helper. onCreate and onUpgrade are empty, so the helper never
 * builds or changes tables itself, and createDataBase has to run before openDataBase.
 */
package com.quatanix.love10sms;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the tips database that ships in the assets, copying it to the app's database path first.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

	private static final String DB_NAME = "font";
	private final Context context;

	public DataBaseHandler(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	/**
	 * Copies the shipped database to the database path unless it is there already.
	 */
	public void createDataBase() throws IOException {
		File dbFile = context.getDatabasePath(DB_NAME);
		// An existing file is kept as it is, so rows written after the first copy survive later
		// starts.
		if (dbFile.exists()) {
			return;
		}
		// On a fresh install the databases directory may not exist yet, and FileOutputStream fails
		// without it.
		dbFile.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) > 0) {
			out.write(buffer, 0, length);
		}
		out.close();
		in.close();
	}

	public void openDataBase() throws SQLException {
		getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
