/*
 * Builds the search screen where the user enters keywords, picks either the current GPS position
 * or a state and suburb, and, if they have paid, ticks feature filters before starting a results
 * screen. onCreate picks a layout by device type, reads the three preference files, and collects
 * the purchased dataset types. For paid users it builds collapsible filter groups from the feature
 * datasource, with icons read from external storage or downloaded there. The SearchDetails
 * preferences carry the search mode, state position, open headings and ticked filters, and several
 * actions start a new instance of this activity so it rebuilds from them. do_search turns the
 * inputs into coordinates, stores them, and passes the chosen filters and allowed types to the
 * results activity. The upgrade path runs show_upgrade_dialog, then try_upgrade, the inventory
 * query, the purchase flow and finally account_upgraded.
 */
package au.com.belrivo.freecampapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.belrivo.freecampapp.billing.IabHelper;
import au.com.belrivo.freecampapp.billing.IabResult;
import au.com.belrivo.freecampapp.billing.Inventory;
import au.com.belrivo.freecampapp.billing.Purchase;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Search_Activity extends Activity {

	/**
	 * Holds "dataset_<id>" names for every location type other than id 1 whose purchase flag is
	 * true; do_search sends it as "allowed_types".
	 */
	ArrayList<String>           arrayList_types;
	Cursor                      suburb_cursor;
	Config                      config;
	Button                      by_location, close_to_me, back, perform_search, go,
	perform_search2;
	/**
	 * paid_user controls whether the by-location tab and the filter groups are offered;
	 * use_my_location selects GPS coordinates over a typed suburb in do_search.
	 */
	boolean                     first_run, paid_user, use_my_location;
	/**
	 * Both start at 0, and the close-to-me button treats 0,0 as having no location fix.
	 */
	double                      lat, lon;
	Functions                   functions;
	SharedPreferences.Editor    UserDetailsEditor, SearchDataEditor, PurchaseDetailsEditor;
	SharedPreferences           SearchDetails, Purchases;
	/**
	 * device is expected to be "phone" or "tablet"; it selects the layout, the row padding and
	 * whether perform_search2 and the category buttons exist.
	 */
	String                      cuurent_search_keywords, device;
	TextView                    page_title, page_sub_title, applyfilters_title;
	ViewGroup 					parent;
	private ProgressDialog      progDailog;
	EditText                    search_keyword, search_suburb;
	LinearLayout                tab2;
	View                        v;
	/**
	 * Created with an empty handleMessage, so the message the suburb loader sends when it finishes
	 * only acts as a signal.
	 */
	private Handler             ProgressHandler;
	GPSTracker                  gps;
	Location                    location;
	Spinner                     state_spinner;
	MySQLiteHelper              myDbHelper;
	SQLiteDatabase              database;
	AutoCompleteTextView        suburb_textview;
	List<String>                list_of_suburbs;
	/**
	 * suburb_hash maps a suburb's display string to "lat lon" text; selected_filterList_ maps a
	 * feature id string to its name for the ticked filters.
	 */
	HashMap<String, String>     suburb_hash, selected_filterList_;
	/**
	 * The value "State" means no state is chosen: update_suburb_list then loads every suburb, and
	 * do_search rejects it when not using the current location.
	 */
	String                      chosen_state;
	private Location_Type_Datasource   location_type_ds;
	private Location_Feature_Datasource location_feature_ds;

	private static final String TAG = "FRC IN APP";
	/**
	 * Key written as true in this activity's own preference file by account_upgraded.
	 */
	private static final String DB_INITIALIZED = "db_initialized";

	private IabHelper mHelper;
	/**
	 * Set by try_upgrade so that returning from the billing flow does not send onRestart to the
	 * splash screen.
	 */
	boolean activityresult = false;

	/**
	 * Builds the whole screen once per instance; several buttons below start a fresh instance of
	 * this activity rather than updating views in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//----------------------------------------------
		Log.v("BELRIVO APP", "Search ");
		this.functions = new Functions(this);
		config = new Config(this, functions);
		this.gps = new GPSTracker(this);
		this.lat = 0;
		this.lon = 0;
		this.use_my_location = true;
		this.chosen_state = "State";

		// The phone layout provides a back button and the tablet layout a second search button;
		// each field is set only for its own layout.
		device = config.GetDevice();
		if( device != null ) {
			if (device.equals("phone")) {
				setContentView(R.layout.search_phone);
				this.back = (Button) this.findViewById(R.id.B_back);
			}
			if( device.equals("tablet")){
				setContentView(R.layout.search);

				this.perform_search2 = (Button) this.findViewById(R.id.B_perform_search2);
			}
		}
		ProgressHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{

			}
		};


		this.myDbHelper = new MySQLiteHelper(this,functions);
		// One readable database serves the datasources, the raw icon queries and the suburb loader
		// for the activity's whole life, and onDestroy closes it.
		this.database = myDbHelper.getReadableDatabase();

		SharedPreferences UserDetails = getApplicationContext().getSharedPreferences("UserDetails", MODE_PRIVATE);
		this.UserDetailsEditor = UserDetails.edit();

		this.SearchDetails   = getApplicationContext().getSharedPreferences("SearchDetails",   MODE_PRIVATE);
		this.SearchDataEditor = SearchDetails.edit();

		this.Purchases  = getApplicationContext().getSharedPreferences("Purchases", MODE_PRIVATE);
		this.PurchaseDetailsEditor  = Purchases.edit();


		this.first_run = UserDetails.getBoolean("first_run", true);

		// A missing paid_user key is written as false so later reads find it, and paid_user itself
		// stays false.
		if (UserDetails.contains("paid_user")) {
			String log = "user settings is set";
			Log.e("Test",log);

			this.paid_user = UserDetails.getBoolean("paid_user", false);

			Log.v("BELRIVO APP", "Paid user? "+this.paid_user);
		}else{
			this.UserDetailsEditor.putBoolean("paid_user",false);
		}
		this.UserDetailsEditor.commit();

		// Restores the keywords from the last search into the keyword box below.
		this.cuurent_search_keywords = this.SearchDetails.getString("search_keywords", "");

		Log.e("Test", "paid_user "+this.paid_user);

		LinearLayout this_layout = (LinearLayout)    findViewById(R.id.search_layout);
		LinearLayout this_layout2 = (LinearLayout)    findViewById(R.id.main_touch);

		functions.layout_touch_hide_keyboard(this_layout);
		functions.layout_touch_hide_keyboard(this_layout2);

		this.close_to_me    = (Button)  this.findViewById(R.id.B_closetome);
		this.by_location    = (Button)  this.findViewById(R.id.B_bylocation);
		this.go             = (Button)  this.findViewById(R.id.B_perform_search);

		tab2                = (LinearLayout)     this.findViewById(R.id.tab2);
		search_keyword      = (EditText)  this.findViewById(R.id.search_keyword);
		search_suburb      = (EditText)  this.findViewById(R.id.search_suburb);
		perform_search      = (Button)  this.findViewById(R.id.B_perform_search);
		state_spinner      = (Spinner)  this.findViewById(R.id.state_spinner);

		page_title = (TextView) this.findViewById(R.id.page_title);
		page_sub_title = (TextView) this.findViewById(R.id.page_sub_title);
		applyfilters_title = (TextView) this.findViewById(R.id.apply_filters_title);
		TextView or = (TextView) this.findViewById(R.id.or);

		if (device.equals("phone")) {
			this.back = (Button) this.findViewById(R.id.B_back);
			functions.setButtonFont(back);
		}

		functions.setLayoutFont(or, page_title, page_sub_title, applyfilters_title, search_keyword, search_suburb);
		functions.setButtonFont(perform_search);
		functions.setBoldButton(close_to_me, by_location);

		// The spinner starts at its first item here; onResume later moves it to the saved
		// position.
		state_spinner.setSelection(0);
		chosen_state = "State";

		Log.v("BELRIVO APP", "test debug 1");
		// Collects the purchased dataset types. Example: types 1, 2 and 3 with dataset_2=true and
		// dataset_3=false give ["dataset_2"]. Type 1 is always skipped, and a type with no flag is
		// skipped too.
		try {

			location_type_ds = new Location_Type_Datasource(this);

			location_type_ds.open(database);
			List<LocationType> categories = location_type_ds.getAllRows();

			arrayList_types = new ArrayList<String>();

			int i;
			for(i = 0 ; i <categories.size() ; i++) {
				LocationType this_type = categories.get(i);
				int type_id = (int) this_type.getId();

				Log.v(TAG, "type_id "+type_id);
				if(type_id!=1) {
					String dataset_name = "dataset_"+type_id;
					if(Purchases.contains(dataset_name)){
						if(Purchases.getBoolean(dataset_name, false)) {
							arrayList_types.add(dataset_name);
						}
					}

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Only the tablet layout shows the category button list.
		if( device.equals("tablet")){
			get_categories();
		}

		Log.v("BELRIVO APP", "test debug 5");


		SearchDataEditor.commit();

		page_sub_title.setText("Search");

		Log.v("BELRIVO APP", "test debug 2");
		search_keyword.setText(cuurent_search_keywords);

		Log.v("BELRIVO APP", "test debug 3");

		// Reads a location fix now; this may switch the tabs to close-to-me or to by-location.
		location_setup();

		// Free users are held in close-to-me mode with the location tab hidden, whatever
		// location_setup chose.
		if(!paid_user){
			by_location.setSelected(false);
			tab2.setVisibility(View.GONE);
			close_to_me.setSelected(true);
		}

		// Fetches a fresh fix first. If both coordinates are still zero it only warns. Otherwise
		// it clears the suburb, resets the state to the no-state sentinel at position 0, and saves
		// close-to-me mode.
		this.close_to_me.setOnClickListener(new View.OnClickListener() {
			public void onClick (View arg0){
				location_setup();

				if (lat == 0 && lon == 0) {
					functions.no_net_warn("location");
				} else {

					Log.e("Test", "close to me clicked");

					by_location.setSelected(false);
					close_to_me.setSelected(true);
					Toast.makeText(getApplicationContext(), "Will search close to me", Toast.LENGTH_SHORT).show();
					tab2.setVisibility(View.GONE);
					search_suburb.setText("");
					chosen_state = "State";
					state_spinner.setSelection(0);
					SearchDataEditor.putInt("search_state_pos",0);
					use_my_location = true;
					SearchDataEditor.putBoolean("use_my_location",true);
					SearchDataEditor.commit();
				}

			}

		});

		// Only paid users can switch to searching by state and suburb; everyone else gets the
		// upgrade dialog.
		this.by_location.setOnClickListener(new View.OnClickListener() {
			public void onClick (View arg0){
				if(paid_user) {
					Log.e("Test", "by location tab clicked");
					by_location.setSelected(true);
					close_to_me.setSelected(false);
					tab2.setVisibility(View.VISIBLE);
					use_my_location = false;
					SearchDataEditor.putBoolean("use_my_location",false);
					SearchDataEditor.commit();
				}
				else {
					show_upgrade_dialog();
				}

			}

		});

		if(paid_user) {
			applyfilters_title.setText("Apply Filters");
			// This code should check for internet connection
			boolean no_net   = !functions.checkInternetConnection();

			Log.v("BELRIVO APP", "test debug 6");



			location_feature_ds = new Location_Feature_Datasource(this);
			location_feature_ds.open(database);

			List<LocationFeatureCategory> groups = location_feature_ds.getAllParents();
			// The reset checkbox sets this flag before starting a new instance. While it is true,
			// every saved heading and filter state below is cleared instead of restored, and the
			// flag is turned back off after all groups are built.
			boolean reset_filters = SearchDetails.getBoolean("reset_filters", false);

			Log.v("BELRIVO APP", "reset_filters " + reset_filters);

			selected_filterList_ = new HashMap<String, String>();
			ViewGroup parent = (ViewGroup) findViewById(R.id.search_slider_holder);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			CheckBox remove_filters = new CheckBox(this);
			remove_filters.setText("Reset all filters");
			functions.setLayoutFont(remove_filters);
			remove_filters.setTextColor(getResources().getColor(R.color.black));
			// Any change to the box clears the current selection, sets the reset flag and starts a
			// new instance of this screen, which then rebuilds with nothing ticked.
			remove_filters.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					selected_filterList_.clear();
					SearchDataEditor.putBoolean("reset_filters", true);
					SearchDataEditor.commit();
					boolean test = SearchDetails.getBoolean("reset_filters", false);
					Log.i("heading", "set test  "+test);

					Intent myIntent = new Intent(Search_Activity.this, Search_Activity.class);
					Search_Activity.this.startActivity(myIntent);

				}
			});
			parent.addView(remove_filters);

			int group_index;
			group_index = 0;
			// Each parent feature category becomes one inflated group: a heading plus a container
			// of filter rows, which starts hidden.
			for(LocationFeatureCategory group:groups){


				v = inflater.inflate(R.layout.filter_group, parent, false);

			/*This creates views for the parent heading
			 */

				final LinearLayout group_container = (LinearLayout )v.findViewById(R.id.container);
				group_container.setVisibility(View.GONE);

			/*------Parent heading------
			 *Shown open if it was left open in the saved search details
             *-------------------------
			 */
				TextView heading = (TextView) v.findViewById(R.id.heading);
				functions.setLayoutFont(heading);
				heading.setPadding(30, 0, 0, 0);
				heading.setText(group.getFeatureName());

				// Toggles the group open or shut and saves that under the group's feature name as
				// the preference key. Filter rows use their feature id as the key in the same
				// file.
				heading.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Log.i("heading", "heading was clicked ");

						if(group_container.getVisibility() == View.VISIBLE){
							heading.setBackgroundResource(R.drawable.filter_head_bg_grey);
							group_container.setVisibility(View.GONE);
							heading.setPadding(30, 0, 0, 0);
							SearchDataEditor.putBoolean(group.getFeatureName(),false);
							SearchDataEditor.commit();
						}
						else
						{
							group_container.setVisibility(View.VISIBLE);
							heading.setBackgroundResource(R.drawable.filter_head_bg_green);
							heading.setPadding(30, 0, 0, 0);
							SearchDataEditor.putBoolean(group.getFeatureName(),true);
							SearchDataEditor.commit();
						}
					}
				});

				// A saved open state is restored only when no reset is pending; a pending reset
				// closes the group and stores false.
				if (SearchDetails.contains(group.getFeatureName())) {
					boolean heading_state = SearchDetails.getBoolean(group.getFeatureName(),false);

					Log.v("BELRIVO APP", "heading is set in pref " + heading_state);
					if(heading_state == true && reset_filters != true)
					{
						Log.v("BELRIVO APP", "heading is set to be open");
						group_container.setVisibility(View.VISIBLE);
						heading.setBackgroundResource(R.drawable.filter_head_bg_green);
						heading.setPadding(30, 0, 0, 0);
					}
					else if(reset_filters == true)
					{

						heading.setBackgroundResource(R.drawable.filter_head_bg_grey);
						group_container.setVisibility(View.GONE);
						heading.setPadding(30, 0, 0, 0);
						SearchDataEditor.putBoolean(group.getFeatureName(),false);
						SearchDataEditor.commit();
					}
				}

				String parent_id = String.valueOf(group.getId());
				// Fetches the child features of this group by the parent's id as a string.
				List<LocationFeature> filter_list =  location_feature_ds.getAllRows(parent_id);

				System.out.println("filter_list----- : "+filter_list);
				System.out.println("parent_id----- : "+parent_id);

				Log.v("BELRIVO APP", "test debug 7");
				int row_index         = 0;

				for(LocationFeature filter:filter_list){

					Log.v("while loop", "\t filter value; "+filter.getFeatureName());
					Log.v("while loop", "\t filter id; "+filter.getId());

					final String text_to_set = filter.getFeatureName();
					final String index_to_set = String.valueOf(filter.getId());

					RelativeLayout row = new RelativeLayout(this);
					row.setClickable(true);
					Log.v("intent data", "\t new row created");
					// The row id is the feature id, while the checkbox id is its position within
					// the group, so checkbox ids repeat from group to group.
					row.setId(Integer.parseInt(index_to_set));
					Log.v("intent data", "\t row id; " + index_to_set);

					group_container.addView(row);
					row.setBackgroundResource(R.drawable.filter_row);

					final CheckBox chk = new CheckBox(this);
					// The checkbox ignores taps itself; the row's click handler toggles it, so
					// chk.isChecked() is the single record of the row's state.
					chk.setClickable(false);
					final TextView filter_name = new TextView(this);
					functions.setLayoutFont(filter_name);

					chk.setGravity(Gravity.RIGHT);

					chk.setId(row_index);

					// Every icon row linked to this feature adds one image to the filter row.
					// Icons are cached as <icon id>.png in the icons folder under external
					// storage.
					String _query  = "select id, URL from `Locations_Icons` where FK_Location_FeatureID like '"+index_to_set+"'";
					Cursor icon_cursor = database.rawQuery(_query, null);

					Log.v("BELRIVO APP", "\t _query " + _query);
					if (icon_cursor != null) {
						Log.v("BELRIVO APP", "\t cursor exists");
						Log.v("BELRIVO APP", "\t icon_cursor --- " + icon_cursor);

						icon_cursor.moveToFirst();

						while (!icon_cursor.isAfterLast()) {

							boolean file_exists = false;
							FileInputStream streamIn = null;
							Bitmap imgFile = null;

							Log.v("BELRIVO APP", "\t in cursor loop");
							int image_file_id   = icon_cursor.getInt(0);

							Log.i("images", "icon_file_id " + image_file_id);
							Log.i("images", "cursor position " + icon_cursor.getPosition());



							// Uses the cached file if present. Otherwise, when online, it
							// downloads the icon and reads it again. Offline with no cached file,
							// the row gets no image.
							File file = new File(Environment.getExternalStorageDirectory()+"/belrivo/belrivo_icons/"+image_file_id+".png");
							Log.i("images", "debug 70");
							Log.i("images", "debug 71 "+file);
							if (file.exists()) {
								Log.i("images", "file exists");
								try {
									Log.i("images", "file exists first attempt");
									streamIn = new FileInputStream(file);
									imgFile        = BitmapFactory.decodeStream(streamIn);
									file_exists    = true;


								} catch (FileNotFoundException e) {
									e.printStackTrace();

								}

								try {
									streamIn.close();
								} catch (IOException e) {
									e.printStackTrace();

								}
							} else if (!no_net) {

								// Download the icon, then load it if it now exists
								try {
									download_from_url("belrivo_icons",icon_cursor.getString(1),String.valueOf(icon_cursor.getInt(0)));
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									if (file.exists()) {
										Log.i("images", "file exists");
										try {
											Log.i("images", "file exists first attempt");
											streamIn = new FileInputStream(file);
											imgFile        = BitmapFactory.decodeStream(streamIn);
											file_exists    = true;


										} catch (FileNotFoundException e) {
											e.printStackTrace();

										}

										try {
											streamIn.close();
										} catch (IOException e) {
											e.printStackTrace();

										}
									}
								}
							}

							// file_exists only records that the file was opened; decodeStream
							// returns null for data it cannot decode, which leaves the image
							// empty.
							if(file_exists){
								Log.i("images", "file exists and is "+imgFile);
								ImageView my_image = new ImageView(this);
								my_image.setImageBitmap(imgFile);
								my_image.setAdjustViewBounds(true);
								my_image.setMaxHeight(50);
								my_image.setMaxWidth(50);
								my_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								row.addView(my_image);
							}
							icon_cursor.moveToNext();
						}




					}
					icon_cursor.close();
					filter_name.setText(text_to_set);
					filter_name.setTextColor(getResources().getColor(R.color.filter_child_text_color));
					filter_name.setPadding(80, 10, 25, 3);
					row.addView(filter_name);
					functions.setBold(filter_name);
					chk.setButtonDrawable(R.drawable.custom_check);
					if( device.equals("tablet")){
						row.setPadding(10,10,25,3);
					}else{
						row.setPadding(50,15,25,0);
					}
					// Toggling a row adds or removes the filter in selected_filterList_ and saves
					// its state under the feature id. Padding is set again after each background
					// change, because setting a background drawable can replace the view's padding
					// with the drawable's.
					row.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {

							Log.i("heading", "row was clicked ");
							if(chk.isChecked()){
								Log.v("checkbox", " unchecked -  "+text_to_set);
								selected_filterList_.remove(index_to_set);
								SearchDataEditor.putBoolean(index_to_set,false);
								SearchDataEditor.commit();
								chk.setChecked(false);
								row.setBackgroundResource(R.drawable.filter_row);
								filter_name.setTextColor(getResources().getColor(R.color.filter_child_text_color));
								functions.setBold(filter_name);
								if( device.equals("tablet")){
									row.setPadding(10,10,25,3);
								}else{
									row.setPadding(50,15,25,0);
								}
							}
							else
							{
								selected_filterList_.put(index_to_set,text_to_set);
								SearchDataEditor.putBoolean(index_to_set,true);
								SearchDataEditor.commit();
								Log.v("checkbox", " checked -  "+text_to_set);
								chk.setChecked(true);
								row.setBackgroundResource(R.drawable.filter_row_active);
								filter_name.setTextColor(getResources().getColor(R.color.lime_green));
								functions.setBold(filter_name);
								if( device.equals("tablet")){
									row.setPadding(10,10,25,3);
								}else{
									row.setPadding(50,15,25,0);
								}
							}
						}
					});



					// Restores a saved tick unless a reset is pending; during a reset the row is
					// shown unticked and false is stored.
					if (SearchDetails.contains(index_to_set)) {
						if(SearchDetails.getBoolean(index_to_set,false)==true && reset_filters != true) {
							chk.setChecked(true);
							row.setBackgroundResource(R.drawable.filter_row_active);
							selected_filterList_.put(index_to_set,text_to_set);
							filter_name.setTextColor(getResources().getColor(R.color.lime_green));
							functions.setBold(filter_name);
							if( device.equals("tablet")){
								row.setPadding(10,10,25,3);
							}else{
								row.setPadding(50,15,25,0);
							}
						}
						else if(reset_filters == true)
						{
							chk.setChecked(false);
							row.setBackgroundResource(R.drawable.filter_row);
							filter_name.setTextColor(getResources().getColor(R.color.filter_child_text_color));
							functions.setBold(filter_name);
							if( device.equals("tablet")){
								row.setPadding(10,10,25,3);
							}else{
								row.setPadding(50,15,25,0);
							}
							SearchDataEditor.putBoolean(index_to_set,false);
							SearchDataEditor.commit();
						}


					}
					// Pins the checkbox to the bottom right of the row, beside the icons and the
					// name.
					RelativeLayout.LayoutParams checkbox_relativeParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT
					);
					checkbox_relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					checkbox_relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					row.addView(chk,checkbox_relativeParams);
					row_index++;
				}
				parent.addView(v);
				group_index++;
			}

			/**
			 *Resets the reset filters to false so that it can be used again
			 */
			SearchDataEditor.putBoolean("reset_filters",false);
			SearchDataEditor.commit();
			try{

				Log.i("Activity", "try to close db location feature setup");
			}catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// Free users see only the upgrade button in place of the filter groups.
			applyfilters_title.setText("Purchase full App to Apply Filters");
			Button upgrade_now = (Button) this.findViewById(R.id.B_upgrade_now);
			upgrade_now.setVisibility(View.VISIBLE);

			functions.setBold(upgrade_now);
			upgrade_now.setOnClickListener(new View.OnClickListener() {
				public void onClick (View v){
					show_upgrade_dialog();
				}

			});
		}
		Log.v("BELRIVO APP", "test debug 8");

		// Filled by update_suburb_list, which runs whenever the state spinner reports a selection.
		suburb_hash = new HashMap<String, String>();

		// Both search buttons go through do_search.
		this.perform_search.setOnClickListener(new View.OnClickListener() {
			public void onClick (View arg0){
				do_search();
			}

		});
		if( device.equals("tablet")){
			this.perform_search2.setOnClickListener(new View.OnClickListener() {
				public void onClick (View arg0){
					do_search();
				}

			});
		}

		// Analytics
		Tracker t = ((Application_Belrivo) this.getApplication()).getTracker(Application_Belrivo.TrackerName.APP_TRACKER);
		t.setScreenName("Search Activity");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Fills lat and lon and selects close-to-me when a fix is available. A null fix leaves the
	 * previous coordinates untouched. If GPS cannot give a location, it selects the by-location
	 * tab and opens the settings alert, but leaves tab2's visibility unchanged.
	 */
	public void location_setup(){
		location = null;
		if (gps.canGetLocation){

			location = gps.getLocation();

			if (location != null){
				lat = location.getLatitude();
				lon = location.getLongitude();
				Log.v("BELRIVO APP", "lat "+lat);

				by_location.setSelected(false);
				close_to_me.setSelected(true);
				tab2.setVisibility(View.GONE);
				use_my_location = true;
			}

		}else{

			by_location.setSelected(true);
			close_to_me.setSelected(false);

			gps.showSettingsAlert();
			use_my_location = false;
		}
	}

	/**
	 * Runs the billing steps in order: helper setup, then an inventory query, then either an
	 * immediate unlock or a purchase flow. Each step starts from the previous step's callback.
	 */
	public void try_upgrade() {

		activityresult = true;
		Log.v(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

		mHelper.enableDebugLogging(false);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.v(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.v(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				// The helper may have been disposed and nulled in onDestroy before setup finished.
				if (mHelper == null) return;

				Log.v(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}

	/**
	 * The purchase flow started with request code 10001 returns here; the helper consumes its own
	 * results and passes anything else to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null) return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.v(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.v(TAG, "Query inventory finished.");
			if (mHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.v(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.v(TAG, "Query inventory was successful.");

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase("account_upgrade_full");
			Boolean mIsPremium = (premiumPurchase != null);

			Log.v(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			Log.v(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
			String payload = "";

			if(mIsPremium){
				Log.v(TAG, "Purchase is premium upgrade. Congratulating user.");
				Log.v(TAG, "Thank you for upgrading to premium!");

				UserDetailsEditor.putBoolean("paid_user", true);
				UserDetailsEditor.commit();

				paid_user = true;
				account_upgraded();
			}
			else {
				mHelper.launchPurchaseFlow(Search_Activity.this, "account_upgrade_full", 10001,   mPurchaseFinishedListener, payload);
			}
			Log.v(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished
	private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.v(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				Log.v(TAG, "Error purchasing: " + result);
				return;
			}

			Log.v(TAG, "Purchase successful.");

			if (purchase.getSku().equals("account_upgrade_full")) {
				Log.v(TAG, "Purchase is premium upgrade. Congratulating user.");
				Log.v(TAG, "Thank you for upgrading to premium!");

				UserDetailsEditor.putBoolean("paid_user", true);
				UserDetailsEditor.commit();

				paid_user = true;


			}


			if (paid_user){
				account_upgraded();
			}
		}
	};

	/**
	 * Starts a fresh list and binds it to the suburb box at once on the main thread, while a
	 * background thread fills that same list and suburb_hash. suburb_hash is never cleared, so
	 * suburbs from states chosen earlier stay matchable in do_search.
	 */
	public void update_suburb_list(){

		/*
		 * This updates the suburb HashTable
		 */
		list_of_suburbs    = new ArrayList<String>();
		progDailog = ProgressDialog.show(this, "Loading Suburbs","Please Wait....");
		new Thread() {
			public void run() {

				try{
					// Reopens the database if it has been closed.
					if( ! database.isOpen()){
						Log.v("BELRIVO APP", "db was gone reopening");
						database = myDbHelper.getReadableDatabase();
					}

					Log.v("BELRIVO APP", "debug 100");
					// The no-state sentinel loads every row; otherwise only rows whose State
					// column matches the choice are loaded.
					if(chosen_state.equalsIgnoreCase("State")) {
						Log.v("BELRIVO APP", "debug 101");
						suburb_cursor  = database.query("Suburbs", null, null, null, null, null, null, null);
					}
					else {
						Log.v("BELRIVO APP", "debug 102");
						Log.v("BELRIVO APP", "just going to get suburbs for :   "+chosen_state);
						suburb_cursor  = database.query("Suburbs", null, "State = ?", new String[]{chosen_state}, null, null, null, null);
					}

					if(suburb_cursor!=null) {

						suburb_cursor.moveToFirst();

						while (!suburb_cursor.isAfterLast()) {
							// The display text is built from columns 2, 4 and 1, and the
							// coordinates from columns 6 and 7. For example, columns "Alpha", "XY"
							// and "1234" give "Alpha, XY 1234", and a typed suburb must match this
							// exactly.
							String sub_val = suburb_cursor.getString(2)+", "+suburb_cursor.getString(4)+" "+suburb_cursor.getString(1);
							String latlon = suburb_cursor.getString(6)+" "+suburb_cursor.getString(7);
							suburb_hash.put(sub_val,latlon);

							list_of_suburbs.add(suburb_cursor.getString(2)+", "+suburb_cursor.getString(4)+" "+suburb_cursor.getString(1));
							suburb_cursor.moveToNext();
						}
						suburb_cursor.close();
						Log.v("BELRIVO APP", "suburb_hash  " + suburb_hash);
					}


				}
				catch (Exception e)
				{
					Log.v("BELRIVO APP", "error loading suburbs "+e);
				}

				ProgressHandler.sendEmptyMessage(0);
				progDailog.dismiss();
			}
		}.start();


		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,list_of_suburbs);
		suburb_textview = (AutoCompleteTextView)findViewById(R.id.search_suburb);
		suburb_textview.setAdapter(adapter);


	}

	/**
	 * The spinner listener is attached here, after onCreate. A Spinner reports its current item
	 * once laid out, which triggers the first suburb load.
	 */
	@Override
	public void onStart(){
		super.onStart();

		Log.e("Test","Activity Started - search");


		state_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
									   long arg3) {
				// Each selection saves the state name and position, then reloads the suburbs for
				// that state.
				chosen_state  = String.valueOf(state_spinner.getSelectedItem());

				Log.e("state spinner", "this_item " + chosen_state);
				SearchDataEditor.putString("search_state", chosen_state);
				SearchDataEditor.putInt("search_state_pos",pos);
				SearchDataEditor.commit();
				update_suburb_list();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

		if(!paid_user){
			if(first_run){
			}

		}

	}

	/**
	 * Unless the billing flow was started, coming back to this stopped activity opens the splash
	 * activity.
	 */
	@Override
	public void onRestart(){
		super.onRestart();
		if(activityresult == false){
			Log.e("Test","Activity Re-Started");
			Intent myIntent = new Intent(this,Splash_Activity.class);
			startActivity(myIntent);
		}

	}

	/**
	 * Checks only that a state was chosen when not using the current location. On failure it shows
	 * the collected errors and sets chosen_state to an empty string. On success it resolves
	 * coordinates, saves the search to SearchDetails and opens the results activity.
	 */
	public void do_search(){
		Boolean valid = true;
		String error_str = "";

		if(!use_my_location)
		{
			System.out.println("my location false :----");
			if(chosen_state.equalsIgnoreCase("State"))
			{
				System.out.println("state not chosen :----");
				valid = false;
				error_str = error_str+"Choose a state \n";
				chosen_state = "";
			}

			if(search_suburb.getText().toString().trim().replace("'", "").equalsIgnoreCase(""))
			{
				//suburb not chosen
				System.out.println("suburb not chosen :----");
			}
		}

		if(valid){
			// The thread only dismisses the dialog; it does no search work.
			progDailog = ProgressDialog.show(this, "Performing Search","Please Wait....");
			new Thread() 
			{
				public void run() 
				{
					progDailog.dismiss();
				}
			}.start();

			System.out.println("search go clicked :----");

			String search_keyword_value = search_keyword.getText().toString();
			String search_suburb_value = search_suburb.getText().toString();




			search_keyword_value = search_keyword_value.trim();
			search_suburb_value = search_suburb_value.trim();


			// Single quotes are removed before the lookup, so a suburb whose stored display text
			// contains one cannot match in suburb_hash.
			search_keyword_value = search_keyword_value.replace("'", "");
			search_suburb_value = search_suburb_value.replace("'", "");


			double found_lat = 0;
			double found_lon = 0;

			System.out.println("search_keyword_value :----" +search_keyword_value);
			System.out.println("search_suburb_value :----" +search_suburb_value);


			// A typed suburb that is not in suburb_hash leaves the coordinates at 0,0. With an
			// empty suburb, the last GPS coordinates are used. Example: "-33.5 151.2" splits into
			// -33.5 and 151.2.
			if (!search_suburb_value.equalsIgnoreCase("")) {
				String latlon = null;
				try {
					latlon = suburb_hash.get(search_suburb_value);

				}catch (NumberFormatException e)
				{
					System.out.println("error suburb string not valid");
					e.printStackTrace();
				}
				if (latlon != null) {
					System.out.println("latlon : " + latlon);
					String[] latlon_array = latlon.split(" ");
					found_lat = Double.parseDouble(latlon_array[0]);
					found_lon = Double.parseDouble(latlon_array[1]);
				}
			} else {
				found_lat = lat;
				found_lon = lon;
			}

			SearchDataEditor.putString("search_keywords", search_keyword_value);
			SearchDataEditor.putString("search_state", chosen_state);
			SearchDataEditor.putString("search_suburb", search_suburb_value);
			SearchDataEditor.putString("found_lat", String.valueOf(found_lat));
			SearchDataEditor.putString("found_lon", String.valueOf(found_lon));
			SearchDataEditor.commit();

			// Sends the mode flag, the ticked filters keyed by feature id, and the purchased
			// dataset names.
			Intent myIntent = new Intent(this, Search_Results_Activity.class);

			Bundle b = new Bundle();
			b.putBoolean("use_my_location", use_my_location);
			myIntent.putExtra("filterList_", selected_filterList_);
			myIntent.putExtra("allowed_types",arrayList_types);
			myIntent.putExtras(b);
			startActivity(myIntent);

		}else{
			this.functions.general_alert("Please Check", error_str);
		}

	}

	/**
	 * Used only on tablets. It adds one button per location type, with its first type icon and a
	 * padlock when the type's dataset flag is stored as false. Tapping a button stores the
	 * category id and opens the category details activity.
	 */
	public void get_categories(){

		List<LocationType> categories = null;

		try {
			location_type_ds = new Location_Type_Datasource(this);
			location_type_ds.open(database);
			categories = location_type_ds.getAllRows();

			Button search_now = (Button) this.findViewById(R.id.B_search_now);
			// Search now simply starts a fresh instance of this screen.
			search_now.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.v(TAG, "search now clicked");
					Intent myIntent = new Intent(Search_Activity.this, Search_Activity.class);
					Search_Activity.this.startActivity(myIntent);
				}

			});

		} catch (SQLException e) {
			e.printStackTrace();
		}

		parent = (ViewGroup) findViewById(R.id.button_list);
		int i;
		for(i = 0 ; i <categories.size() ; i++) {
			LocationType this_type = categories.get(i);

			View v = getLayoutInflater().inflate(R.layout.button_row, parent, false);


			Button b = (Button) v.findViewById(R.id.B_btn);
			b.setText(this_type.getLocationTypeName());
			functions.setBold(b);

			long type_id = (int) this_type.getId();
			String str_type_id = String.valueOf(type_id);

			Log.v(TAG, "type_id " + type_id);


			String _query  = "select FK_LocationTypeID, URL from `Location_Type_Icons` where `FK_LocationTypeID` LIKE '"+str_type_id+"'";
			Cursor icon_cursor = database.rawQuery(_query, null);

			ImageView icon_image = null;

			Log.v("BELRIVO APP", "\t _query " + _query);
			if (icon_cursor != null) {
				Log.v("BELRIVO APP", "\t icon_cursor " + icon_cursor);
				// Only the first icon row is used; a type with no icon row throws here, and the
				// catch leaves the button without an icon.
				try {
					icon_cursor.moveToFirst();
					icon_image = get_type_icon(icon_cursor.getString(1),icon_cursor.getInt(0));

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}


			}else {
				Log.v("BELRIVO APP", " nothing here ");
			}
			icon_cursor.close();

			// Types 1, 2 and 4 open details without any purchase flag. For every other type, a
			// missing dataset flag is first stored as false, which makes the padlock below appear.
			if(type_id!=1 && type_id!=2 && type_id!=4) {
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SearchDataEditor.putLong("search_category_id", type_id);
						SearchDataEditor.commit();
						Log.v(TAG, "row button clicked");
						Intent myIntent = new Intent(Search_Activity.this, Cat_Type_Details_Activity.class);
						Search_Activity.this.startActivity(myIntent);
					}

				});
				if (!Purchases.contains("dataset_" + str_type_id)) {
					Log.e("Test","purchase not exist dataset_"+str_type_id);
					PurchaseDetailsEditor.putBoolean("dataset_" +str_type_id , false);
				}

				PurchaseDetailsEditor.commit();
			}else{
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SearchDataEditor.putLong("search_category_id", this_type.getId());
						SearchDataEditor.commit();
						Intent myIntent = new Intent(Search_Activity.this, Cat_Type_Details_Activity.class);
						Search_Activity.this.startActivity(myIntent);
					}

				});
			}

			ImageView padlock = (ImageView) v.findViewById(R.id.padlock);

			// The padlock appears only for a stored false flag, and never for type 1.
			if (Purchases.contains("dataset_" + str_type_id)) {

				if (Purchases.getBoolean("dataset_" + str_type_id, false) == false) {
					Log.v(TAG, "dataset_" + str_type_id + " not purchased");

					if (!str_type_id.equalsIgnoreCase("1")) {
						padlock.setVisibility(View.VISIBLE);
					}
				}

			}

			Log.v(TAG, "debug 105");


			RelativeLayout.LayoutParams params;

			// The icon is 65x65 pixels on high-density screens and 40x40 otherwise, with margins
			// that depend on the device layout.
			if(functions.high_density()){
				params = new RelativeLayout.LayoutParams(65,65);
			} else {
				params = new RelativeLayout.LayoutParams(40,40);
			}

			if( device.equals("tablet")){
				params.leftMargin = 40;
				params.topMargin = 20;

			}else{
				params.leftMargin = 45;
				params.topMargin = 35;
			}

			if(icon_image != null) {
				((ViewGroup)v).addView(icon_image,params);
			}
			Log.v(TAG, "debug 106");
			parent.addView(v);

		}
		Log.v(TAG, "attempt to close db from get categories");
		Log.v(TAG, "db closed from get categories");

		Log.v("BELRIVO APP", "d 3 ");

	}

	/**
	 * Restores the search mode, spinner position and state from SearchDetails, overriding the
	 * defaults set in onCreate. Moving the spinner makes its listener save the state again and
	 * reload the suburbs.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("Activity", "Search resumed");
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		this.use_my_location = SearchDetails.getBoolean("use_my_location",true);
		int search_state_pos = SearchDetails.getInt("search_state_pos", 0);

		state_spinner.setSelection(search_state_pos);
		chosen_state = SearchDetails.getString("search_state","State");

		if(use_my_location){
			Log.v("BELRIVO APP", "my location from preferences = true");
			by_location.setSelected(false);
			tab2.setVisibility(View.GONE);
			close_to_me.setSelected(true);

		}else{
			Log.v("BELRIVO APP", "my location from preferences = false");
			by_location.setSelected(true);
			tab2.setVisibility(View.VISIBLE);
			close_to_me.setSelected(false);
		}

		Log.v("BELRIVO APP", "Activity resumed "+search_state_pos);

	}

	/**
	 * Closes the shared database and disposes the billing helper; nulling the helper makes any
	 * billing callback still pending return early.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("BELRIVO APP", "Activity is destroyed");

		if(database != null){
			database.close();
		}


		// very important:
		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
			Log.v(TAG, "Destroying helper.");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle)
	{
		super.onSaveInstanceState(icicle);
		Log.v("BELRIVO APP", "Activity onSaveInstanceState");
	}

	/**
	 * Dispatches clicks by view id: back opens the category chooser and about opens the about
	 * screen.
	 */
	public void MenuButtonOnClick (View v){
		if (v.getId() == R.id.B_back){
			Log.e("Test", "back clicked");
			startActivity(new Intent(this, Category_Choose_Activity.class));
		}

		if (v.getId() == R.id.B_about){
			Log.v(TAG, "about button clicked");
			startActivity(new Intent(this, About_Activity.class));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press opens the category chooser and returns without calling the
		// superclass for that key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.e("Test", "back clicked");
			startActivity(new Intent(this, Category_Choose_Activity.class));
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The dialog cannot be dismissed by tapping outside it; Upgrade starts the billing sequence in
	 * try_upgrade.
	 */
	public void show_upgrade_dialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("Purchase the upgrade to get better defined search results")
				.setCancelable(false).setTitle("Purchase Full App")
				.setPositiveButton("Upgrade",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								try_upgrade();
							}
						});
		dialog.setNegativeButton("Not Now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = dialog.create();
		alert.show();

	}

	/**
	 * Stores DB_INITIALIZED in this activity's private preferences, which are separate from the
	 * named files, then offers a restart. The new instance reads paid_user as true and builds the
	 * filter groups.
	 */
	public void account_upgraded(){
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(DB_INITIALIZED, true);
		edit.commit();
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("Account upgraded successfully! You can now customise your search.")
				.setCancelable(false).setTitle("Belrivo unlocked")
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								startActivity(new Intent(Search_Activity.this, Search_Activity.class));
							}
						});

		AlertDialog alert = dialog.create();
		alert.show();

	}

	/**
	 * Saves url_str to <imageID>.png in the named folder under external storage, creating the
	 * folders first. Example: a 2500-byte icon is copied in reads of 1024, 1024 and 452 bytes,
	 * then read returns -1. A failed download deletes the file; if the file cannot be created, the
	 * exception reaches the caller.
	 */
	public void download_from_url(String folder,String url_str,String imageID) throws IOException {

		File storagePath = Environment.getExternalStorageDirectory();
		File dir = new File(storagePath.getAbsolutePath(),"/belrivo/" + folder);


		if(!dir.exists()) {
			dir.mkdirs();
		}

		//here, we use a file output stream to write the data
		OutputStream output = new FileOutputStream(new File(dir,imageID+".png"));
		//First, we have to open a stream to start the download
		InputStream input = null;
		try {
			URL url = new URL(url_str);
			input = url.openStream();

			//create the buffer
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			//then, we have to loop to store every piece of data that we download
			while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
				output.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			new File(dir,imageID+".png").delete(); // no empty or partial icon is kept
		} finally {
			//here, we are finished with the output stream, so we close it
			output.close();
			Log.e("Test","file downloaded");
			//and close the input stream
			if (input != null) {
				input.close();
			}
		}
	}


	/**
	 * Returns an image view for the cached type icon. If no cached file exists it downloads the
	 * icon first when online, and it returns null when no file can be had.
	 */
	public ImageView get_type_icon(String image_url, int image_file_id){
		// This code should check for internet connection
		boolean no_net   = !functions.checkInternetConnection();

		boolean file_exists = false;
		FileInputStream streamIn = null;
		Bitmap imgFile = null;

		Log.i("images", "icon_file_id " + image_file_id);

		File file = new File(Environment.getExternalStorageDirectory()+"/belrivo/belrivo_type_icons/"+image_file_id+".png");
		Log.i("images", "debug 70");
		Log.i("images", "debug 71 "+file);
		if (file.exists()) {
			Log.i("images", "file exists");
			try {
				Log.i("images", "file exists first attempt");
				streamIn = new FileInputStream(file);
				imgFile        = BitmapFactory.decodeStream(streamIn);
				file_exists    = true;


			} catch (FileNotFoundException e) {
				e.printStackTrace();

			}

			try {
				streamIn.close();
			} catch (IOException e) {
				e.printStackTrace();

			}
		} else if (!no_net) {

			// Download the icon, then load it if it now exists
			try {
				download_from_url("belrivo_type_icons",image_url,String.valueOf(image_file_id));
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (file.exists()) {
					Log.i("images", "file exists");
					try {
						Log.i("images", "file exists first attempt");
						streamIn = new FileInputStream(file);
						imgFile        = BitmapFactory.decodeStream(streamIn);
						file_exists    = true;


					} catch (FileNotFoundException e) {
						e.printStackTrace();

					}

					try {
						streamIn.close();
					} catch (IOException e) {
						e.printStackTrace();

					}
				}
			}
		}
		ImageView my_image;

		if(file_exists){
			Log.i("images", "file exists and is "+imgFile);
			my_image = new ImageView(this);
			my_image.setImageBitmap(imgFile);
			my_image.setAdjustViewBounds(true);
			my_image.setMaxHeight(50);
			my_image.setMaxWidth(50);
			my_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}else{
			my_image = null;
		}

		return my_image;

	}
}
