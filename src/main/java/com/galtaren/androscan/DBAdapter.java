/*
 * Stores scanned inventory rows (batch number, SKU, count, date) in one SQLite table and offers
 * insert, update, delete and query calls over it. DatabaseHelper creates the table on first use
 * and recreates it empty on a version change. Callers must call open() before any query and
 * close() after, because every method works through the db handle that open() sets.
 */
package com.galtaren.androscan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	   /**
	    * Column names of the Scanning table; their order in TABLE_CREATE2 (_id, b_no, sku, Count,
	    * skuDate) is what callers rely on when they read cursor columns by index 0 to 4.
	    */
	   public static final String KEY_ROWID2 = "_id";
	   public static final String KEY_BATCH_NO = "b_no";
	   public static final String KEY_sku = "sku";
	   public static final String KEY_Count = "Count";
	   public static final String KEY_Date = "skuDate";
	   
	   private   final Context context;

	   private static final String TAG = "DBAdapter";

	   private static final String DATABASE_NAME = "TakeInventory";
	   private static final String DATABASE_TABLE2 = "Scanning";
	   private static final int DATABASE_VERSION = 1;
	   
	   private static final String TABLE_CREATE2 =
			 "CREATE TABLE IF NOT EXISTS Scanning(" +
			 "_id INTEGER PRIMARY KEY AUTOINCREMENT, b_no TEXT,"+
             "sku TEXT," +             
             "Count INTEGER,skuDate TEXT)";

	   private   DatabaseHelper DBHelper;
	   private  SQLiteDatabase db;

	   public DBAdapter(Context ctx)
	   {
	      this.context = ctx;
	      DBHelper = new DatabaseHelper(context);
	   }

	   /**
	    * Creates the table the first time the database opens; onUpgrade drops the table and
	    * recreates it, so any version change loses all stored scans.
	    */
	   private static class DatabaseHelper extends SQLiteOpenHelper 
	   {
	      DatabaseHelper(Context context)
	      {
	         super(context, DATABASE_NAME, null, DATABASE_VERSION);
	      }

	      @Override
		public void onCreate(SQLiteDatabase db)
	      {
	    	 db.execSQL(TABLE_CREATE2);	                    	 
	      }

	      @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion)
	      {
	         Log.w(TAG, "Upgrading database from version " + oldVersion 
	               + " to " + newVersion
	               + ", which will destroy all old data");
	         db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE2);
	         onCreate(db);
	      }
	   }    
	   
	  
	   /**
	    * Sets db from the helper and returns this so calls can be chained; throws SQLException if
	    * the database cannot be opened.
	    */
	   public DBAdapter open() throws SQLException 
	   {
	      db = DBHelper.getWritableDatabase();
	      db = DBHelper.getReadableDatabase();
	      return this;
	   }

	   public void close() 
	   {
	      DBHelper.close();
	   }

	 

	   /**
	    * Sets Count on every row whose sku matches and returns how many rows changed; Scan keeps
	    * one row per SKU in duplicate mode, so this normally touches one row.
	    */
	   public long updateScan(int count,String sku )
	   {
	      ContentValues initialValues = new ContentValues();	
	      initialValues.put(KEY_Count, count);
	     
	      String where = KEY_sku+"=?";
	      return db.update(DATABASE_TABLE2, initialValues, where, new String[]{sku}) ;
	   } 
	   
	   
	   /**
	    * Returns the new row id, or -1 if SQLite rejects the insert.
	    */
	   public long insertIntoScan( String batch_no,String sku,int skucount,String date) {
		      ContentValues initialValues = new ContentValues();
		      initialValues.put(KEY_Count, skucount);
		      initialValues.put(KEY_Date, date);
		      initialValues.put(KEY_BATCH_NO, batch_no);
		      initialValues.put(KEY_sku, sku);
		      return db.insert(DATABASE_TABLE2, null, initialValues);
		   }
	   
	  /**
	   * Deletes every row; returns false when the table was already empty.
	   */
	  public boolean deleteallScan() {
		  return db.delete(DATABASE_TABLE2, null, null) > 0;
	  }
	  /**
	   * Returns one result row per stored row with this SKU, so getCount() tells whether the SKU
	   * is already present.
	   */
	  public Cursor GetScanDuplicate(String sku) {
		  return db.rawQuery("SELECT sku FROM Scanning WHERE sku=?", new String[]{sku});
	  }
	  
	  public Cursor GetTotalSKUCount(String sku) {
		  return db.rawQuery("SELECT Count FROM Scanning WHERE sku=?", new String[]{sku});
	  }
	  
	  /**
	   * Returns a single row holding the sum of all Count values.
	   */
	  public Cursor GetTotalCount() {
		  return db.rawQuery("SELECT SUM(Count) FROM Scanning", null);
	  }
	  
	  /**
	   * Newest rows come first, because _id grows with each insert.
	   */
	  public Cursor DisplaySKU() {
		  return db.rawQuery("SELECT * FROM Scanning ORDER BY _id DESC", null);
	  }

}
