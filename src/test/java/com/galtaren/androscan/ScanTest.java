/*
 * Drives the Scan activity under Robolectric as a user would, with Start standing in for the
 * barcode scanner, and checks the list, total, no-data label, toolbar ticks, preferences, CSV file
 * and started intents. Each test starts from launch(). Scans go through Start.scan and
 * Start.answer, which take started activities from the shadow's queue, so any other intent left at
 * its head must be removed first.
 */
package com.galtaren.androscan;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	ActivityController<? extends Scan> controller;
	Scan scan;
	/**
	 * This is the same pattern, with spaces around the slashes and a trailing space, as the date
	 * each row and CSV line must carry.
	 */
	String today = new SimpleDateFormat("MM / dd / yyyy ").format(new Date());
	/**
	 * Export writes here; the second export test reads line index 2, so later exports append
	 * rather than replace.
	 */
	File csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "inventory.csv");

	@Before
	public void launch() throws Exception {
		controller = Start.launch();
		scan = controller.get();
	}

	void menu(int id) {
		((Toolbar) scan.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(id, 0);
	}

	String total() {
		return ((TextView) scan.findViewById(R.id.textView3)).getText().toString();
	}

	boolean noDataShown() {
		return scan.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE;
	}

	List<String> rows() {
		return Start.rows(scan);
	}

	/**
	 * Must match Start.rows: four label texts joined by " | ", with today's date string at the
	 * end.
	 */
	String row(String batch, String sku, int count) {
		return "Batch No: " + batch + " | SKU: " + sku + " | Count: " + count + " | Date: " + today;
	}

	/**
	 * Opens the clear-records dialog and presses the given button, then idles the main looper so
	 * the work the click posts has run before the asserts.
	 */
	void answerDialog(int which) {
		scan.findViewById(R.id.tv_clear_record).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsAnEmptyInventory() {
		assertEquals("0", total());
		assertTrue(noDataShown());
		assertEquals(0, rows().size());
		Toolbar toolbar = scan.findViewById(R.id.my_toolbar);
		assertEquals(3, toolbar.getMenu().size());
		assertTrue(scan.findViewById(R.id.adView).isShown());
	}

	@Test
	public void scannedCodesAreListedNewestFirstAndACancelledScanStoresNothing() {
		Start.scan(controller, "B1", "111", "222");
		// 222 was scanned after 111 yet sits on top, so the list is newest first; each new SKU
		// starts at count 1.
		assertEquals(Arrays.asList(row("B1", "222", 1), row("B1", "111", 1)), rows());
		assertEquals("2", total());
		assertFalse(noDataShown());

		scan.findViewById(R.id.btnscan).performClick();
		// A null code makes Start.answer return RESULT_CANCELED, which the activity reports by
		// toast and stores nothing for.
		Start.answer(controller, null);
		assertEquals("Result Not Found", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows().size());
		assertEquals("2", total());
	}

	@Test
	public void aRepeatIsCountedOnlyWhileCountDuplicatesIsTicked() {
		Start.scan(controller, "B1", "111", "111");
		// Duplicate counting starts unticked, so the second 111 is ignored and the count stays 1.
		assertEquals(Arrays.asList(row("B1", "111", 1)), rows());

		menu(R.id.item_checkable2);
		Start.scan(controller, "B2", "111", "111");
		// With item_checkable2 ticked, two more 111 scans raise the existing row from 1 to 3; the
		// row keeps batch B1 though B2 was typed.
		assertEquals(Arrays.asList(row("B1", "111", 3)), rows());
		assertEquals("3", total());

		menu(R.id.item_checkable2);
		Start.scan(controller, "B1", "111");
		assertEquals(Arrays.asList(row("B1", "111", 3)), rows());
	}

	@Test
	public void multiScanOpensTheScannerAgainWhileTicked() {
		menu(R.id.item_checkable1);
		scan.findViewById(R.id.btnscan).performClick();
		// Scan is tapped once; each true means the activity had started the scanner again on its
		// own after the previous answer.
		assertTrue(Start.answer(controller, "111"));
		assertTrue(Start.answer(controller, "222"));
		assertTrue(Start.answer(controller, null));
		assertNull(shadowOf(scan).peekNextStartedActivityForResult());
		assertEquals(2, rows().size());

		menu(R.id.item_checkable1);
		Start.scan(controller, "B1", "333");
		assertNull(shadowOf(scan).peekNextStartedActivityForResult());
	}

	@Test
	public void ticksAreStoredAndShownAfterARestart() throws Exception {
		menu(R.id.item_checkable1);
		menu(R.id.item_checkable2);
		menu(R.id.item_checkable2);
		// Each default passed is the opposite of the expected value, so each assert passes only if
		// the tick was written; item_checkable2, toggled twice, is back to false.
		assertTrue(scan.getSharedPreferences("settings", 0).getBoolean("is_multiscan", false));
		assertFalse(scan.getSharedPreferences("settings", 0).getBoolean("is_duplicate", true));

		// Destroying and launching again builds a new activity, which must restore both ticks from
		// those preferences.
		controller.pause().stop().destroy();
		launch();
		Toolbar toolbar = scan.findViewById(R.id.my_toolbar);
		assertTrue(toolbar.getMenu().findItem(R.id.item_checkable1).isChecked());
		assertFalse(toolbar.getMenu().findItem(R.id.item_checkable2).isChecked());
	}

	@Test
	public void clearRecordsEmptiesTheTableOnlyOnYes() {
		Start.scan(controller, "B1", "111");
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, rows().size());

		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows().size());
		assertEquals("0", total());
		assertTrue(noDataShown());
	}

	@Test
	public void exportAsksForStorageThenAppendsTheRowsToTheFileAndClearsThem() throws Exception {
		Start.scan(controller, "B1", "111", "222");
		scan.findViewById(R.id.btndownload).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(scan).getLastRequestedPermission();
		assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		assertFalse(csv.exists());
		// Popped from the queue because Start.scan would otherwise see a pending activity, skip
		// tapping Scan, and hand answer the wrong intent.
		shadowOf(scan).getNextStartedActivityForResult(); // the system's permission dialog

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// Answers the request as granted; the handler then writes both rows newest first as
		// batch,sku,count,date, empties the table and clears the batch field.
		scan.onRequestPermissionsResult(request.requestCode, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(Arrays.asList("B1,222,1," + today, "B1,111,1," + today), Files.readAllLines(csv.toPath()));
		assertEquals(0, rows().size());
		assertEquals("0", total());
		assertEquals("", ((EditText) scan.findViewById(R.id.editText2)).getText().toString());

		Start.scan(controller, "B2", "333");
		scan.findViewById(R.id.btndownload).performClick();
		// With the permission now held, the export runs at once and appends: two earlier lines,
		// then this one at index 2.
		assertEquals("B2,333,1," + today, Files.readAllLines(csv.toPath()).get(2));
	}

	@Test
	public void shareAsksForStorageThenExportsAndOffersTheFileByMail() throws Exception {
		Start.scan(controller, "B1", "111");
		scan.findViewById(R.id.btnshare).performClick();
		assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, shadowOf(scan).getLastRequestedPermission().requestedPermissions);
		assertFalse(csv.exists());
		assertEquals(1, rows().size());
		// Drops the permission dialog so getNextStartedActivity below returns the chooser.
		shadowOf(scan).clearNextStartedActivities();

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		scan.findViewById(R.id.btnshare).performClick();
		// Once the permission is granted, Share exports first, so the file holds the one row.
		assertEquals(Arrays.asList("B1,111,1," + today), Files.readAllLines(csv.toPath()));

		Intent chooser = shadowOf(scan).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Inventory output", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Please check the attached inventory", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("file://" + csv, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void helpOpensTheHelpScreen() {
		menu(R.id.item_help);
		Intent intent = shadowOf(scan).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		// content's first child is the help layout's root; its first child is the TextView
		// compared with help_text.
		ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(help.getString(R.string.help_text), ((TextView) page.getChildAt(0)).getText().toString());
	}

	@Test
	public void backFinishesTheActivity() {
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(scan.isFinishing());
	}
}
