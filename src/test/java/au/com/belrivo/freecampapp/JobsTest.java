/*
 * Drives each user-level job through the real activities, starting each test from the screen where
 * the job begins. Most tests copy the bundled database first, so the expected names, ids and
 * distances come from that data and from the update server's pages. Navigation is checked through
 * the intents an activity starts, via assertStarts. waitUntil lets background threads finish. The
 * billing flow never records a purchase, so a type stays locked and a user stays free unless the
 * test writes the preference itself.
 */
package au.com.belrivo.freecampapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a job of ../shared/JOBS.md, each from its screen's start, on the phone; JobsTabletTest
 * runs them again on the tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends AppTestSupport {

	@Test
	public void launch_goesToTheFirstRunThenWithin24HoursToTheCategories() throws Exception {
		// There is neither a copied database nor a last_updated stamp. The splash shows its toast,
		// hands over to the first-run update and finishes itself, so back cannot return to it.
		Splash_Activity splash = open(Splash_Activity.class);
		assertEquals("Loading...please wait.", ShadowToast.getTextOfLatestToast());
		assertStarts(splash, UpdateActivity.class);
		assertTrue(splash.isFinishing());

		// A last_updated stamp made just now lies within the 24 hours, so the next launch skips
		// the update and goes straight to the categories.
		prefs("DataDetails").edit().putString("last_updated", new Functions(splash).make_time()).commit();
		assertStarts(open(Splash_Activity.class), Category_Choose_Activity.class);
	}

	@Test
	public void firstRun_copiesTheDatabaseAndAppliesEveryPageOfTheServersChanges() throws Exception {
		// No copyDatabase here. The update screen makes the copy itself, then applies every page
		// of the server's changes before moving on.
		UpdateActivity update = open(UpdateActivity.class);
		assertStarts(update, Category_Choose_Activity.class);

		// sites from the first page and from the last
		assertEquals(Arrays.asList("Wallaby Creek Camp", "Lake Cargelligo Rest Area"),
				column("select name from Locations where id in (?, ?) order by id", "15", "16"));
		// A feature row and the downloaded type and feature icons show that the server's other
		// tables and files were applied as well.
		assertEquals(Arrays.asList("Dump Point"), column("select Name from Location_Features where LocationFeatureID = ?", "11"));
		assertTrue(external("belrivo/belrivo_type_icons/2.png").exists());
		assertTrue(external("belrivo/belrivo_icons/11.png").exists());
		Functions functions = new Functions(update);
		// Zero days between now and the stored stamp shows that last_updated was written once the
		// run completed.
		assertEquals(0, functions.difference_between_dates(functions.make_time(), prefs("DataDetails").getString("last_updated", "")));
	}

	@Test
	public void categories_listTheLiveTypesAndOpenWhatIsTapped() throws Exception {
		copyDatabase();
		Category_Choose_Activity chooser = open(Category_Choose_Activity.class);
		ViewGroup rows = chooser.findViewById(R.id.button_list);
		// Buttons come in Ordering_Key order, so row index i holds type id i + 1; row 2 is Rest
		// Areas, id 3.
		assertEquals(LIVE_TYPES, buttonTexts(rows));
		// Free Camp Sites is open to everyone and shows no padlock. Rest Areas is not bought, so
		// its padlock shows.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.padlock).getVisibility());
		assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.padlock).getVisibility());
		assertEquals("button, padlock and icon", 3, ((ViewGroup) rows.getChildAt(2)).getChildCount());
		assertDrawnOverTheButton((ViewGroup) rows.getChildAt(2));
		// The screen name the chooser sent is read back from the app's tracker.
		assertEquals("Category Choose Activity", screenViewSent());

		rows.getChildAt(2).findViewById(R.id.B_btn).performClick();
		// Tapping a type stores its id in SearchDetails before the details screen starts, and that
		// screen reads it from there.
		assertEquals(3, prefs("SearchDetails").getLong("search_category_id", 0));
		assertStarts(chooser, Cat_Type_Details_Activity.class);
		chooser.findViewById(R.id.B_search_now).performClick();
		assertStarts(chooser, Search_Activity.class);
		chooser.findViewById(R.id.B_about).performClick();
		assertStarts(chooser, About_Activity.class);
		// Back on the chooser moves the whole task to the back instead of finishing the activity.
		pressBack(chooser);
		assertTrue(shadowOf(chooser).isTaskMovedToBack());
	}

	@Test
	public void categoryDetails_unlockRunsTheBillingFlowAndTheTypeStaysLocked() throws Exception {
		copyDatabase();
		prefs("SearchDetails").edit().putLong("search_category_id", 3).commit();
		Cat_Type_Details_Activity details = open(Cat_Type_Details_Activity.class);
		assertEquals("Unlock Rest Areas", text(details, R.id.page_title));
		assertTrue(text(details, R.id.text2).startsWith("Highway rest areas"));

		// The billing flow returns without a purchase. The result callback ran, and dataset_3 is
		// stored as false: reading it with default true would give true had the key been missing.
		// The purchase button stays and no alert appears.
		details.findViewById(R.id.purchase).performClick();
		assertTrue(details.activityresult);
		assertFalse(prefs("Purchases").getBoolean("dataset_3", true));
		assertEquals(View.VISIBLE, details.findViewById(R.id.purchase).getVisibility());
		assertNull(latestAlert());

		// Back from the details starts the chooser again rather than just finishing.
		pressBack(details);
		assertStarts(details, Category_Choose_Activity.class);
	}

	@Test
	public void categoryDetails_ownedTypeHidesPurchaseAndTellsHowToSearch() throws Exception {
		copyDatabase();
		prefs("SearchDetails").edit().putLong("search_category_id", 3).commit();
		// With type 3 marked bought, the purchase button is hidden and the text switches to search
		// instructions.
		bought(3);
		Cat_Type_Details_Activity details = open(Cat_Type_Details_Activity.class);
		assertEquals(View.GONE, details.findViewById(R.id.purchase).getVisibility());
		assertTrue(text(details, R.id.text3).startsWith("To search for this information"));
	}

	@Test
	public void search_freeUserIsOfferedTheUpgradeAndSearchesCloseToMe() throws Exception {
		copyDatabase();
		// Stored keywords are restored into the keyword field when the screen opens.
		prefs("SearchDetails").edit().putString("search_keywords", "creek").commit();
		Search_Activity search = open(Search_Activity.class);
		assertEquals("creek", text(search, R.id.search_keyword));
		assertEquals("Purchase full App to Apply Filters", text(search, R.id.apply_filters_title));
		assertEquals(View.VISIBLE, search.findViewById(R.id.B_upgrade_now).getVisibility());
		assertEquals("Search Activity", screenViewSent());

		// For a free user, By location offers the upgrade instead of the location tab. Accepting
		// runs billing, which stores paid_user as false, so tab2 stays hidden.
		search.findViewById(R.id.B_bylocation).performClick();
		AlertDialog upgrade = latestAlert();
		assertEquals("Purchase Full App", shadowOf(upgrade).getTitle());
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(search.activityresult);
		assertFalse(prefs("UserDetails").getBoolean("paid_user", true));
		assertEquals(View.GONE, search.findViewById(R.id.tab2).getVisibility());

		// The tablet layout searches with B_perform_search2 and the phone layout with
		// B_perform_search.
		search.findViewById(tablet() ? R.id.B_perform_search2 : R.id.B_perform_search).performClick();
		Intent results = assertStarts(search, Search_Results_Activity.class);
		// With no suburb chosen, the search starts from the device's own location. A progress
		// dialog covers the wait and is dismissed once the search is under way.
		assertTrue(results.getBooleanExtra("use_my_location", false));
		Dialog performing = ShadowDialog.getLatestDialog();
		assertTrue(performing instanceof ProgressDialog);
		waitUntil(() -> !performing.isShowing());
	}

	@Test
	public void search_paidUserPicksASuburbOfTheChosenStateAndResultsAreMeasuredFromIt() throws Exception {
		copyDatabase();
		// Only a paid user gets the location tab with its state and suburb fields.
		paidUser();
		Search_Activity search = open(Search_Activity.class);
		search.findViewById(R.id.B_bylocation).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.tab2).getVisibility());
		Spinner states = search.findViewById(R.id.state_spinner);
		assertEquals("State", states.getItemAtPosition(0));
		// Index 0 is the State prompt, so real states start at index 1.
		states.setSelection(2); // NSW

		AutoCompleteTextView suburb = search.findViewById(R.id.search_suburb);
		waitUntil(() -> search.list_of_suburbs.size() == 4); // the state's suburbs, loaded by the screen's thread
		suburb.setText("PARK");
		// Typing PARK narrows the suggestions to one, and writing that suggestion back into the
		// field is what picks the suburb.
		waitUntil(() -> suburb.getAdapter().getCount() == 1);
		suburb.setText((String) suburb.getAdapter().getItem(0));
		search.findViewById(R.id.B_perform_search).performClick();

		// The started intent is opened as a real results screen, whose list adapter is set off the
		// main thread, hence the wait.
		Search_Results_Activity results = open(Search_Results_Activity.class, assertStarts(search, Search_Results_Activity.class));
		ListView list = results.findViewById(R.id.listView1);
		waitUntil(() -> list.getAdapter() != null);
		Site_Location nearest = (Site_Location) list.getAdapter().getItem(0);
		assertEquals("Bells Creek Rest Camp", nearest.getName());
		// Distances are measured from the chosen suburb, not from the device. The nearest site is
		// 12.3 km away, within 0.05.
		assertEquals(12.3, nearest.getDistance(), 0.05);
	}

	@Test
	public void results_listTheSitesNearestFirstAndOpenOne() throws Exception {
		copyDatabase();
		gpsFix(-33.14, 148.18); // Parkes
		// Buying type 3 adds its two rest areas to the seven live free sites, which gives nine
		// rows.
		bought(3);
		Search_Activity search = open(Search_Activity.class);
		search.findViewById(R.id.B_perform_search).performClick();
		Search_Results_Activity results = open(Search_Results_Activity.class, nextStarted(search));
		ListView list = results.findViewById(R.id.listView1);
		waitUntil(() -> list.getAdapter() != null);

		assertEquals("seven live free sites and two rest areas", 9, list.getAdapter().getCount());
		assertEquals("Search Results Activity", screenViewSent());
		// The tablet title puts the count and words in one view; the phone shows the bare count in
		// page_title2.
		if (tablet()) {
			assertEquals("9 Search Results", text(results, R.id.page_title));
		} else {
			assertEquals("9", text(results, R.id.page_title2));
		}
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bells Creek Rest Camp", ((TextView) row.findViewById(R.id.result_title)).getText());
		// The row shows the distance to one decimal with a km suffix.
		assertEquals("12.3 km", ((TextView) row.findViewById(R.id.result_location)).getText());
		// Each distance is no larger than the next one, so the list runs nearest first.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			assertTrue(((Site_Location) list.getAdapter().getItem(i - 1)).getDistance()
					<= ((Site_Location) list.getAdapter().getItem(i)).getDistance());
		}

		// Row 0 is site id 1, and it is passed on as passed_id.
		list.performItemClick(row, 0, 0);
		assertEquals(1, assertStarts(results, Result_Details_Activity.class).getIntExtra("passed_id", 0));
		results.findViewById(R.id.B_map).performClick();
		Intent map = assertStarts(results, Map_Activity.class);
		assertEquals(-33.14, map.getDoubleExtra("center_lat", 0), 1e-9);
		// The map receives its centre from the GPS fix and, as allowed_types, only the bought
		// types, named dataset_ plus the type id.
		assertEquals(Arrays.asList("dataset_3"), map.getSerializableExtra("allowed_types"));
		results.findViewById(R.id.B_back).performClick();
		assertStarts(results, Search_Activity.class);
	}

	@Test
	public void details_showTheSiteWithPhotosAndFeaturesAndGiveDirections() throws Exception {
		copyDatabase();
		// The fix is the starting point for directions; the screen shows site id 1.
		gpsFix(-33.14, 148.18);
		Result_Details_Activity details = open(Result_Details_Activity.class,
				new Intent(app, Result_Details_Activity.class).putExtra("passed_id", 1));
		assertEquals("Bells Creek Rest Camp", text(details, R.id.page_title));
		assertEquals("Free Camp Sites", text(details, R.id.page_sub_title));
		assertEquals("NSW", text(details, R.id.state));
		assertEquals("Latitude: -33.03", text(details, R.id.loc_lat));
		// Both photos are shown, and the second is downloaded to external storage.
		assertEquals(2, ((ViewGroup) details.findViewById(R.id.images_container)).getChildCount());
		assertTrue(external("belrivo/images/2.jpg").exists());
		ViewGroup features = details.findViewById(R.id.slider_holder);
		// Five features, each shown as a name and an icon.
		assertEquals(5, features.getChildCount());
		assertEquals("name and icon", 2, ((ViewGroup) features.getChildAt(0)).getChildCount());
		assertEquals("Result Details Activity", screenViewSent());

		details.findViewById(R.id.B_directions).performClick();
		// The directions address starts at the GPS fix and ends at the site's own coordinates.
		assertEquals("http://maps.google.com/maps?saddr=-33.14,148.18&daddr=-33.03,148.17",
				nextStarted(details).getDataString());
		details.findViewById(R.id.B_map).performClick();
		Intent map = assertStarts(details, Map_Activity.class);
		assertEquals(-33.03, map.getDoubleExtra("center_lat", 0), 1e-9);
		// Back starts the results screen, while New search starts the search screen and also
		// finishes the details.
		details.findViewById(R.id.B_back).performClick();
		assertStarts(details, Search_Results_Activity.class);
		details.findViewById(R.id.B_newsearch).performClick();
		assertStarts(details, Search_Activity.class);
		assertTrue(details.isFinishing());
	}

	@Test
	public void map_marksTheAllowedSitesAndATappedMarkerOpensItsDetails() throws Exception {
		copyDatabase();
		// The map takes its centre, the site to highlight and the allowed types from extras, the
		// same ones the results and details screens send.
		Intent intent = new Intent(app, Map_Activity.class).putExtra("center_lat", -33.03).putExtra("center_lon", 148.17)
				.putExtra("passed_id", 1).putExtra("allowed_types", new ArrayList<String>(Arrays.asList("dataset_3")));
		Map_Activity mapScreen = open(Map_Activity.class, intent);
		GoogleMap map = ((SupportMapFragment) mapScreen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		// Same nine sites as the results list: type 1 plus the allowed rest areas.
		assertEquals("seven live free sites and two rest areas", 9, titles.size());
		// Each marker title is the site id, a backtick and the name, so a tapped marker leads back
		// to its row.
		assertTrue(titles.contains("6`Pine Creek Rest Area"));
		assertEquals(-33.03, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals("Map Activity", screenViewSent());

		assertTrue(map.clickMarker(map.getMarkers().get(titles.indexOf("1`Bells Creek Rest Camp"))));
		AlertDialog dialog = latestAlert();
		// Tapping a marker shows an alert with the site name as title and its location as message;
		// its positive button opens that site's details.
		assertEquals("Bells Creek Rest Camp / Newell Hwy, 12 km north of Parkes", titleAndMessage(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(1, assertStarts(mapScreen, Result_Details_Activity.class).getIntExtra("passed_id", 0));
		// Back on the map starts the details of passed_id again instead of finishing the map.
		pressBack(mapScreen);
		assertEquals(1, assertStarts(mapScreen, Result_Details_Activity.class).getIntExtra("passed_id", 0));
		mapScreen.findViewById(R.id.B_newsearch).performClick();
		assertStarts(mapScreen, Search_Activity.class);
	}

	@Test
	public void about_showsTheTextWithWorkingLinksAndBackCloses() throws Exception {
		copyDatabase();
		About_Activity about = open(About_Activity.class);
		assertTrue(text(about, R.id.text).contains("A bit About BelriVo"));
		List<String> links = new ArrayList<String>();
		// Both the body text and the developer line are scanned for link spans: two mail links,
		// then one web link, in that order.
		for (int id : new int[] {R.id.text, R.id.dev_by}) {
			Spanned shown = (Spanned) ((TextView) about.findViewById(id)).getText();
			for (URLSpan link : shown.getSpans(0, shown.length(), URLSpan.class)) {
				links.add(link.getURL());
			}
		}
		assertEquals(Arrays.asList("mailto:technical@travelapp.example", "mailto:sales@travelapp.example", "http://studio.example/"), links);
		// The screen's own back button finishes it.
		about.findViewById(R.id.B_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void home_buttonsAndMenuOpenTheirScreens() throws Exception {
		copyDatabase();
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.B_go).performClick();
		assertStarts(main, Category_Choose_Activity.class);
		main.findViewById(R.id.B_newsearch).performClick();
		assertStarts(main, Search_Activity.class);
		// The home menu item restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP as its only flag,
		// since getFlags is compared exactly.
		shadowOf(main).clickMenuItem(R.id.home);
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, assertStarts(main, MainActivity.class).getFlags());
	}
}
