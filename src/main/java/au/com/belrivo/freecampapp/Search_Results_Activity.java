/*
 * Shows a list of camp sites that match the saved search, ordered by distance from a reference
 * point. onCreate reads the search settings from the "SearchDetails" preferences and the intent
 * extras, then picks the reference coordinates from GPS or from a stored suburb. onResume then
 * calls get_results, which queries Location_Datasource, sorts the rows with
 * getDistanceBetweenPoints and DistanceComparator, and binds them to the list. On tablets,
 * get_categories also builds a column of category buttons, each with an icon from get_type_icon
 * and a padlock based on the "Purchases" preferences.
 */
package au.com.belrivo.freecampapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Search_Results_Activity extends Activity {
	/**
	 * Keys of the filterList_ map, passed to getAllRows as the feature filter.
	 */
	ArrayList<String> feature_ids ;
	private Results_Adapter adapter;
	private Location_Datasource location_ds;
	private Location_Type_Datasource location_type_ds;
	Location location;
	private Handler ProgressHandler;
	private ProgressDialog progDailog;
	/**
	 * Single words split from the saved keyword string, passed to getAllRows; left empty when the
	 * keyword string has two characters or fewer.
	 */
	ArrayList<String> outkeywords;
	SharedPreferences.Editor SearchDataEditor, PurchaseDetailsEditor; 
	SharedPreferences Purchases;
	boolean use_my_location ;
	/**
	 * Reference point for the search and for every distance in the list; it stays 0,0 when no
	 * location could be found.
	 */
	double lat = 0, lon = 0, address_lat = 0 , address_lon = 0;
	double found_lat,found_lon;
	long cuurent_search_category_id;
	String search_suburb,search_keyword;		
	String search_state 		= "State";
	/**
	 * Header that onCreate extends with each filter value followed by " - ".
	 */
	String filter_str = "FILTERS APPLIED: \n";
	HashMap<String, String> filterList_ ;
	ArrayList<String> allowed_types;
	
	ListView listView1;
	
	Button map, back;
	TextView page_title, page_sub_title;

	GPSTracker gps;	
	Functions functions;
	Config config;
	SQLiteDatabase database;
	
	TextView page_title2, page_sub_title2;
	String device;
	
	boolean paid_user;
	Cursor suburb_cursor;
	
	String final_search_category_id;
	long search_category_id;
	
	ViewGroup parent;
	
	String[] keywords;
	
	LocationType this_cat;
	
	/**
	 * Static handle to the current instance, used by the anonymous listeners, dialogs and intents
	 * in place of an outer-class reference.
	 */
	static Activity _this;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("Page Name", "Search Results List ");
		
		functions 	= new Functions(this);
		config 		= new Config(this, functions);
		device = config.GetDevice();
		_this = this;  
		
		// The device string picks the layout; only the phone layout has page_title2 and
		// page_sub_title2, so those fields are set only in the phone branch.
		if (device != null){
	   	  	if (device == "phone"){
	   	  	     setContentView(R.layout.search_results_phone);
	 	  
	   	  	     page_title2		 	= (TextView) 	findViewById(R.id.page_title2);
	   	  	     page_sub_title2		= (TextView) 	findViewById(R.id.page_sub_title2);
	 	  
	   	  	     functions.setLayoutFont(page_title2, page_sub_title2); 
		      }
	 	  
	   	  	if (device == "tablet"){
	   	  	     setContentView(R.layout.search_results);
		      }
		}
		
		// Opens a readable database for this activity; get_categories runs raw icon queries on it
		// and passes it to location_type_ds.
		MySQLiteHelper myDbHelper = new MySQLiteHelper(this, functions);
		
		try { 
		    //This is just for the current Activity
		    database = myDbHelper.getReadableDatabase();
		} catch(Exception sqle) { sqle.printStackTrace(); }
		

		// Handler that ignores every message; get_results sends it an empty message after posting
		// the list work.
		ProgressHandler = new Handler(){
		    public void handleMessage(Message msg){}
		};
		
		listView1			= (ListView) 	findViewById(R.id.listView1);
		page_title 			= (TextView) 	findViewById(R.id.page_title);
		page_sub_title 		= (TextView) 	findViewById(R.id.page_sub_title);
		map					= (Button) 		findViewById(R.id.B_map);	
		back				= (Button) 		findViewById(R.id.B_back);	
			
		functions.setButtonFont(map, back);
		functions.setLayoutFont(page_title, page_sub_title);   
		
		location_ds = new Location_Datasource(this);
		location_type_ds = new Location_Type_Datasource(this);
		
		SharedPreferences UserDetails 		= getApplicationContext().getSharedPreferences("UserDetails", 0);
		SharedPreferences SearchDetails 	= getApplicationContext().getSharedPreferences("SearchDetails", MODE_PRIVATE);
		SearchDataEditor = SearchDetails.edit();
		
		Purchases 					= getApplicationContext().getSharedPreferences("Purchases", 0);
		PurchaseDetailsEditor 		= Purchases.edit();
		
		paid_user						= UserDetails.getBoolean("paid_user", false); 
		
		cuurent_search_category_id 		= SearchDetails.getLong("search_category_id", 0);
		use_my_location 				= SearchDetails.getBoolean("use_my_location", true); 
		// The found coordinates are kept in preferences as strings and parsed here; they are used
		// only when a suburb search is active.
		found_lat 						= Double.parseDouble(SearchDetails.getString("found_lat", "")); 				
		found_lon 						= Double.parseDouble(SearchDetails.getString("found_lon", ""));				
		search_keyword 					= SearchDetails.getString("search_keywords", "");
		search_state					= SearchDetails.getString("search_state", "");
		search_suburb 					= SearchDetails.getString("search_suburb", "");		
		
		Log.v("intent", "search_state *" + search_state+"*");
		// "State" is the unselected value, so it becomes null before it is passed to getAllRows.
		if (search_state.equalsIgnoreCase("State")){
			search_state = null;
		}		
		
		outkeywords = new ArrayList<String>();
		// For example "river camp" splits on single spaces into the two keywords "river" and
		// "camp", while "ab" adds none.
		if (search_keyword.length()>2){		
			keywords = search_keyword.split(" ");
			for (int i = 0; i<keywords.length; i++){
			    Log.v("intent", "keyword "+keywords[i] );
			    outkeywords.add(keywords[i]);
			}
		}		
		// An intent extra overrides the saved use_my_location flag; the resulting value is written
		// back to preferences below.
		if (getIntent().hasExtra("use_my_location")){
			use_my_location 	= getIntent().getExtras().getBoolean("use_my_location");
			Log.v("intent data", "use_my_location "+ use_my_location);		}
		
		feature_ids = new ArrayList<String>();
		// Each entry's value goes into the text header and each key into feature_ids. For example
		// {"12":"Toilets"} gives feature_ids ["12"] and filter_str "FILTERS APPLIED: \nToilets -
		// ".
		if (getIntent().hasExtra("filterList_")){
			filterList_ 					= (HashMap<String,String>) getIntent().getSerializableExtra("filterList_") ;
			Log.v("intent data", "filterList_ "+filterList_ );
			
			if (filterList_ != null){
				Iterator<Map.Entry<String, String>> it = filterList_.entrySet().iterator();
			    while (it.hasNext()) {			    	
			    	Map.Entry<String, String> pairs = it.next();
			 	   	 
				    // get the value from filterMap
				    filter_str += pairs.getValue() + " - ";				   
				    Log.v("intent data", "	 filter value; "+ pairs.getValue());
				    				    	
				   	// get the key from filterMap
	   		    	String this_key = pairs.getKey();
	   		    	Log.v("intent data", "	 this_key; "+ this_key);
	   		    	feature_ids.add(this_key);
	   		    	
			    }  
			    
			}				
		}
		if (getIntent().hasExtra("allowed_types")){
			allowed_types 						= (ArrayList<String>) getIntent().getSerializableExtra("allowed_types") ;
		}
		Log.v("intent", "allowed_types "+ allowed_types );
		
		Log.v("intent", "debug 2" );
		
		
		gps = new GPSTracker(this);

		// With use_my_location, lat and lon come from GPS; when GPS is unavailable a settings
		// alert is shown and both stay 0.
		if (use_my_location){	
			SearchDataEditor.putBoolean("use_my_location", use_my_location); // Storing boolean - true/false
			SearchDataEditor.commit(); // commit changes
			
			location = null;
			if(gps.canGetLocation ){
		        location = gps.getLocation();
		        if(location != null){
		        	lat = location.getLatitude();
			        lon = location.getLongitude();	 
			        Log.v("location", "lat "+lat);
		        }
			} else{
		       	gps.showSettingsAlert();
		    }	 		 	
		}else{
			//here we need to grab the long and lat for the selected suburb			
			SearchDataEditor.putBoolean("use_my_location", false); // Storing boolean - true/false
			SearchDataEditor.commit(); // commit changes
			
			// A non-empty suburb means the suburb's stored coordinates are the reference point.
			// With no suburb, location_setup tries GPS but shows no alert.
			if(search_suburb.length()>0){
			        Log.v("intent data", "found_lat "+found_lat);
			        lat = found_lat;
			        Log.v("intent data", "found_lon "+found_lon);
			        lon = found_lon;
			        if (device == "phone"){
			        	page_sub_title2.setText("Close to "+search_suburb );
		    		}
			}else{
		        location_setup();
		        if (device == "phone"){
		        	page_sub_title2.setText("Close to me" );
	    		}
			}
		}	
		
		// Category buttons exist only in the tablet layout.
		if (device == "tablet"){
	   	  	get_categories();
		}
    	
    	// Reports a screen view for this activity to the app's analytics tracker.
    	Tracker t = ((Application_Belrivo) getApplication()).getTracker(
                Application_Belrivo.TrackerName.APP_TRACKER);
        t.setScreenName("Search Results Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
    		
		
	}
	
	/**
	 * Same GPS lookup as in onCreate but without the settings alert; lat and lon keep their
	 * previous values if no fix is returned.
	 */
	public void location_setup(){
		location = null;
		if(gps.canGetLocation ){
	        location = gps.getLocation();
	        if(location != null){
	        	lat = location.getLatitude();
		        lon = location.getLongitude();		        
	        }
		}
	}
	
	/**
	 * Called from onResume, so the list is rebuilt each time the activity returns to the
	 * foreground, using whatever lat, lon and filters the fields hold at that point.
	 */
	public void get_results(){
		progDailog = ProgressDialog.show(_this,"Loading Results", "Please Wait....");
		
   		// The background thread only posts the query and list binding to the UI thread, because
   		// they touch views. It then signals ProgressHandler and dismisses the progress dialog, and
   		// the catch covers only that posting.
   		new Thread(){
		    public void run(){
		    try{ 
		    	runOnUiThread(new Runnable(){
		    		public void run(){
		    			
				    	System.out.println("search_state before grab----- :" + search_state);			 
		    			
				    	location_ds.open();
				    	
				    	// Rows are filtered by allowed types, keywords, feature ids and state,
				    	// with lat and lon also passed to the query.
				    	ArrayList<Site_Location> all_locations 			= location_ds.getAllRows(allowed_types, outkeywords, feature_ids, search_state, lat, lon);
				    	
				    	System.out.println("all_locations----- :" + all_locations);
				    				    	
				    	//calculating distance between the entered location and the search results to be shown in the result list
						for (Site_Location sl: all_locations)
						{
						    // Each site's distance in kilometres from the reference point is
						    // stored on the row, so the sort and the adapter can use it.
						    double dis = getDistanceBetweenPoints(Double.parseDouble(sl.getLatitude()), Double.parseDouble(sl.getLongitude()), lat, lon);
						    sl.setDistance(dis);								   
						}
						
						// Ascending order, so the nearest site is first.
						Collections.sort(all_locations, new DistanceComparator());
						
						location_ds.close();			    			

						// The "relative to" label shows the suburb when one was searched,
						// otherwise "me".
						String near = null;
						if(search_suburb.length()>0){
							near = search_suburb;
						}else{
							near = "me";
						}
						
						
						String number_of_results = String.valueOf(all_locations.size());
						
						// The phone layout splits the count and the place into separate title
						// views, while the tablet puts each into a single line.
						if (device == "phone"){
							page_title.setText("Search Results");
							page_title2.setText(number_of_results);
				    		page_sub_title.setText("Locations relative to");
				    		page_sub_title2.setText("\""+near+"\"");
				    	}else{
				    		page_title.setText(number_of_results + " Search Results");
				    		page_sub_title.setText("Locations relative to \""+near +"\"");
				    	}	

				    	if (device == "phone"){
				    		adapter = new Results_Adapter(_this, _this, R.layout.result_row_phone, all_locations, lat, lon);
				    	}else{
				    		adapter = new Results_Adapter(_this, _this, R.layout.result_row, all_locations, lat, lon);
				    	}
				    	
				    	Log.i("1234", "debug 1");
				      	
				      	Log.i("1234", "debug 2");
				      	listView1.setAdapter(adapter);
				    	Log.i("1234", "debug 3");
				    	
				    	int count = adapter.getCount();
				    	Log.i("1234", "count "+count);		    	
				      	
				        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				            @Override
				            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				            	// Opens the details screen with the tapped site's id and
				            	// coordinates, and forwards the current filters and allowed types.
				            	Site_Location site_location = adapter.getItem(position);
				            	double pass_lat = Double.parseDouble(site_location.getLatitude());
				            	double pass_lon = Double.parseDouble(site_location.getLongitude());
				            	Log.i("1234", "row was clicked "+site_location.getId());
				            	
				            			            	                	
				                // The site id is narrowed to int because the details screen reads
				                // it as "passed_id" with putInt.
				                int pass_id = (int) site_location.getId(); 
				                Log.i("1234", "debug pass id  "+pass_id  );
				               
				                Intent i2 			= new Intent(v.getContext(), Result_Details_Activity.class);
				                
				            	Bundle b 			= new Bundle();				            	
				            	
				            	i2.putExtra("filterList_", (Serializable) filterList_ );
				            	i2.putExtra("allowed_types", (Serializable) allowed_types );
				            	
				            	b.putInt("passed_id", pass_id);
				            	b.putDouble("lat", pass_lat);
				            	b.putDouble("lon", pass_lon);				            	
				            	
				            	i2.putExtras(b);
				            	startActivity(i2);
				        	}
				        });
				        
				        //if no results found
				        if (count == 0){
				        	Log.i("1234", "none found");
				        	AlertDialog.Builder dialog = new AlertDialog.Builder(_this); 
				        	dialog.setMessage("Try changing your search criteria ")
				    	       .setCancelable(false)
				    	       .setTitle("No Results Found")           
					    	   .setPositiveButton("Try again",new DialogInterface.OnClickListener() {
					    				public void onClick(DialogInterface dialog, int id) {
	            	    				 	Intent myIntent = new Intent(_this, Search_Activity.class);
	        	    						_this.startActivity(myIntent); 
	            	    				 	dialog.cancel();
	            	    				}
		    				});
				        	AlertDialog alert = dialog.create();
				        	alert.show();
				        	Log.i("1234", "not in view");
				        }		 	 
				        
		    		}
		    	});
		      	}catch (Exception e) {
		      	}
		      	ProgressHandler.sendEmptyMessage(0);
		      	progDailog.dismiss();
		   		}
		      	}.start();
	}
		
	/**
	 * Orders sites by the distance set in get_results; Double.compare keeps the order consistent
	 * for equal values.
	 */
	public class DistanceComparator implements Comparator<Site_Location> {
	    @Override
	    public int compare(Site_Location o1, Site_Location o2) {
	    	return Double.compare(o1.getDistance(), o2.getDistance());
	    }
	}
	
	/**
	 * Builds one inflated button row per location type under button_list. Clicking a row stores
	 * its id as "search_category_id" and opens Cat_Type_Details_Activity.
	 */
	public void get_categories(){
	    location_type_ds.open(database);
	    final ArrayList<LocationType> categories = location_type_ds.getAllRows();
	    
	    Button search_now = (Button) findViewById(R.id.B_search_now);
	    
        search_now.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Log.v("1234", "search now clicked");
            	Intent myIntent = new Intent(_this, Search_Activity.class);
        	    _this.startActivity(myIntent);
        	}
		});
        
      	parent = (ViewGroup) findViewById(R.id.button_list);
      	
      	for (int i = 0 ; i < categories.size() ; i++){
      		
      		final LocationType this_type =  categories.get(i);
      			
      		View v = getLayoutInflater().inflate(R.layout.button_row, parent, false);
      		final Button b = (Button)v.findViewById(R.id.B_btn);
      		b.setText(this_type.getLocationTypeName());      		
      		functions.setBold(b);
      		
			ImageView icon_image = null;
			
      		// The id is narrowed to int and then widened to long, and its string form is used in
      		// the icon query and the purchase keys.
      		final long type_id = (int)this_type.getId();
      		final String str_type_id  = String.valueOf(type_id);
      		
            Log.v("1234", "type_id " + type_id);
            
            // Column 0 (the type id) names the locally cached icon file, and column 1 is its
            // download URL.
            String _query = "select FK_LocationTypeID, URL from `Location_Type_Icons` where `FK_LocationTypeID` LIKE '"+str_type_id+"'";
			Cursor icon_cursor = database.rawQuery(_query, null);  	
			Log.v("_query", "	 _query "+_query);
			if (icon_cursor != null) {			
				Log.v("_query", "	 icon_cursor "+icon_cursor);
				try{		 	
				
					// If the query returns no rows, getString fails, the exception is logged, and
					// icon_image stays null.
					icon_cursor.moveToFirst();
					String image_url 		= icon_cursor.getString(1); 
					int image_file_id 		= icon_cursor.getInt(0);			
					icon_image 				= get_type_icon(image_url, image_file_id);
				} catch (Exception e)
				{
					e.printStackTrace();
				}	
				icon_cursor.close();

			}else{
				Log.v("_query", " nothing here ");
			}
           		      	
			 // Types 1, 2 and 4 store the type's own id on click. Other types store type_id, and
			 // only these also get a purchase entry initialised.
			 if (type_id == 1 || type_id == 2 || type_id == 4 ){
				 b.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	SearchDataEditor.putLong("search_category_id", this_type.getId());		            	
		            	SearchDataEditor.commit(); // commit changes
		            	Intent myIntent = new Intent(_this, Cat_Type_Details_Activity.class);
		            	_this.startActivity(myIntent);
		        	}
				});
	
				}
				else
				{
					b.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			            	Log.v("1234", "row button clicked");
			            	SearchDataEditor.putLong("search_category_id", type_id);	
			            	SearchDataEditor.commit(); // commit changes
			            	Intent myIntent = new Intent(_this, Cat_Type_Details_Activity.class);	
			            	_this.startActivity(myIntent);	            	
			        	}
					});
			
			// Adds "dataset_<id>" = false only when the key is absent, so an existing purchase
			// flag is never overwritten.
			if (!Purchases.contains("dataset_"+str_type_id)){
				Log.e("Test", "purchase not exist dataset_"+str_type_id);  
				PurchaseDetailsEditor.putBoolean("dataset_"+str_type_id, false); // Storing boolean - true/false   
			}
			
			PurchaseDetailsEditor.commit();
		}
			
            
     		ImageView padlock = (ImageView) v.findViewById(R.id.padlock);
     		
			// A padlock appears only when the dataset key exists and is false, and never for type
			// "1". Types that never got a key show no padlock.
			if (Purchases.contains("dataset_"+str_type_id))
			{																		
				if ( Purchases.getBoolean("dataset_"+str_type_id, false) == false){  
					Log.v("1234", "dataset_"+str_type_id+" not purchased");
					if (!str_type_id.equalsIgnoreCase("1")){
						padlock.setVisibility(View.VISIBLE);
					}
				}	                  		           
	        }
			
			RelativeLayout.LayoutParams params;			
			
			// Icon size and offset depend on screen density. For example, high density gives a
			// 65x65 icon at left 40 and top 20 on a tablet, or left 45 and top 35 on a phone.
			if (functions.xtra_high_density()){				
				params = new RelativeLayout.LayoutParams(90,90); 
				Log.d("screen", "is extra high def");
				
				params.leftMargin 			= 90;
				params.topMargin 			= 55;
			}else{
				if (functions.high_density()){				
					params = new RelativeLayout.LayoutParams(65,65); 
					
					Log.d("screen", "is high def");
				}else{
					
					params = new RelativeLayout.LayoutParams(40,40);	
			     }
				
				if (device == "tablet"){		     
				     params.leftMargin 			= 40;
				     params.topMargin 			= 20;
				}else{
					params.leftMargin 			= 45;
				     params.topMargin 			= 35;
				}
			}
	    
     		// Adds the icon over the button in the inflated row. Any exception is logged, so the
     		// row is still added to parent below.
     		try{
				//what this does is add the image to the button in the layout     			
				((ViewGroup) v).addView(icon_image, params);

			}catch (Exception e){
				e.printStackTrace();
			}
			
			
			parent.addView(v);
			
      		
      	}
      	Log.v("debug", "d 3 ");
	}
	
	
	@Override
	public void onPause() {
	   super.onPause(); 
	   Log.v("Activity", "Activity paused  " );
	}
		
	@Override
	public void onResume() {
	   super.onResume();
	   Log.v("Activity", "Activity resumed  " );
		      
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	
		// reload the result list
		get_results();
	  
	}
	@Override
	public void onRestart() {
	   super.onRestart();
	   
	   Log.e("Test", "Activity Re-Started");
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
	    super.onSaveInstanceState(icicle);
	    Log.v("Activity", "Activity onSaveInstanceState" );
	}
	
	//This handles button clicks
	public void MenuButtonOnClick(View v) {       
    	
		// Buttons are told apart by view id. Back returns to Search_Activity and carries the
		// current filter map.
		if (v.getId()==R.id.B_back){
			
		   	
    		Log.e("Test", "back clicked");
    		Intent myIntent = new Intent(_this, Search_Activity.class);
    		Bundle b = new Bundle();
    		
    		myIntent.putExtra("filterList_", filterList_ );
          	myIntent.putExtras(b);
    		_this.startActivity(myIntent);
    	}
		
		if (v.getId()==R.id.B_map){  
			
			// The map needs a connection. It is centred on the reference point, gets the allowed
			// types, and single_result=false means it is not showing a single site.
			if (functions.checkInternetConnection()){
				Log.e("Test", "map clicked");
				Log.e("Test", "lat " +lat);
				Intent myIntent = new Intent(this, Map_Activity.class);						
		    	Bundle b = new Bundle();
				
				b.putDouble("center_lat", lat);
				b.putDouble("center_lon", lon);
				myIntent.putExtra("allowed_types", allowed_types);
		    	
		    	b.putBoolean("single_result", false);
		    	
		      	myIntent.putExtras(b);
				_this.startActivity(myIntent);
			}else{
				functions.no_net_warn("map");	 
			}
			
		}
				
		if (v.getId()==R.id.B_about){
        	Log.v("1234", "about button clicked");
        	Intent myIntent = new Intent(_this, About_Activity.class);							
        	Bundle b = new Bundle();
  	
          	myIntent.putExtras(b);
        	_this.startActivity(myIntent); 
    	}
	}
	
	
	//this handles the phone back button the same as
	// the local back button, go back to search page
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
    	// Only the first back press event, with a repeat count of 0, is consumed and opens
    	// Search_Activity. Repeats and other keys go to the default handling.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
    		Log.e("Test", "back clicked");
    		Intent myIntent = new Intent(_this, Search_Activity.class);
    		_this.startActivity(myIntent);
    		return true;
        }else{
        	result = super.onKeyDown(keyCode, event);
        }
		return result;
    }
    
    /**
     * Haversine great-circle distance in kilometres. For example (0,0) to (0,1) gives dLon
     * 0.017453 rad, a about 7.615e-5, c about 0.017453 and d about 111.3 km.
     */
    public double getDistanceBetweenPoints(double latitude1, double longitude1, double latitude2, double longitude2) {
    	double R = 6378.1; //radius of earth in kilometers
    	double lat1 = Math.toRadians(latitude1);
    	double lon1 = Math.toRadians(longitude1);
    	double lat2 = Math.toRadians(latitude2);
    	double lon2 = Math.toRadians(longitude2);
    	double dLat = lat2-lat1;
    	double dLon = lon2-lon1;

    	double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
    			Math.cos(lat1) * Math.cos(lat2) * 
    			Math.sin(dLon/2) * Math.sin(dLon/2);
    	// atan2 of sqrt(a) and sqrt(1-a) gives the central angle, which R scales into kilometres.
    	double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
    	double d = R * c;

    	return d;
    }
    
    /**
     * Loads a category icon from the local cache, downloading it first if the file is missing and
     * the device is online. It returns an ImageView capped at 50x50, or null when no file could be
     * read.
     */
    public ImageView get_type_icon(String image_url, int image_file_id){
    	boolean no_net = false;
		boolean file_exists = false; 	
		
		Bitmap imgFile = null;
		
		if (!functions.checkInternetConnection() ){	
			no_net = true;
		}
		
		Log.v("cursor", "	 in cursor loop");
		
		//The image file id matches the name of the locally stored image
		
		Log.i("images", "icon_file_id " + image_file_id);		    				
		// The cache path is belrivo/belrivo_type_icons/<id>.png under external storage, the same
		// directory download_from_url writes to.
		File file = new File(Environment.getExternalStorageDirectory() +"/belrivo/belrivo_type_icons/"+image_file_id+".png");									
		Log.i("images", "debug 70");
	    
		FileInputStream streamIn = null;
		
		Log.i("images", "debug 71 " + file);
		
		if (file.exists()) {									
			Log.i("images", "file exists");	
			try {
				Log.i("images", "file exists first attempt");
				streamIn = new FileInputStream(file);
				
				imgFile = BitmapFactory.decodeStream(streamIn);
				
				file_exists = true;
					
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}     
	        try {
				streamIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// Offline with no cached file, nothing is attempted and the method returns null.
			if(no_net){
				
			}else{
				//try to download the image
				try {
					download_from_url(image_url, String.valueOf(image_file_id));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The finally block re-checks the file after the download attempt, so a cached
					// copy is still used if the download threw.
					if (file.exists()) {
						Log.i("images", "file exists");
						try {
							Log.i("images", "file exists first attempt");
							streamIn = new FileInputStream(file);
							
							imgFile = BitmapFactory.decodeStream(streamIn);
							
							file_exists = true;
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
		}
		ImageView icon_image = null;
		// file_exists is true once a stream was opened and decoded. The bitmap itself can be null
		// if decoding failed.
		if(file_exists == true){
			Log.i("images", "file exists and is " + imgFile);
			
			icon_image = new ImageView(this);
			icon_image.setImageBitmap(imgFile);
			icon_image.setAdjustViewBounds(true);
			icon_image.setMaxHeight(50);
			icon_image.setMaxWidth(50);
			icon_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		
		return icon_image;
    }
    
	/**
	 * Saves the resource at url_str as <imageID>.png in the icon cache directory, creating the
	 * directory first if needed. Failures are logged and rethrown to the caller.
	 */
	public void download_from_url(String url_str, String imageID) throws IOException {

	    File storagePath = Environment.getExternalStorageDirectory();
	    File dir = new File(storagePath.getAbsolutePath(),"/belrivo/belrivo_type_icons"); // same directory get_type_icon reads from

	    if (!dir.exists()) //create the new directory if it doesn't exist
	        dir.mkdirs();

	    URL url = new URL(url_str);

	    InputStream input = null;
	    try {
	        input = url.openStream();
	    } catch (IOException e) {
	        e.printStackTrace();
	        throw e;
	    }
	    // download the file here
	    OutputStream output = new FileOutputStream (new File(dir, imageID+".png"));
	    try {
	        try {
	            byte[] buffer = new byte[1024];
	            int bytesRead = 0;
	            // Copies the data in 1 KB chunks until read returns -1 at the end of the stream.
	            while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0)
	            {
	               output.write(buffer, 0, bytesRead);
	            }
	        } finally {
	           // The output is closed before the input so the written file is complete even if
	           // closing the URL stream throws.
	           output.close();
	           Log.e("Test", "file downloaded");

	        }
	    } finally {
	        input.close();
	    }
	}
	
}
