/*
 * Shows every location returned by Location_Datasource as a marker on a Google map, optionally
 * centred on coordinates passed in the intent. onCreate reads intent extras and saved search
 * preferences, loads the locations once and closes the data source, and then setUpMapIfNeeded
 * builds the map. From that point the all_locations list is the only source for markers. Tapping a
 * marker opens a dialog whose More Details button starts Result_Details_Activity with that
 * location's id. The back button, the back key and onBackPressed all lead to result details when a
 * passed_id was given, and to Search_Results_Activity otherwise.
 */
package au.com.belrivo.freecampapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class Map_Activity extends FragmentActivity {
	Config config;
	Functions functions;
	SharedPreferences.Editor SearchDataEditor;
	/**
	 * Category id from SharedPreferences, 0 when none is stored; search_category_id holds its text
	 * form.
	 */
	long cuurent_search_category_id;
	boolean single_result;
	int passed_id;
	String search_category_id;
	/**
	 * Type ids from the allowed_types extra; the field stays null when the extra is absent and is
	 * passed on as it is.
	 */
	ArrayList<String> allowed_types;
	String TAG = "Map_Activity";
	ArrayList <Site_Location> all_locations; 
	private Location_Datasource location_ds;
	/**
	 * A value of 0 on both axes means no centre was given, so the camera stays where the map
	 * starts.
	 */
	double center_lat = 0;
	double center_lon = 0;
	private GoogleMap mMap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("BELRIVO APP","Map");
		functions = new Functions(this);
		config = new Config(this, functions);
		String device = config.GetDevice();
		if(device!=null){ if(device.equals("phone")){ setContentView(R.layout.map_phone); }else if(device.equals("tablet")){ setContentView(R.layout.map); } }

		center_lat = 0;
		center_lon = 0;
		passed_id = 0;
		
		final SharedPreferences SearchDetails = getApplicationContext().getSharedPreferences("SearchDetails", MODE_PRIVATE);
		SearchDataEditor = SearchDetails.edit();
		
	    cuurent_search_category_id = SearchDetails.getLong("search_category_id",0);
	   	search_category_id = String.valueOf(cuurent_search_category_id);
		if(this.getIntent().hasExtra("allowed_types")){ allowed_types = (ArrayList<String>) this.getIntent().getSerializableExtra("allowed_types"); }
    	Log.v("BELRIVO APP","allowed_types "+allowed_types);
		
		Button back = (Button)findViewById(R.id.B_back);
		Button new_search = (Button)findViewById(R.id.B_newsearch);
		functions.setButtonFont(back,new_search);
		
		if(this.getIntent().hasExtra("single_result")){
			single_result = this.getIntent().getExtras().getBoolean("single_result");
			Log.v("BELRIVO APP","single result? "+single_result);		
		}
		if(this.getIntent().hasExtra("passed_id")){ 
			passed_id = this.getIntent().getExtras().getInt("passed_id");	
			Log.v("BELRIVO APP"," "+passed_id);
		}
		if(this.getIntent().hasExtra("center_lat")){ 
			center_lat = this.getIntent().getExtras().getDouble("center_lat");	
			Log.v("BELRIVO APP","center_lat");
		}
		if(this.getIntent().hasExtra("center_lon")){ 
			center_lon = this.getIntent().getExtras().getDouble("center_lon");
			Log.v("BELRIVO APP","center_lon");
		}
		
		
		location_ds = new Location_Datasource(this);
		location_ds.open();
		ArrayList<String> outkeywords = new ArrayList<String>();
		ArrayList<String> feature_ids = new ArrayList<String>();
		// getAllRows is given empty keyword and feature lists, a null and two 0.0 arguments; the
		// list it returns is loaded here once, before setUpMapIfNeeded uses it.
		all_locations = location_ds.getAllRows(allowed_types,outkeywords,feature_ids,null,0.0,0.0);
		Log.v("BELRIVO APP",""+all_locations);
		int number_of_results = all_locations.size();  
		Log.v("BELRIVO APP",""+number_of_results);
	
		// The data source is closed as soon as the list is read; markers use only the in-memory
		// objects.
		location_ds.close();
		
		setUpMapIfNeeded();
		////////////////////////////////Google Analytics/////////////////////////////////		
		Tracker t = ((Application_Belrivo) this.getApplication()).getTracker(Application_Belrivo.TrackerName.APP_TRACKER);
		t.setScreenName("Map Activity");
		t.send(new HitBuilders.AppViewBuilder().build());
		////////////////////////////////////////////////////////////////////////////////// 
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
		Log.v("BELRIVO APP","Activity resumed");
		overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out  );
	}

	/**
	 * Runs from both onCreate and onResume, but the null check means markers and the click
	 * listener are added only the first time a map is obtained; if getMap returns null in
	 * onCreate, onResume tries again.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// Centring needs both values to be non-zero, so a point with either coordinate exactly 0
		// counts as no centre; the zoom is fixed at 10.
		if(center_lat != 0 && center_lon !=0){
		    CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(new LatLng(center_lat,center_lon)).zoom(10).bearing(0).tilt(0).build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));	
		}
		Log.v("load","loading "+all_locations.size());
		for (Site_Location this_location : all_locations) {
			String id = "";
			String name = "";
			String loc = "";
		// If a getter throws, the values read so far are kept and the rest stay empty strings; the
		// marker is still attempted below.
		try{
			id = ""+this_location.getId();
			name = this_location.getName();
			loc = this_location.getLocation();
		}catch(Exception e1){Log.v("BELRIVO APP","Bad Marker Id: "+id);Log.v("BELRIVO APP","Bad Marker Name: "+name);Log.v("BELRIVO APP","Bad Marker Location: "+loc);}
		// Latitude and longitude arrive as strings; if either one fails to parse, the location
		// gets no marker and only a log line.
		try{
		Marker m = mMap.addMarker(new MarkerOptions()
			.position(new LatLng(Double.parseDouble(this_location.getLatitude()), Double.parseDouble(this_location.getLongitude())))
			// title holds "id`name" so the click handler can recover the id
			.title(id+"`"+name)
			.snippet(loc)
			.draggable(false));
		m.hideInfoWindow();
		}catch(Exception e1){Log.v("BELRIVO APP","Bad Marker No Place");}
		}
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
      		  marker.hideInfoWindow();
      		  // For example, the title 42`Creek Camp splits into 42 and Creek Camp, which gives
      		  // pass_id 42 and the dialog title Creek Camp.
      		  final String[] separated = marker.getTitle().split("`", -1); // keeps an empty name
      		  final int pass_id = Integer.parseInt(separated[0].trim());
      		  String title = separated[1].trim();
              AlertDialog.Builder dialog = new AlertDialog.Builder(Map_Activity.this);
      		  dialog.setMessage(marker.getSnippet())
      		    .setCancelable(true)
      		    .setTitle(title)
      		    .setPositiveButton("More Details", new DialogInterface.OnClickListener() {
      		    	public void onClick(DialogInterface dialog, int id) {
      		    		Intent i = new Intent(Map_Activity.this, Result_Details_Activity.class);
                		Bundle b = new Bundle();
                		b.putInt("passed_id", pass_id); //Your id
                		i. putExtras(b);
                		try {
                			startActivity(i);
                		}	catch (Exception e) {
                			Log.v("BELRIVO APP","error loading detail  activity ");
                			e.printStackTrace();
                		}
      		    	}
              	})
      		    .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
      		    	public void onClick(DialogInterface dialog, int id) {
      		    		dialog.cancel();	
      		    	}
      		    });
      		AlertDialog alert = dialog.create();
      		alert.show();
      		
              // Returning true consumes the tap, so the map's default marker behaviour does not
              // run and only this dialog appears.
              return true;
            }
        });
	}
	
	@Override
    public void onBackPressed() {
		// Going back to details passes single_result true along with the id this map was opened
		// with.
		if(passed_id != 0){
			Intent myIntent = new Intent(this, Result_Details_Activity.class);
	    	Bundle b = new Bundle();
	    	b.putInt("passed_id", passed_id);
	    	b.putBoolean("single_result", true);
	    	myIntent.putExtras(b);
	    	startActivity(myIntent);
		}else{
			Intent myIntent = new Intent(this, Search_Results_Activity.class);
	    	startActivity(myIntent);
		}
    }
	
	public void MenuButtonOnClick(View v) {
		if (v.getId() == R.id.B_back){ 
			if(passed_id != 0){
				Intent myIntent = new Intent(this, Result_Details_Activity.class);
		    	Bundle b = new Bundle();
		    	b.putInt("passed_id", passed_id);
		    	b.putBoolean("single_result", true);
		    	myIntent.putExtras(b);
		    	startActivity(myIntent);
			}else{
				Intent myIntent = new Intent(this, Search_Results_Activity.class);
		    	startActivity(myIntent);
			}
		}
		// Starts the search screen with an empty extras bundle.
		if (v.getId() == R.id.B_newsearch){ 
			Log.e("Test", "new search clicked");
			Intent myIntent = new Intent(this, Search_Activity.class);
			Bundle b = new Bundle();		
			myIntent.putExtras(b);
			startActivity(myIntent);		
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled here; it starts the same screen as the back
        // button and returns true. Held-key repeats and all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	Log.e("Test", "back clicked");
        	if(passed_id != 0){
        		Intent myIntent = new Intent(this, Result_Details_Activity.class);
        		Bundle b = new Bundle();
        		b.putInt("passed_id", passed_id);
        		b.putBoolean("single_result", true);
        		myIntent.putExtras(b);
        		startActivity(myIntent);
        	}else{
        		Intent myIntent = new Intent(this, Search_Results_Activity.class);
        		startActivity(myIntent);
        	}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
    }	
}
