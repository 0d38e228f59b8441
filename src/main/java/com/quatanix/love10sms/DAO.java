/*
 * Wraps the bundled SQLite tips database. The constructor has DataBaseHandler create and open it.
 * open() stores the handle in the database field, and the other methods run queries on tips_table
 * and settings through that field. Read methods return cursors already positioned, which the
 * caller then owns. Write methods insert, update or delete rows by _id, and insertTip takes its
 * new id from lastId.
 */
package com.quatanix.love10sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

public class DAO {

	/**
	 * Set only by open(). Every method except updateSetting and getSettings, which call open()
	 * themselves, needs open() to have run first.
	 */
	private SQLiteDatabase database;
	private DataBaseHandler dbHandler;
	static final String TIP_ID ="_id";
	static final String TIP_CONTENT ="tip_content";
	static final String TIP_FAVORITE ="tip_favorites";
	private static final String TABLE_TIPS ="tips_table";
	private static final String TABLE_SETTINGS ="settings";

	public DAO(Context context) {
	
		dbHandler = new DataBaseHandler(context);
		
		try {
			dbHandler.createDataBase();
		} catch (IOException e) {
			// A failure to create the database ends construction with an unchecked Error, so
			// callers need no try block.
			throw new Error("Unable to create database");
		}
		
    	try {
			dbHandler.openDataBase();
		}catch(SQLException sqle){
			throw sqle;
		}
    	Log.e("path2",context.getDatabasePath("font").toString());
	}

	public Cursor getTips(String start) {
		System.out.println("in getTips, start: "+start);
		String selectQuery = "SELECT * FROM tips_table";
		Cursor c = database.rawQuery(selectQuery, null);
		// Puts the cursor at row index start; for example, "3" puts it on the fourth row. A
		// non-numeric start throws NumberFormatException, and an index past the end leaves the
		// cursor after the last row.
		c.moveToPosition(Integer.parseInt(start));
		return c;
	}
	
	public Cursor getSearchResult(String text) {
		String selectQuery = "SELECT * FROM tips_table WHERE tip_content LIKE ?";
		// The text is bound as an argument and wrapped in %, so "rose" matches any tip containing
		// it. A % or _ inside text still acts as a LIKE wildcard.
		Cursor c = database.rawQuery(selectQuery, new String[] { "%"+text+"%" });
		c.moveToFirst();
		return c;
	}
	
	public void deleteTip(String id){
		try{
			// Errors are printed and swallowed, so callers get no sign of a failed delete; an
			// unknown id deletes nothing.
			database.delete("tips_table", "_id=?", new String[] { id });
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	
	public void insertTip(String newTipText, String newTipFavorite){
		// new id:
		int newId = lastId()+1;
		
		// lastId() is 0 on an empty table, so the first tip gets _id 1.
		ContentValues values = new ContentValues();
		values.put("_id", newId);
		values.put("tip_content", newTipText);
		values.put("tip_favorites", newTipFavorite);

		// insert
		database.insert("tips_table", null, values);
	}
	
	/**
	 * Returns the highest _id: rows come in _id order, so it is the last row's.
	 */
	public int lastId(){
		String countQuery = "SELECT  * FROM " + TABLE_TIPS;
		Cursor cursor = database.rawQuery(countQuery, null);
		
		// moveToLast is false on an empty table, which gives 0; otherwise the value is the first
		// column of the last row.
		int lastId = cursor.moveToLast() ? cursor.getInt(0) : 0;
		cursor.close();
		return lastId;
	}
	
	public Cursor getFavoriteTips() {
		// A favorite is a row whose tip_favorites holds the string '1', the value callers pass to
		// addOrRemoveFavorites or updateTip to mark one.
		String selectQuery = "SELECT * FROM tips_table WHERE tip_favorites = '1'";
		Cursor c = database.rawQuery(selectQuery, null);
		c.moveToFirst();
		return c;
	}
	
	public Cursor getOneTip(String id) {
		String selectQuery = "SELECT * FROM tips_table WHERE _id = ?";
		Cursor c = database.rawQuery(selectQuery, new String[] { id });
		
		// Returns null when no cursor comes back and also when no row has this id, closing the
		// empty cursor first, so callers must check for null.
		if (c == null){
			c = null;
		}
		else if (!c.moveToFirst()) {
			c.close();
			c = null;
		}
		
		return c;
		
		
	}

	public void addOrRemoveFavorites(String id, String t) {
		System.out.println("in addOrRemoveFavorites, id: "+id+" value: "+t);
		ContentValues values = new ContentValues();
		values.put("tip_favorites", t);

		// Only tip_favorites changes; an id that matches no row updates nothing.
		database.update("tips_table", values, "_id=?", new String[] { id });
		
	}
	
	public void updateTip(String id, String text, String fav){
		System.out.println("in updateTip, id: "+id+" content: "+text+" favorite:"+fav);
		ContentValues values = new ContentValues();
		values.put("tip_content", text);
		values.put("tip_favorites",fav);


		database.update("tips_table", values, "_id=?", new String[] { id });
		
		
	}

	public void updateSetting(String column, String value){
		open();
		ContentValues values = new ContentValues();
		values.put(column, value);
		// With no where clause the value goes into every row of settings; for example,
		// updateSetting("notify_me","1") sets that column in all of them.
		database.update("settings", values, null, null);
		
		
	}
	
	public Cursor getSettings(){
			open();
			String selectQuery = "SELECT * FROM settings";
			Cursor c = database.rawQuery(selectQuery, null);
			c.moveToFirst();
			return c;
	}
	
	public void open() throws SQLException {
		// Reassigns database on each call; updateSetting and getSettings call this before each
		// use.
		database =  dbHandler.getReadableDatabase();
	}
	
	public void closeDatabase() {
		dbHandler.close();
	}
	
}
