/*
 * Pins down the rules the job tests rely on, calling the class or screen that holds each rule
 * directly. They cover the site query's filters, distance and sorting, the tablet check, the
 * offline and GPS warnings, and search filters kept in SearchDetails. They also cover update
 * failures, failed downloads and the datasources' answers for missing rows. The helpers at the top
 * build argument lists and turn results into sorted id sets. Query checks therefore ignore row
 * order.
 */
package au.com.belrivo.freecampapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

	/**
	 * A mutable ArrayList of the given strings, the list type passed to the queries and intent
	 * extras below.
	 */
	static ArrayList<String> list(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}

	/**
	 * Site ids in a sorted set, so two results compare equal whatever order the query returned
	 * them in.
	 */
	static TreeSet<Long> ids(List<Site_Location> sites) {
		TreeSet<Long> ids = new TreeSet<Long>();
		for (Site_Location site : sites) {
			ids.add(site.getId());
		}
		return ids;
	}

	static TreeSet<Long> ids(long... values) {
		TreeSet<Long> ids = new TreeSet<Long>();
		for (long value : values) {
			ids.add(value);
		}
		return ids;
	}

	@Test
	public void searchQuery_keepsType1AndTheAllowedTypesAndNeedsEveryKeywordFeatureAndTheState() throws Exception {
		copyDatabase();
		Location_Datasource sites = new Location_Datasource(app);
		sites.open();
		// live sites of type 1 only; 13 is deleted
		assertEquals(ids(1, 2, 3, 5, 9, 11, 12), ids(sites.getAllRows(null, list(), list(), null, 0.0, 0.0)));
		// A null type list keeps type 1 only. Passing dataset_3 adds type 3's live sites 6 and 10.
		assertEquals(ids(1, 2, 3, 5, 6, 9, 10, 11, 12), ids(sites.getAllRows(list("dataset_3"), list(), list(), null, 0.0, 0.0)));
		// each keyword in the name or the location
		assertEquals(ids(2), ids(sites.getAllRows(null, list("river", "echuca"), list(), null, 0.0, 0.0)));
		// Keywords are combined with AND: no site matches both river and parkes, so nothing comes
		// back.
		assertEquals(ids(), ids(sites.getAllRows(null, list("river", "parkes"), list(), null, 0.0, 0.0)));
		// the type ids' placeholders come before the keywords'
		assertEquals(ids(6), ids(sites.getAllRows(list("dataset_3"), list("pine"), list(), null, 0.0, 0.0)));
		// every chosen feature: swimming (9) and fishing (8)
		assertEquals(ids(2, 11), ids(sites.getAllRows(null, list(), list("9", "8"), null, 0.0, 0.0)));
		// A state is one more condition: of the swimming sites, only 11 is in SA.
		assertEquals(ids(11), ids(sites.getAllRows(null, list(), list("9"), "SA", 0.0, 0.0)));
		sites.close();
	}

	@Test
	public void distance_isInKmAndResultsShowNearestFirstWithOneDecimal() throws Exception {
		// Built but not set up; only its distance method and comparator are used.
		Search_Results_Activity results = Robolectric.buildActivity(Search_Results_Activity.class).get();
		// One degree of latitude at a fixed longitude gives about 111.3 km, which shows the result
		// is in kilometres.
		assertEquals(111.3, results.getDistanceBetweenPoints(-34, 150, -35, 150), 0.05);

		List<Site_Location> found = new ArrayList<Site_Location>();
		for (double km : new double[] {12.345, 0.5, 300}) {
			Site_Location site = new Site_Location();
			site.SetName("site " + km);
			site.setLatitude("-33");
			site.setLongitude("148");
			site.setDistance(km);
			found.add(site);
		}
		// DistanceComparator is an inner class, so it needs the results instance; it sorts
		// ascending: 0.5, 12.345, 300.
		Collections.sort(found, results.new DistanceComparator());
		assertEquals(Arrays.asList(0.5, 12.345, 300.0),
				Arrays.asList(found.get(0).getDistance(), found.get(1).getDistance(), found.get(2).getDistance()));

		MainActivity shown = open(MainActivity.class);
		ListView list = new ListView(shown);
		Results_Adapter measured = new Results_Adapter(shown, shown, R.layout.result_row_phone, new ArrayList<Site_Location>(found), -33.1, 148.1);
		// After sorting, index 1 is the 12.345 km site, and its row shows the stored distance to
		// one decimal, 12.3 km.
		assertEquals("12.3 km", ((TextView) measured.getView(1, null, list).findViewById(R.id.result_location)).getText());
		// a recycled row loses the icon of the site it showed before
		File typeIcon = external("belrivo/belrivo_type_icons/1.png");
		typeIcon.getParentFile().mkdirs();
		// A type-1 icon file gives row 0 an image. Row 1's site keeps type 0 and has no file, so
		// reusing row 0's view for it must clear the image.
		Files.copy(Paths.get("stubs/update_server/files/icons/t1.png"), typeIcon.toPath());
		found.get(0).setFK_LocationTypeID(1);
		View row = measured.getView(0, null, list);
		assertTrue(((ImageView) row.findViewById(R.id.result_cat_icon)).getDrawable() != null);
		assertNull(((ImageView) measured.getView(1, row, list).findViewById(R.id.result_cat_icon)).getDrawable());
		// no point to measure from: no distance shown
		Results_Adapter unmeasured = new Results_Adapter(shown, shown, R.layout.result_row_phone, new ArrayList<Site_Location>(found), 0, 0);
		assertEquals("", ((TextView) unmeasured.getView(1, null, list).findViewById(R.id.result_location)).getText());
	}

	@Test
	public void device_isATabletOnlyForALargeScreenAtAListedDensity() throws Exception {
		// Default qualifiers give a phone locked to portrait.
		Splash_Activity phone = open(Splash_Activity.class);
		assertEquals("phone", phone.device);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, phone.getRequestedOrientation());

		// An xlarge screen at mdpi counts as a tablet and is locked to landscape.
		RuntimeEnvironment.setQualifiers("xlarge-land-mdpi");
		Splash_Activity tablet = open(Splash_Activity.class);
		assertEquals("tablet", tablet.device);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, tablet.getRequestedOrientation());

		// xlarge at xxhdpi is not a listed density, so it is a phone.
		RuntimeEnvironment.setQualifiers("xlarge-land-xxhdpi");
		assertEquals("phone", open(Splash_Activity.class).device);
	}

	@Test
	public void offline_eachScreenGivesItsWarning() throws Exception {
		// Offline, MainActivity warns that it cannot check for updates, while the splash still
		// goes on to the categories.
		offline();
		assertEquals("Oops, No Data Connection / Cannot check for updates at this time", titleAndMessage(shownAlert(MainActivity.class)));
		assertStarts(open(Splash_Activity.class), Category_Choose_Activity.class);

		// A first run cannot go ahead offline. Its negative button starts the home screen through
		// the app.
		AlertDialog firstRun = shownAlert(UpdateActivity.class);
		assertEquals("No Data Connection / Unable to perform first run.", titleAndMessage(firstRun));
		firstRun.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());

		// With the data already copied, an offline search still runs; only the map and directions
		// warn.
		copyDatabase();
		Search_Activity search = open(Search_Activity.class);
		search.findViewById(R.id.B_perform_search).performClick();
		Search_Results_Activity results = open(Search_Results_Activity.class, nextStarted(search));
		results.findViewById(R.id.B_map).performClick();
		assertEquals("Oops, No Data Connection / Cannot show map at this time", titleAndMessage(latestAlert()));
		Result_Details_Activity details = open(Result_Details_Activity.class, new Intent().putExtra("passed_id", 1));
		details.findViewById(R.id.B_directions).performClick();
		assertEquals("Oops, No Data or GPS / Cannot get directions at this time", titleAndMessage(latestAlert()));
	}

	/**
	 * Opens the screen and returns the latest alert shown in this test, which may come from an
	 * earlier screen if this one showed none.
	 */
	AlertDialog shownAlert(Class<? extends android.app.Activity> screen) {
		open(screen);
		return latestAlert();
	}

	@Test
	public void gps_locationOffAsksForSettingsAndNoFixIsReported() throws Exception {
		// No GPS fix is set here, so directions toast instead of starting and Close to me warns.
		copyDatabase();
		Result_Details_Activity details = open(Result_Details_Activity.class, new Intent().putExtra("passed_id", 1));
		details.findViewById(R.id.B_directions).performClick();
		assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
		Search_Activity search = open(Search_Activity.class);
		search.findViewById(R.id.B_closetome).performClick();
		assertEquals("Oops, No Data or GPS / Cannot get location at this time", titleAndMessage(latestAlert()));

		// With location switched off, the categories screen offers settings, and its Settings
		// button starts the location-source settings action.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		open(Category_Choose_Activity.class);
		AlertDialog settings = latestAlert();
		assertEquals("GPS settings", shadowOf(settings).getTitle());
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void categories_redirectOpensTheDetailsAtOnce() throws Exception {
		copyDatabase();
		// The redirect extra makes the chooser start the details at once, without a tap.
		Category_Choose_Activity chooser = open(Category_Choose_Activity.class,
				new Intent(app, Category_Choose_Activity.class).putExtra("redirect", 1));
		assertStarts(chooser, Cat_Type_Details_Activity.class);
	}

	@Test
	public void search_byLocationWithoutAStateIsRefused() throws Exception {
		copyDatabase();
		paidUser();
		Search_Activity search = open(Search_Activity.class);
		search.findViewById(R.id.B_bylocation).performClick();
		// The state spinner still holds the State prompt, so the search is refused with an alert
		// and nothing starts.
		search.findViewById(R.id.B_perform_search).performClick();
		assertEquals("Please Check / Choose a state \n", titleAndMessage(latestAlert()));
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void search_filterHeadingsAndRowsToggleAreRememberedAndReset() throws Exception {
		copyDatabase();
		paidUser();
		Search_Activity search = open(Search_Activity.class);
		ViewGroup holder = search.findViewById(R.id.search_slider_holder);
		View facilities = holder.getChildAt(2); // after "Reset all filters" and Activities
		TextView heading = facilities.findViewById(R.id.heading);
		ViewGroup rows = facilities.findViewById(R.id.container);
		assertEquals("Facilities", heading.getText());
		// Filter groups start collapsed, and tapping the heading expands them.
		assertEquals(View.GONE, rows.getVisibility());
		heading.performClick();
		assertEquals(View.VISIBLE, rows.getVisibility());
		ViewGroup toilets = (ViewGroup) rows.getChildAt(0);
		// Tapping a row ticks its checkbox and turns the name lime green. The choice is kept in
		// SearchDetails under the feature id, "1" for Toilets.
		toilets.performClick();
		assertEquals("Toilets", name(toilets).getText());
		assertEquals(search.getResources().getColor(R.color.lime_green), name(toilets).getCurrentTextColor());

		// a new search screen keeps them
		Search_Activity again = open(Search_Activity.class);
		// A new screen reopens the group and ticks the row from the saved choice. Its search then
		// passes the chosen filters as a map from id to name.
		View facilitiesAgain = ((ViewGroup) again.findViewById(R.id.search_slider_holder)).getChildAt(2);
		assertEquals(View.VISIBLE, facilitiesAgain.findViewById(R.id.container).getVisibility());
		assertTrue(check((ViewGroup) ((ViewGroup) facilitiesAgain.findViewById(R.id.container)).getChildAt(0)).isChecked());
		again.findViewById(R.id.B_perform_search).performClick();
		assertEquals("Toilets", ((java.util.HashMap<?, ?>) nextStarted(again).getSerializableExtra("filterList_")).get("1"));

		// A second tap unticks the row and stores false under its id.
		toilets.performClick();
		assertEquals(false, prefs("SearchDetails").getBoolean("1", true));
		((CheckBox) holder.getChildAt(0)).setChecked(true); // Reset all filters
		// Ticking Reset restarts the search screen, which opens with the groups collapsed again.
		Search_Activity reset = open(Search_Activity.class, assertStarts(search, Search_Activity.class));
		View facilitiesReset = ((ViewGroup) reset.findViewById(R.id.search_slider_holder)).getChildAt(2);
		assertEquals(View.GONE, facilitiesReset.findViewById(R.id.container).getVisibility());
	}

	@Test
	public void update_aClosedScreenAFailingServerOrNoConnectionStillLeadToTheCategories() throws Exception {
		// a screen closed before its update task runs: the task stops, and the next screen does the update
		List<Runnable> queued = new ArrayList<Runnable>();
		// Queuing the task's runnables instead of running them lets the test destroy the screen
		// before its update task starts.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		ActivityController<UpdateActivity> closed = Robolectric.buildActivity(UpdateActivity.class).setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		AsyncTask<?, ?, ?> task = closed.get().asyncTask;
		closed.destroy();
		// The queued task runs on its own thread after the destroy and must still reach FINISHED.
		// The next update screen then applies the server's rows itself.
		new Thread(queued.get(0)).start();
		waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertStarts(open(UpdateActivity.class), Category_Choose_Activity.class);
		assertEquals(Arrays.asList("Wallaby Creek Camp", "Lake Cargelligo Rest Area"),
				column("select name from Locations where id in (?, ?) order by id", "15", "16"));

		// no answer from the server: on with the data here, asked again on the next start
		prefs("DataDetails").edit().clear().commit();
		// Clearing last_updated and the page counter makes the next screen try again. With the
		// server stopped it still reaches the categories and writes no stamp, so the next start
		// asks again.
		UpdateActivity.update_flag = 0;
		UpdateServer.stop();
		assertStarts(open(UpdateActivity.class), Category_Choose_Activity.class);
		assertFalse(prefs("DataDetails").contains("last_updated"));

		// no connection, with the data already here
		offline();
		assertStarts(open(UpdateActivity.class), Category_Choose_Activity.class);
	}

	@Test
	@Config(qualifiers = "xlarge-land-mdpi")
	public void downloads_anIconOrPhotoTheServerLacksLeavesNoFileAndEveryScreenOpens() throws Exception {
		copyDatabase();
		paidUser();
		// Every icon and image URL points at files the server does not have.
		execute("update Location_Type_Icons set URL = ?", "http://updates.example/icons/gone.png");
		execute("update Locations_Icons set URL = ?", "http://updates.example/icons/gone.png");
		execute("update Locations_Images set URL = ?", "http://updates.example/images/gone.jpg");
		prefs("SearchDetails").edit().putLong("search_category_id", 3).commit();
		// Each screen must open, and no failed download may leave a file behind.
		for (Class<? extends Activity> screen : Arrays.asList(Category_Choose_Activity.class,
				Cat_Type_Details_Activity.class, About_Activity.class)) {
			open(screen);
			assertEquals(screen.getSimpleName(), 0, cachedFiles());
		}
		Search_Activity search = open(Search_Activity.class);
		assertEquals("Search_Activity", 0, cachedFiles());
		search.findViewById(R.id.B_perform_search2).performClick();
		open(Search_Results_Activity.class, nextStarted(search));
		assertEquals(0, cachedFiles());
		open(Result_Details_Activity.class, new Intent().putExtra("passed_id", 1));
		assertEquals(0, cachedFiles());
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).get();
		// Called directly, the download throws IOException and still writes nothing.
		assertThrows(IOException.class, () -> update.download_from_url("belrivo_icons", "http://updates.example/icons/gone.png", "1"));
		assertEquals(0, cachedFiles());
	}

	/**
	 * Counts regular files at any depth under belrivo on external storage; directories left behind
	 * are not counted.
	 */
	long cachedFiles() throws IOException {
		try (Stream<Path> files = Files.walk(external("belrivo").toPath())) {
			return files.filter(Files::isRegularFile).count();
		}
	}

	@Test
	public void datasources_giveNullForNoRowAndCountOnTheOpenDatabaseWithoutClosingIt() throws Exception {
		copyDatabase();
		Location_Type_Datasource types = new Location_Type_Datasource(app);
		types.open(null);
		// isTableEmpty gives false with either argument on the copied data. The queries after it
		// run on the same datasource, so the count must leave the database open.
		assertFalse(types.isTableEmpty(false));
		assertFalse(types.isTableEmpty(true));
		assertEquals("Rest Areas", types.getRowByID("3").getLocationTypeName());
		// An unknown id or name gives null.
		assertNull(types.getRowByID("99"));
		assertNull(types.getRowByName("Nowhere"));
		List<String> bought = new ArrayList<String>();
		// getAllRowsPurchased returns the types with the listed ids, here in id order.
		for (LocationType type : types.getAllRowsPurchased(list("3", "4"))) {
			bought.add(type.getLocationTypeName());
		}
		assertEquals(Arrays.asList("Rest Areas", "Caravan Parks"), bought);
		types.close();

		Location_Feature_Datasource features = new Location_Feature_Datasource(app);
		features.open(null);
		assertFalse(features.isTableEmpty(false));
		assertFalse(features.isTableEmpty(true));
		assertNull(features.getRowByID(99));
		assertNull(features.getRowByName("Nowhere"));
		features.close();

		Location_Datasource sites = new Location_Datasource(app);
		sites.open();
		assertFalse(sites.isTableEmpty(false));
		assertFalse(sites.isTableEmpty(true));
		assertNull(sites.getSiteByID("99"));
		assertNull(sites.getLocationByName("Nowhere"));
		sites.close();
	}

	@Test
	public void map_aSiteWithoutANameStillOpensFromItsMarker() throws Exception {
		copyDatabase();
		// With an empty name, site 2's marker title is its id and a bare backtick, and the id
		// alone still leads to its details.
		execute("update Locations set name = '' where id = ?", 2);
		Map_Activity mapScreen = open(Map_Activity.class);
		GoogleMap map = ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		for (Marker marker : map.getMarkers()) {
			if (marker.getTitle().equals("2`")) {
				map.clickMarker(marker);
			}
		}
		// The alert title is empty, so only the location message follows the slash.
		assertEquals(" / River Rd, 8 km east of Echuca", titleAndMessage(latestAlert()));
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(2, assertStarts(mapScreen, Result_Details_Activity.class).getIntExtra("passed_id", 0));
	}

	/**
	 * Returns the first TextView that is not a CheckBox, since CheckBox is itself a TextView.
	 */
	static TextView name(ViewGroup filterRow) {
		for (int i = 0; i < filterRow.getChildCount(); i++) {
			if (filterRow.getChildAt(i) instanceof TextView && !(filterRow.getChildAt(i) instanceof CheckBox)) {
				return (TextView) filterRow.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * The checkbox is the row's last child.
	 */
	static CheckBox check(ViewGroup filterRow) {
		return (CheckBox) filterRow.getChildAt(filterRow.getChildCount() - 1);
	}

	@Test
	public void results_noneFoundOffersToTryAgain() throws Exception {
		copyDatabase();
		// Keywords that no site matches give an empty result. Once the list loads, an alert offers
		// to start a new search.
		prefs("SearchDetails").edit().putString("search_keywords", "nowhere at all").commit();
		Search_Activity search = open(Search_Activity.class);
		search.findViewById(R.id.B_perform_search).performClick();
		Search_Results_Activity results = open(Search_Results_Activity.class, nextStarted(search));
		waitUntil(() -> latestAlert() != null);
		AlertDialog none = latestAlert();
		assertEquals("No Results Found", shadowOf(none).getTitle());
		none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertStarts(results, Search_Activity.class);
	}

	@Test
	public void details_otherTypesShowTheirNameAndAStateOfNaIsHidden() throws Exception {
		copyDatabase();
		// Site 6 is a rest area, so the subtitle is its type's name. Site 12's state view is
		// hidden.
		Result_Details_Activity restArea = open(Result_Details_Activity.class, new Intent().putExtra("passed_id", 6));
		assertEquals("Rest Areas", text(restArea, R.id.page_sub_title));
		Result_Details_Activity territory = open(Result_Details_Activity.class, new Intent().putExtra("passed_id", 12));
		assertEquals(View.GONE, territory.findViewById(R.id.state).getVisibility());
	}
}
