package com.galtaren.androscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test: runs the app under Robolectric, its Android host. It launches the
 * manifest's launcher activity as Android would, types the batch given as -Dbatch, stands in for
 * the barcode scanner app by answering each SCAN intent with the next of the codes given as
 * -Dcodes=a,b,..., and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	static final String SCAN = "com.google.zxing.client.android.SCAN";

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ActivityController<? extends Scan> controller = launch();
		Activity scan = controller.get();
		scan(controller, System.getProperty("batch", ""), System.getProperty("codes", "").split(","));
		// Multi scan opens the scanner once more: it returns nothing, which ends the loop.
		answer(controller, null);
		System.out.println("Total: " + ((TextView) scan.findViewById(R.id.textView3)).getText());
		System.out.println("No-data label shown: " + (scan.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE));
		for (String row : rows(scan)) {
			System.out.println(row);
		}
	}

	/**
	 * Types the batch, then taps Scan, unless multi scan has opened the scanner already, and
	 * answers with each code in turn.
	 */
	static void scan(ActivityController<? extends Activity> controller, String batch, String... codes) {
		Activity scan = controller.get();
		((EditText) scan.findViewById(R.id.editText2)).setText(batch);
		for (String code : codes) {
			if (code.isEmpty()) {
				continue;
			}
			if (shadowOf(scan).peekNextStartedActivityForResult() == null) {
				scan.findViewById(R.id.btnscan).performClick();
			}
			answer(controller, code);
		}
	}

	/**
	 * Each list row's four texts, top first.
	 */
	static List<String> rows(Activity scan) {
		ListView list = scan.findViewById(R.id.scanlist);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.tv_batch) + " | " + text(row, R.id.tv_sku) + " | "
					+ text(row, R.id.tv_count) + " | " + text(row, R.id.tv_date));
		}
		return rows;
	}

	/**
	 * Installs the scanner app that answer() stands in for, and starts the launcher activity.
	 */
	static ActivityController<? extends Scan> launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter(SCAN);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(scanner, filter);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Scan> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Scan.class);
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	/**
	 * The scanner app: answers the SCAN intent that was started with code, or with nothing when
	 * code is null. The activity is stopped while the scanner shows, as on a device. Returns false
	 * when no scan was started.
	 */
	static boolean answer(ActivityController<? extends Activity> controller, String code) {
		IntentForResult scan = shadowOf(controller.get()).getNextStartedActivityForResult();
		if (scan == null || !SCAN.equals(scan.intent.getAction())) {
			return false;
		}
		controller.pause().stop().restart();
		Intent result = new Intent(SCAN).putExtra("SCAN_RESULT", code);
		shadowOf(controller.get()).receiveResult(scan.intent, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		controller.resume();
		return true;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
