/*
 * Reruns every JobsTest job under tablet qualifiers and adds checks for views that only the tablet
 * layouts carry. These are the category column on the details and about screens, and the second
 * search button on the search screen. Each added test copies the bundled database first, as a
 * first run would.
 */
package au.com.belrivo.freecampapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The jobs again on a tablet, with what only the tablet layouts have: the category column.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land-mdpi")
public class JobsTabletTest extends JobsTest {

	@Test
	public void categoryDetails_aCategoryInTheColumnSwitchesTheTitleAndDescription() throws Exception {
		copyDatabase();
		prefs("SearchDetails").edit().putLong("search_category_id", 3).commit();
		Cat_Type_Details_Activity details = open(Cat_Type_Details_Activity.class);
		ViewGroup column = details.findViewById(R.id.button_list);
		// Column rows follow Ordering_Key order, so row index i is type id i + 1. Row 3 is Caravan
		// Parks, and it holds its button plus the padlock and icon the code adds.
		assertEquals("button, padlock and icon", 3, ((ViewGroup) column.getChildAt(3)).getChildCount());
		// The tap changes the shown screen in place. Its title and description switch, and the
		// stored search_category_id moves from 3 to 4.
		column.getChildAt(3).findViewById(R.id.B_btn).performClick();
		assertEquals("Purchase Caravan Parks", text(details, R.id.page_title));
		assertEquals("Budget caravan parks with powered sites.", text(details, R.id.text2).trim());
		assertEquals(4, prefs("SearchDetails").getLong("search_category_id", 0));
	}

	@Test
	public void about_columnShowsTheCategoriesWithIconsAndPadlocks() throws Exception {
		copyDatabase();
		open(Category_Choose_Activity.class); // stores each type's purchase state, as it does on the way here
		About_Activity about = open(About_Activity.class);
		ViewGroup column = about.findViewById(R.id.button_list);
		assertEquals(LIVE_TYPES, buttonTexts(column));
		// Row 1 is Low Cost Camp Sites, which is not bought, so its padlock is visible.
		assertEquals(View.VISIBLE, column.getChildAt(1).findViewById(R.id.padlock).getVisibility());
		assertEquals("button, padlock and icon", 3, ((ViewGroup) column.getChildAt(1)).getChildCount());
		assertDrawnOverTheButton((ViewGroup) column.getChildAt(1));
		about.findViewById(R.id.B_search_now).performClick();
		assertStarts(about, Search_Activity.class);
	}

	@Test
	public void search_secondSearchButtonSearchesToo() throws Exception {
		copyDatabase();
		Search_Activity search = open(Search_Activity.class);
		// The tablet search screen lists the four live types in its own column.
		assertTrue(((ViewGroup) search.findViewById(R.id.button_list)).getChildCount() == 4);
		search.findViewById(R.id.B_perform_search2).performClick();
		assertStarts(search, Search_Results_Activity.class);
	}
}
