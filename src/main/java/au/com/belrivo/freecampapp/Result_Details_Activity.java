/*
 * Shows the details page for one site: onCreate picks a phone or tablet layout and reads the
 * search context from intent extras. On tablets it first builds a category button list, then
 * get_result fills in the site's name, type, coordinates, photos and feature rows from the local
 * SQLite database. Photos and icons are read from a cache on external storage and, when missing
 * and a connection is present, fetched synchronously through download_from_url or
 * download_caticon_from_url before being shown. The map and directions buttons use lat and lon,
 * which get_result overwrites with the site's own coordinates. activityresult, set only when
 * directions hands off to an external map, decides whether onRestart sends the user to
 * Splash_Activity.
 */
package au.com.belrivo.freecampapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Result_Details_Activity extends Activity {

	/**
	 * Refers to the activity itself so the anonymous click listeners can start intents from it.
	 */
	Activity _this;
	TextView page_title;
	TextView page_sub_title;
	
	/**
	 * Stays false until the directions button launches the external map; onRestart reads it, and
	 * nothing resets it to false afterwards.
	 */
	boolean activityresult ;
	/**
	 * Site id from the intent extra; stays 0 if the extra is absent, and get_result looks the site
	 * up by this value.
	 */
	int passed_id;
	long cuurent_search_category_id;
	/**
	 * Start from the intent extras but are replaced in get_result by the site's own parsed
	 * coordinates, which the map and directions buttons then read.
	 */
	double lat = 0;
	double lon = 0;
	/**
	 * Coordinates of the searched place, kept only to pass back to Search_Results_Activity.
	 */
	double found_lat;
	double found_lon;
	
	/**
	 * allowed_types and filterList_ arrive as serializable extras and are forwarded unchanged to
	 * the results and map screens.
	 */
	ArrayList<String> allowed_types;
	String search_category_id;
	String search_state;
	String search_suburb;
	String search_keyword;
	boolean use_my_location;
	HashMap<String, String> filterList_;
	
	private ProgressDialog progDailog;
	private Location_Datasource location_ds; 
    private Location_Type_Datasource location_type_ds; 
    private Location_Feature_Datasource location_feature_ds; 
    SQLiteDatabase database;
    
    /**
     * GPS source for the directions button; my_lat and my_lon hold the last fix read from it.
     */
    GPSTracker gps;
    Location location;
    double my_lat = 0;
    double my_lon = 0;
    View v;
    ViewGroup parent;
    /**
     * Reassigned for each feature row built in get_result; the icon loop adds its images to
     * whichever row was created last.
     */
    RelativeLayout row;
    
    Config config;
    String 	device;
    Functions functions;
    
    /**
     * Writes search_category_id into the SearchDetails preferences when a category button is
     * pressed.
     */
    SharedPreferences.Editor SearchDataEditor;
    
    /**
     * Holds one boolean per category under the key dataset_<type id>; get_categories seeds missing
     * keys with false and reads them to decide on the padlock.
     */
    SharedPreferences Purchases;
	SharedPreferences.Editor PurchaseDetailsEditor;
	
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("Page Name", "Results Details ");
		
		// Functions and Config come first because the device type and the fonts depend on them.
		functions = new Functions(this);
		config = new Config(this,functions);
		device = config.GetDevice();
		_this = this;
		// Only a device value of "phone" or "tablet" sets a layout, and every view looked up later
		// comes from that layout.
		if (device != null){
			if(device == "phone"){
				setContentView(R.layout.result_detail_phone);
			}if(device == "tablet"){
				setContentView(R.layout.result_detail);
			}
		}
		
		
		// One readable database is opened here and shared by the raw queries in get_result and
		// get_categories and by the type and feature data sources; if opening throws, it stays
		// null.
		MySQLiteHelper myDbHelper = new MySQLiteHelper(this,functions);
		try {
			database = myDbHelper.getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		SharedPreferences SearchDetails = getApplicationContext().getSharedPreferences("SearchDetails", MODE_PRIVATE);
		SearchDataEditor = SearchDetails.edit();
		Purchases = getApplicationContext().getSharedPreferences("Purchases", 0); // 0 - for private mode
		PurchaseDetailsEditor = Purchases.edit();
		
		// Defaults to 0 when no category has been stored yet.
		cuurent_search_category_id = SearchDetails.getLong("search_category_id",0);
		gps = new GPSTracker(this);
		
    	location_ds = new Location_Datasource(this);
    	location_type_ds  = new Location_Type_Datasource(this);
    	location_feature_ds = new Location_Feature_Datasource(this);
    	
		page_title = (TextView) findViewById(R.id.page_title); 
		page_sub_title = (TextView) findViewById(R.id.page_sub_title); 
		
		Button new_search = (Button) findViewById(R.id.B_newsearch);
		Button back = (Button) findViewById(R.id.B_back);
		Button map = (Button) findViewById(R.id.B_map);
		Button directions = (Button) findViewById(R.id.B_directions);
		
		functions.setBoldButton(map, directions);
		functions.setButtonFont(new_search, back);
		functions.setLayoutFont(page_title);
	        	
    	// Each extra is read only when present, so missing ones keep the field defaults (0, false
    	// or null).
    	if(getIntent().hasExtra("passed_id")){
    		passed_id = this.getIntent().getExtras().getInt("passed_id");
        	Log.v("intent", "passed_id " + passed_id);  
    	}  
    	
    	if(getIntent().hasExtra("lat")){
    		lat = this.getIntent().getExtras().getDouble("lat");
        	Log.v("lat", "lat" );  
    	}  
    	
    	if(getIntent().hasExtra("lon")){
    		lon = this.getIntent().getExtras().getDouble("lon");
        	Log.v("lon", "lon");  
    	}  
    	
    	if(getIntent().hasExtra("search_keyword")){
    		search_keyword = this.getIntent().getExtras().getString("search_keyword");
        	Log.v("intent", "search_keyword " + search_keyword);  
    	}  
    	if(getIntent().hasExtra("search_state")){
    		search_state = this.getIntent().getExtras().getString("search_state");
        	Log.v("intent", "search_state " + search_state);  
    	}  
    	if(getIntent().hasExtra("search_suburb")){
    		search_suburb = this.getIntent().getExtras().getString("search_suburb");
        	Log.v("intent data", "search_suburb " + search_suburb); 
    	}  
    	if(getIntent().hasExtra("found_lat")){
    		found_lat = this.getIntent().getExtras().getDouble("found_lat");
        	Log.v("intent data", "found_lat " + found_lat); 
    	}  
    	if(getIntent().hasExtra("found_lon")){
    		found_lon = this.getIntent().getExtras().getDouble("found_lon");
        	Log.v("intent data", "found_lon " + found_lon); 
    	}  
    	if(getIntent().hasExtra("use_my_location")){
    		use_my_location = this.getIntent().getExtras().getBoolean("use_my_location");
        	Log.v("intent data", "use_my_location " + use_my_location); 
    	}  
    	if(getIntent().hasExtra("allowed_types")){
	     	allowed_types = (ArrayList<String>) this.getIntent().getSerializableExtra("allowed_types");
		}  
    	
    	 // Tablets show the category button list beside the details, so it is built before the
    	 // site details are filled in.
    	 if(device == "tablet"){ 
    		 get_categories();
    	
    	 }
    	if(getIntent().hasExtra("filterList_")){
	     	filterList_ = (HashMap<String, String>) this.getIntent().getSerializableExtra("filterList_");
		} 
    	
    	
    	
    	// Runs after all extras are read, since it needs passed_id and the device value.
    	this.get_result();
    	
    	// Reports this screen view to the app's analytics tracker.
    	Tracker t = ((Application_Belrivo) getApplication()).getTracker(Application_Belrivo.TrackerName.APP_TRACKER);
    	
		t.setScreenName("Result Details Activity");
    	t.send(new HitBuilders.AppViewBuilder().build());
    	
	}
    
    /**
     * Fills the page for passed_id in three passes: site text and coordinates, then photos from
     * Locations_Images, then one row per feature of the site, grouped by feature category. The
     * connection is checked once at the start, so a connection lost midway still leads to download
     * attempts that end in the catch blocks. Downloads run on the calling thread, here inside
     * onCreate, so the page appears only after they finish.
     */
    public void get_result(){
    	
    	boolean no_net;
		if(functions.checkInternetConnection()){
			no_net = false;
		}else{
			no_net = true;
		}
    	
    	// --- first get site details
    	String string_id = String.valueOf(passed_id);
    	Log.i("images","our passed id is  "+ passed_id);
    	// The location data source is opened and closed around this single lookup; the type and
    	// feature sources instead reuse the shared database.
    	location_ds.open();
		Site_Location this_site = location_ds.getSiteByID(string_id);
		System.out.println("this_site----- :"+this_site);
		location_ds.close();
		
		String sub_title_out;
			
			// Type id 1 gets the fixed sub-title "Free Camp Sites"; any other id is looked up,
			// e.g. id 3 shows the name of LocationType 3.
			String cat_id = String.valueOf(this_site.getLocationTypeID());
			Log.i("images","******cat_id "+cat_id);
			if(cat_id.equalsIgnoreCase("1")){
				sub_title_out = "Free Camp Sites";
				Log.i("images","is free");
			}else{
				location_type_ds.open(database);
				LocationType this_cat = location_type_ds.getRowByID(cat_id);
				sub_title_out = this_cat.getLocationTypeName();
	        	
			}
		page_title.setText(this_site.getName());
		
		// Coordinates are stored as strings; parseDouble throws NumberFormatException if one is
		// not numeric, which would end onCreate.
		lat = Double.parseDouble(this_site.getLatitude());
		lon = Double.parseDouble(this_site.getLongitude());
		
		// Both branches do the same thing, so the sub-title is set identically on phone and
		// tablet.
		if(device == "tablet"){ 
			page_sub_title.setText(sub_title_out);
			functions.setLayoutFont(page_sub_title);
		}else {
			page_sub_title.setText(sub_title_out);
			functions.setLayoutFont(page_sub_title);
		}
		

		LinearLayout details_container = (LinearLayout) findViewById(R.id.details_container);
		details_container.setVisibility(View.VISIBLE);
		
		TextView details_body = (TextView) findViewById(R.id.details_body);
		TextView state = (TextView) findViewById(R.id.state);
		TextView loc_lat = (TextView) findViewById(R.id.loc_lat);
		TextView loc_lon = (TextView) findViewById(R.id.loc_lon);
		functions.setLayoutFont(details_body,loc_lat,loc_lon,state);
		
		loc_lat.setText("Latitude: " + this_site.getLatitude());
		loc_lon.setText("Longitude: " + this_site.getLongitude());
		
		details_body.setText(this_site.getLocation());
			// A state of "na", in any case, hides the state view instead of showing it.
			if(!this_site.getState().equalsIgnoreCase("na"))
				state.setText(this_site.getState());
			else
				state.setVisibility(View.GONE);
		
		
		// -- second get the pictures
		
		LinearLayout images_container = (LinearLayout) findViewById(R.id.images_container);
		
		String this_site_id = String.valueOf(this_site.getId());
		// Columns are used below by position: 0 is the image id that names the cached file, 1 the
		// location id, 2 the download URL.
		String _query = "select * from `Locations_Images` where FK_LocationID  = " + this_site.getId();
		
		Cursor images_cursor = database.rawQuery(_query, null);
		
		if (images_cursor != null) {
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			images_cursor.moveToFirst();
				
				while ( !images_cursor.isAfterLast() ) {
					
					int image_file_id = images_cursor.getInt(0);
					Log.i("images","in image loop ");
					Log.i("images","image_file_id "+image_file_id);
					
					Log.i("images","image location id "+ images_cursor.getInt(1));
					
					// Photos are cached as <image id>.jpg under belrivo/images on external
					// storage, the same path download_from_url("images", ...) writes.
					File imgFile = new  File(Environment.getExternalStorageDirectory()+"/belrivo/images/"+String.valueOf(image_file_id)+".jpg");
				        
											    

					// A cached photo is shown directly; otherwise it is downloaded only when the
					// connection check at the top succeeded.
					if(imgFile.exists()){
						
					    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					    ImageView my_image = new ImageView(this);
					    images_container.addView(my_image);
					    my_image.setImageBitmap(myBitmap);
					    my_image.setAdjustViewBounds(true);
					    // Photos are scaled to fit within 450 by 300 while keeping their aspect
					    // ratio.
					    my_image.setMaxHeight(300);
					    my_image.setMaxWidth(450);
					    my_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}else{
						Log.v("while loop", "\t cannot find image file on device");
						if(!no_net){
							try {
								Log.v("while loop", "\t attempt to dl from - "+images_cursor.getString(2));
								download_from_url("images", images_cursor.getString(2), String.valueOf(images_cursor.getInt(0)) );
					    	} catch (IOException e) {
								e.printStackTrace();
							}finally{
								// The finally block re-checks the file whether or not the download
								// threw, so a failed download simply adds no image.
								File imgFile1 = new  File(Environment.getExternalStorageDirectory()+"/belrivo/images/"+String.valueOf(image_file_id)+".jpg");
								if(imgFile1.exists()){
									Log.v("while loop", "\t file found after download");
								    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile1.getAbsolutePath());
									
								    ImageView my_image = new ImageView(this);
								    images_container.addView(my_image);
								    my_image.setImageBitmap(myBitmap);
								    my_image.setAdjustViewBounds(true);
								    my_image.setMaxHeight(300);
								    my_image.setMaxWidth(450);
								    my_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								}
							}
							
						}
					}

			    	images_cursor.moveToNext();
			    	
			    }
				
				images_cursor.close();
		}
		
		
		
		location_feature_ds.open(database);
		// Parents are feature categories; each one is asked for the features this site has.
		ArrayList<LocationFeatureCategory> groups = location_feature_ds.getAllParents();
		//for each group for current site - get filters
		int group_index = 0;

		for(LocationFeatureCategory group : groups) {
			// get groups container
			LinearLayout group_container = (LinearLayout) findViewById(R.id.slider_holder);

			String parent_id = String.valueOf(group.getId());
			String site_id = String.valueOf(this_site.getId());
			ArrayList<LocationFeature> filter_list = location_feature_ds.getAllRowsBySiteID(parent_id, site_id );
			System.out.println("filter_list----- : "+filter_list);
			int row_index = 0;
			for (LocationFeature filter : filter_list) {
				Log.v("while loop", "\t filter value; " + filter.getFeatureName());
				
				  // create new layout for this row
				  String text_to_set = filter.getFeatureName();
				  String index_to_set = String.valueOf(filter.getId());
			      // Rows are made clickable but get no listener here.
			      row = new RelativeLayout(this);
			      row.setClickable(true);
				  Log.v("intent data", "\t new row created");

				  // group_index counts groups and row_index counts rows within a group, so row_id
				  // is not unique: group 1 row 0 and group 0 row 1 both give 1.
				  int row_id  = group_index+row_index;
				  Log.v("intent data", "\t row id; "+ row_id );
			      group_container.addView(row);
			      // add checkbox
			      CheckBox cb = new CheckBox(this);
			      
			      // add text view 
			      TextView filter_name = new TextView(this);
			      functions.setBold(filter_name);
			      filter_name.setText(text_to_set);
			      filter_name.setPadding(70, 20, 0, 3);
			      
			      filter_name.setTextColor(getResources().getColor(R.color.filter_child_text_color));
			      // get the icon
			      row.setTag("set");
			      row.setPadding(10, 15, 5, 15);
			      row.addView(filter_name);
			      Cursor icon_cursor;
			      
			      // LIKE without wildcards matches the id text exactly, e.g. feature 7 selects
			      // icons whose FK_Location_FeatureID is '7'; a feature may have several icons,
			      // each added to the row.
			      String icon_query = "select * from `Locations_Icons` where FK_Location_FeatureID LIKE '"+index_to_set+"'";
					
				  icon_cursor = database.rawQuery(icon_query, null);
			      if (icon_cursor != null) {
			    	 Log.v("cursor", "\t cursor exists");
			    	 Log.v("cursor", "\t icon_cursor --- " + icon_cursor);
			    	 icon_cursor.moveToFirst();
					
						while ( !icon_cursor.isAfterLast() ) {
							Log.v("cursor", "\t in cursor loop");
							// Stays null if the file cannot be opened or decoded.
							Bitmap imgFile = null;
							int image_file_id = icon_cursor.getInt(0);
							Log.i("images","icon_file_id "+image_file_id);
					
							File sdCard = Environment.getExternalStorageDirectory();
					        // Feature icons are cached as <icon id>.png under
					        // belrivo/belrivo_icons, the folder passed to download_from_url
					        // below.
					        File directory = new File (sdCard.getAbsolutePath() + "/belrivo/belrivo_icons");
					        File file = new File(directory, String.valueOf(image_file_id)+".png");
							
							// Same cache-then-download order as the photos, but icons are PNG
							// files in belrivo_icons.
							if(file.exists()){
								Log.i("images","file exists round 1");
								FileInputStream streamIn = null;
								try {
									streamIn = new FileInputStream(file);
									imgFile = BitmapFactory.decodeStream(streamIn);
								} catch (FileNotFoundException e1) {
									e1.printStackTrace();
								} 
				    		  	try {
									streamIn.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								Log.i("images","file exists and is "+imgFile);
							}else{
								Log.i("images","file not there round 1");
								if(!no_net){
									try {
										Log.v("while loop", "\t attempt to dl from - "+icon_cursor.getString(2));
										download_from_url("belrivo_icons", icon_cursor.getString(2), String.valueOf(icon_cursor.getInt(0)) );
									} catch (IOException e) {
										e.printStackTrace();
									}finally{
										File original_icon = new File (directory, String.valueOf(image_file_id)+".png");
										
										if(original_icon.exists()){
											FileInputStream streamIn = null;
											try {
												streamIn = new FileInputStream(original_icon);
												imgFile = BitmapFactory.decodeStream(streamIn);
											} catch (FileNotFoundException e1) {
												e1.printStackTrace();
											} 
							    		  	try {
												streamIn.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
									
										}
									}
								}
					
							}
							
							
									    
							
							// file names the same path the download writes, so this holds for a
							// cached icon and for one just downloaded; icons are capped at 60 by
							// 60.
							if(file.exists()){
								ImageView my_image = new ImageView(this);
								
							    my_image.setImageBitmap(imgFile);
							    my_image.setAdjustViewBounds(true);
							    my_image.setMaxHeight(60);
							    my_image.setMaxWidth(60);
							    my_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							    row.addView(my_image);
						    }
							
							// Replaces the padding set when the row was created, and only for rows
							// whose cursor returned at least one icon.
							if(device == "tablet"){
								row.setPadding(10, 10, 25, 3);
							}else{
								row.setPadding(50, 15, 25, 0);
							}
							
					    	icon_cursor.moveToNext();
					    	
					    }
						
						icon_cursor.close();
					
			      }
			
				 

			
			// row_index and group_index only feed the row_id logged above.
			row_index++;
			}
			
			group_index++;
			
		}

    }
	
    
    /**
     * Builds one button per location type in button_list, each with its type icon and, for
     * unpurchased datasets, a padlock; pressing one stores search_category_id and opens
     * Cat_Type_Details_Activity. It is called only on tablets, after database is opened.
     */
    public void get_categories(){
        
    	location_type_ds.open(database);
		ArrayList<LocationType> categories = location_type_ds.getAllRows();
		
		Button search_now = (Button) findViewById(R.id.B_search_now);
		// The search-now button starts a fresh Search_Activity without finishing this one.
		search_now.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	Log.v("1234","search now clicked");
	            	Intent myIntent = new Intent(_this, Search_Activity.class);
	            	_this.startActivity(myIntent);
					
	            }
		 });
	        
		parent = (ViewGroup) findViewById(R.id.button_list);
		for (int i=0; i < categories.size(); i++) {
			   final LocationType this_type = categories.get(i);
			   // Inflated with attachToRoot false so the row can be filled in before the addView
			   // at the end of the loop.
			   View v = getLayoutInflater().inflate(R.layout.button_row, parent, false);
			   Button b = (Button) v.findViewById(R.id.B_btn);
			   b.setText(this_type.getLocationTypeName());
			   functions.setBold(b);
			   // The id is narrowed to int and then stored as long, so an id above
			   // Integer.MAX_VALUE would change value.
			   final long type_id = (int) this_type.getId();
			   String str_type_id = String.valueOf(type_id);
			   Log.v("1234", "type_id "+type_id);
			   
			   // Only the first matching icon row is used; its URL (column 1) and type id (column
			   // 0) go to get_type_icon.
			   String _query = "select FK_LocationTypeID, URL from `Location_Type_Icons` where `FK_LocationTypeID` LIKE '" + str_type_id + "'";
	    		
	    		Cursor icon_cursor;				
				icon_cursor = database.rawQuery(_query, null);
				Log.v("_query", "\t _query " + _query);
				ImageView img = null;
				if (icon_cursor != null) {
					Log.v("_query", "\t icon_cursor " + icon_cursor);
					// An empty cursor makes getString throw; the exception is caught and img stays
					// null, so the row shows no icon.
					try{
					    icon_cursor.moveToFirst();
			    		img = get_type_icon(icon_cursor.getString(1),icon_cursor.getInt(0));
					}catch(Exception e){
					  	e.printStackTrace();
					}
					icon_cursor.close();
				}else{
					Log.v("_query", " nothing here ");
				}
				
			   // Types 1, 2 and 4 store this_type.getId(); the others store the narrowed type_id
			   // and also get a purchase entry.
			   if(type_id == 1 || type_id == 2 || type_id == 4){
					b.setOnClickListener(new View.OnClickListener() {
		 	            @Override
		 	            public void onClick(View v) {
		 	            	SearchDataEditor.putLong("search_category_id", this_type.getId());
		 	            	SearchDataEditor.commit();
		 	            	//now move to cat_type_details
		 	            	Intent myIntent = new Intent(_this, Cat_Type_Details_Activity.class);
            	            _this.startActivity(myIntent);
		 				
		 	            }
		 	        });
				}else{
				     
					  b.setOnClickListener(new View.OnClickListener() {
			 	            @Override
			 	            public void onClick(View v) {
			 	            	SearchDataEditor.putLong("search_category_id", type_id);
			 	            	SearchDataEditor.commit();
			 	            	Log.v("1234", "row button clicked");
			 	            	Intent myIntent = new Intent(_this, Cat_Type_Details_Activity.class);
	            	            _this.startActivity(myIntent);
			 				
			 	            }
			 	        });	
					  // Seeds dataset_<id> with false only when the key is absent, so a stored
					  // true is not overwritten.
					  if(!Purchases.contains("dataset_"+str_type_id)){
						  Log.e("Test", "purchase not exist dataset_" + str_type_id);
						  PurchaseDetailsEditor.putBoolean("dataset_"+str_type_id,false);
					  }
					  PurchaseDetailsEditor.commit();
				}
			   
				
			   // The padlock shows only when the key exists and is false, and never for type 1;
			   // types 1, 2 and 4 get no key here, so they show one only if it was written
			   // elsewhere.
			   boolean check_dataset = Purchases.contains("dataset_"+str_type_id);
			   ImageView padlock = (ImageView) v.findViewById(R.id.padlock);
				
			   if(check_dataset){
				   boolean get_dataset_purchased = Purchases.getBoolean("dataset_"+str_type_id, false);
				   if(!get_dataset_purchased){
					  Log.v("1234", "dataset_"+str_type_id+" not purchased");
					  if(!str_type_id.equalsIgnoreCase("1"))
						padlock.setVisibility(View.VISIBLE);
				   }
				   
			   }
			   
			   RelativeLayout.LayoutParams params;
			   // The icon box is 65 by 65 pixels on high-density screens, else 40 by 40; margins
			   // depend on phone or tablet.
			   if(functions.high_density())
			   {
				   params = new RelativeLayout.LayoutParams(65, 65);
			   }
			   else{
				   params = new RelativeLayout.LayoutParams(40, 40);
			   }
			   
			   if(device == "tablet") {
				   params.leftMargin = 40;
				   params.topMargin = 20;
			   }
			   else{
				   params.leftMargin = 45;
				   params.topMargin = 35;
			   }
			   
			   // When get_type_icon returns null, the button row is added without an icon.
			   if(img != null)
				   ((ViewGroup)v).addView(img, params);
			   
			   parent.addView(v);
		   }
		Log.v("debug", "d 3 ");
	}
       
    
    
    public void onResume() {
		super.onResume();
		Log.v("Activity", "Activity resumed  " );
		// Replaces the activity transition with a fade whenever the screen returns.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	public void onRestart() {
		super.onRestart();
		Log.e("Test", "Activity Re-Started");
		
		// Coming back for any reason other than the directions hand-off restarts the app at
		// Splash_Activity; this activity itself is not finished.
		if(!activityresult){
			Intent myIntent2 = new Intent(Result_Details_Activity.this, Splash_Activity.class);
			startActivity(myIntent2); 
		}
		
	}
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		Log.v("Activity", "Activity onSaveInstanceState");
	}
	
	 
	
	
   	
    /**
     * Dispatches on the clicked view's id; each branch starts another screen, and only new search
     * finishes this one.
     */
    public void MenuButtonOnClick(View v) {
    	
    	// Back sends the saved search context (state, suburb, found coordinates, filters, allowed
    	// types) so the results list can be rebuilt.
    	if(v.getId() == R.id.B_back) {
    		Intent myIntent = new Intent(_this, Search_Results_Activity.class);
            Bundle b = new Bundle();
            b.putString("search_state", search_state ); 
        	b.putString("search_suburb", search_suburb ); 
        	b.putDouble("found_lat", found_lat ); 
        	b.putDouble("found_lon", found_lon ); 
        	myIntent.putExtra("filterList_", filterList_);
        	myIntent.putExtra("allowed_types", allowed_types);
            myIntent.putExtras(b);
            _this.startActivity(myIntent);
        }
    	
    	if(v.getId() == R.id.B_newsearch) {
    		Log.e("Test", "new search clicked");
    		Intent myIntent = new Intent(_this, Search_Activity.class);
    		Bundle b = new Bundle();
            myIntent.putExtras(b);
    		_this.startActivity(myIntent);
    		finish();
    	}
    	
    	if(v.getId() == R.id.B_map) {
    		// The map needs a connection; offline, functions.no_net_warn shows a warning instead.
    		if(functions.checkInternetConnection()){
    				Log.e("Test", "map clicked");
	    			Log.e("Test", "lat "+lat);
	    			Log.e("Test", "id to pass "+passed_id);
	    			
	    			
	    			Intent myIntent = new Intent(Result_Details_Activity.this, Map_Activity.class);
	    			
	    			Bundle b = new Bundle();
	    			// lat and lon hold the site coordinates set by get_result, and single_result
	    			// with passed_id tells the map screen which one site to centre on.
	    			b.putDouble("center_lat", lat);
	    			b.putDouble("center_lon", lon);
	    			myIntent.putExtra("allowed_types", allowed_types);
	    	    	b.putInt("passed_id", passed_id);
	    	    	myIntent.putExtra("filterList_", filterList_);
	    	    	b.putBoolean("single_result", true);
	    			myIntent.putExtras(b);
	
	    			startActivity(myIntent); 
    		}else{
    			functions.no_net_warn("map");
    		}

    	}
    	
    	if(v.getId() == R.id.B_directions) {
    		if(functions.checkInternetConnection()){
    			
	    		Log.e("Test", "directions clicked");
	    		location = null;
				// If the GPS cannot supply a location, the click does nothing.
				if (gps.canGetLocation) {
					location = gps.getLocation();
					if (location != null) {
						my_lat = location.getLatitude();
						my_lon = location.getLongitude();
						Log.e("1234", "clicked lat "+my_lat);
			        	Log.e("1234", "clicked lon "+my_lon);
			        	// Set before leaving so that onRestart, on return from the map app, does
			        	// not jump to Splash_Activity.
			        	activityresult = true;
						// Opens a Google Maps URL from the current fix to the site, e.g.
						// saddr=-33.8,151.2 and daddr=-27.5,153.0; ACTION_VIEW lets the system
						// pick the app that handles it.
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
								Uri.parse("http://maps.google.com/maps?saddr=" + my_lat + "," + my_lon
										+ "&daddr=" + lat + "," + lon));
									startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "Location not found",Toast.LENGTH_SHORT).show();
						my_lat = 0;
		        		my_lon = 0; 
					}
				}
				
    		}else{
    			functions.no_net_warn("directions");
    		}

    	}
    	
    	// About needs no extras; the empty bundle adds nothing to the intent.
    	if(v.getId() == R.id.B_about) {
			Log.v("1234", "about button clicked");
    		Intent myIntent = new Intent(_this, About_Activity.class);
            Bundle b = new Bundle();
            myIntent.putExtras(b);
            _this.startActivity(myIntent);
           
    	}
    }
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first back press is handled (repeat count 0); it builds the same intent as
			// the B_back button and consumes the event.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				Log.e("Test", "back clicked");
				Intent myIntent = new Intent(_this, Search_Results_Activity.class);
	            Bundle b = new Bundle();
	            b.putString("search_state", search_state ); 
	        	b.putString("search_suburb", search_suburb ); 
	        	b.putDouble("found_lat", found_lat ); 
	        	b.putDouble("found_lon", found_lon ); 
	        	myIntent.putExtra("filterList_", filterList_);
	        	myIntent.putExtra("allowed_types", allowed_types);
	            
	            myIntent.putExtras(b);
	            _this.startActivity(myIntent);
			  return true;
			}
			return super.onKeyDown(keyCode, event);
     }  
    
    private Handler ProgressHandler;
    
    /**
     * Returns a 50 by 50 ImageView for a category icon, reading belrivo_type_icons/<id>.png and
     * downloading it first when absent and online; returns null when no file could be opened.
     * file_exists is set only after a stream opens, so a file that vanishes between the check and
     * the open also yields null.
     */
    public ImageView get_type_icon(String image_url, int image_file_id){
    	
    	boolean no_net;
		if(functions.checkInternetConnection()){
			no_net = false;
		}else{
			no_net = true;
		}
    	
    	Bitmap imgFile = null;
    	ImageView my_image = null;
    	boolean file_exists = false;
    	Log.v("cursor", "\t in cursor loop");
		Log.i("images","icon_file_id "+image_file_id);
		
		// Type icons are cached as <type id>.png under belrivo/belrivo_type_icons, the folder
		// download_caticon_from_url writes.
		File file = new  File(Environment.getExternalStorageDirectory()+"/belrivo/belrivo_type_icons/"+String.valueOf(image_file_id)+".png");
		Log.i("images","debug 70");
		FileInputStream streamIn = null;
		Log.i("images", "debug 71 "+file);
		if(file.exists()){
			Log.i("images","file exists");
			
			try {
				Log.i("images","file exists first attempt");
				streamIn = new FileInputStream(file);
				imgFile = BitmapFactory.decodeStream(streamIn);
				file_exists = true;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} 
	  	try {
				streamIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			if(!no_net){
				try {
					// A failed download is only logged; the finally block then checks the file
					// again.
					download_caticon_from_url(image_url, String.valueOf(image_file_id) );
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(file.exists()){
						Log.i("images","file exists");
				
						try {
							Log.i("images","file exists first attempt");
							streamIn = new FileInputStream(file);
							imgFile = BitmapFactory.decodeStream(streamIn);
							file_exists = true;
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} 
		  	try {
							streamIn.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				
					}
				}
			}
			
		}
		
				    
		
		// decodeStream can still return a null bitmap for an unreadable file, in which case the
		// ImageView is shown empty.
		if(file_exists){
			Log.i("images","file exists and is "+imgFile);
			my_image = new ImageView(this);
			
			
			
		    my_image.setImageBitmap(imgFile);
		    my_image.setAdjustViewBounds(true);
		    my_image.setMaxHeight(50);
		    my_image.setMaxWidth(50);
		    my_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    }
	
		return my_image;
    }
   		
  		
  		/**
  		 * Same download as download_from_url, but always written as .png into belrivo_type_icons.
  		 */
  		public void download_caticon_from_url(String url_str, String imageID) throws IOException {
              	
              	// Copies the whole response body to belrivo_type_icons/<imageID>.png, creating the
              	// folder when needed; an existing file of that name is overwritten.
              	File storagePath = Environment.getExternalStorageDirectory();
              	
              	// category icons are read back from belrivo_type_icons in get_type_icon
              	File dir = new File (storagePath.getAbsolutePath(), "/belrivo/belrivo_type_icons");
                //if folder doesnt exist, make it
                if (!dir.exists()) {
                    dir.mkdirs();
                }
              	
              	OutputStream output = null;
                URL url = new URL(url_str);  
           	    // Open a stream to download the image
                InputStream input = null;
				try {
					// A failed openStream is logged and rethrown, so the caller's finally block
					// finds no new file.
					input = url.openStream();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
                // The target file is created only once the URL connection is open.
                output = new FileOutputStream(new File(dir, imageID + ".png" )  );
                 
                try { 
               	   // Start reading through input stream
                   byte data[] = new byte[1024]; 
                   int count; 
                   // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                   while ((count = input.read(data, 0, data.length)) >= 0) {  
                      // Write to file 
                       output.write(data, 0, count); 
                   } 
              } finally {
            
            	  //close output stream
                  if (output != null) {
                      // Both streams are closed even if a write fails; the write error still
                      // propagates to the caller.
                      output.close();
                      Log.e("Test", "file downloaded");       
                  }
            	  //close input stream
                  if (input != null) {
                      input.close();      
                  }
              }
        }
  		
  		/**
  		 * Saves the URL's body as belrivo/<folder>/<imageID>.<ext> on external storage. The
  		 * folder is created when it is absent.
  		 */
  		public void download_from_url(String folder, String url_str, String imageID) throws IOException {
              	
              	// Writes under belrivo/<folder> on external storage, e.g. folder "images" with id
              	// 12 gives belrivo/images/12.jpg.
              	File storagePath = Environment.getExternalStorageDirectory();
              	
              	File dir = new File (storagePath.getAbsolutePath(), "/belrivo/" + folder);
                //if folder doesnt exist, make it
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                
                String extension = "png";
                // jpg only for the "images" folder; every other folder, such as belrivo_icons,
                // gets png, matching the names get_result reads back.
                if(folder == "images")
                	extension = "jpg";
                
              	
              	OutputStream output = null;
                URL url = new URL(url_str);  
           	    // Open a stream to download the image
                InputStream input = null;
				try {
					input = url.openStream();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
                // FileOutputStream replaces any existing file of the same name.
                output = new FileOutputStream(new File(dir, imageID + "." + extension )  );
                 
                try { 
               	   // Start reading through input stream
                   byte data[] = new byte[1024]; 
                   int count; 
                   // Same chunked copy as in download_caticon_from_url.
                   while ((count = input.read(data, 0, data.length)) >= 0) {  
                      // Write to file 
                       output.write(data, 0, count); 
                   } 
              } finally {
            
            	  //close output stream
                  if (output != null) {
                      output.close();
                      Log.e("Test", "file downloaded");       
                  }
                  
                  
            	  //close input stream
                  if (input != null) {
                      input.close();      
                  }
                  
              }
        }

}
