package au.com.belrivo.freecampapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateServer;

/**
 * What the tests share: the stand-in update server, the first run's database copy, the device's
 * GPS fix and network, and reading what a screen shows.
 */
abstract class AppTestSupport {

	/** The bundled database's live location types, in Ordering_Key order. */
	static final List<String> LIVE_TYPES = Arrays.asList("Free Camp Sites", "Low Cost Camp Sites", "Rest Areas", "Caravan Parks");

	Application app;

	@Before
	public void startUpdateServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		UpdateServer.start();
		// UpdateActivity keeps its page counter in a static field, which an earlier test's run
		// in this JVM has moved on; a new process starts it at 0.
		UpdateActivity.update_flag = 0;
	}

	boolean tablet() {
		return RuntimeEnvironment.getQualifiers().contains("xlarge");
	}

	/** The copy of the bundled database that a first run makes. */
	void copyDatabase() throws IOException {
		new MySQLiteHelper(app, null).createDataBase();
	}

	List<String> column(String sql, String... args) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = new MySQLiteHelper(app, null).getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}

	/** A change to the copied database, as the server's rows would make it. */
	void execute(String sql, Object... args) {
		MySQLiteHelper helper = new MySQLiteHelper(app, null);
		helper.getWritableDatabase().execSQL(sql, args);
		helper.close();
	}

	SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Only a test may make the user paid: the billing stand-in never does. */
	void paidUser() {
		prefs("UserDetails").edit().putBoolean("paid_user", true).commit();
	}

	/** Only a test may buy a category: the billing stand-in never does. */
	void bought(int type) {
		prefs("Purchases").edit().putBoolean("dataset_" + type, true).commit();
	}

	void gpsFix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	File external(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	String screenViewSent() {
		return ((Application_Belrivo) app).getTracker(Application_Belrivo.TrackerName.APP_TRACKER).get("&cd");
	}

	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's own threads run, up to ten seconds, until the condition holds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** The next activity this one starts, waiting for it as waitUntil does. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	static Intent assertStarts(Activity activity, Class<? extends Activity> expected) throws InterruptedException {
		Intent next = nextStarted(activity);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	static void pressBack(Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static List<String> buttonTexts(ViewGroup rows) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			texts.add(((Button) rows.getChildAt(i).findViewById(R.id.B_btn)).getText().toString());
		}
		return texts;
	}

	/** The padlock and the icon that the code adds after the button are drawn over it. */
	static void assertDrawnOverTheButton(ViewGroup row) {
		float button = row.findViewById(R.id.B_btn).getZ();
		for (int i = 1; i < row.getChildCount(); i++) {
			assertTrue("child " + i + " under the button", row.getChildAt(i).getZ() >= button);
		}
	}

	static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String titleAndMessage(AlertDialog dialog) {
		return shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
	}
}
