package com.galtaren.androscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
