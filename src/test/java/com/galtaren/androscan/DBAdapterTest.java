/*
 * Opens DBAdapter on the Robolectric application context and checks two edge cases. With no rows,
 * an update changes 0 rows, delete-all returns false and the total reads 0. An upgrade from
 * version 1 to 2 leaves no earlier row behind.
 */
package com.galtaren.androscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	@Test
	public void anEmptyTableChangesNothingAndSumsToZero() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		assertEquals(0, db.updateScan(5, "111"));
		assertFalse(db.deleteallScan());
		Cursor total = db.GetTotalCount();
		total.moveToFirst();
		assertEquals(0, total.getInt(0));
		db.close();
	}

	@Test
	public void anUpgradeReplacesTheTableWithAnEmptyOne() throws Exception {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		db.insertIntoScan("B1", "111", 1, "d");
		// DBHelper is fetched by reflection so that onUpgrade runs on the same database that db
		// reads.
		Field helper = DBAdapter.class.getDeclaredField("DBHelper");
		helper.setAccessible(true);
		SQLiteOpenHelper openHelper = (SQLiteOpenHelper) helper.get(db);
		openHelper.onUpgrade(openHelper.getWritableDatabase(), 1, 2);
		assertEquals(0, db.DisplaySKU().getCount());
		db.close();
	}
}
