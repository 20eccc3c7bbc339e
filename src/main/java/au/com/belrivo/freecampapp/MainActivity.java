/*
 * Sets up Functions and Config, picks a layout from the device string that Config reports, and
 * warns when no internet connection is found. The options menu can bring this activity back to the
 * top of the stack, and MenuButtonOnClick hands menu-button taps to MyMenu. The other lifecycle
 * callbacks only call through to super and log, and onResume also applies a fade transition.
 */
package au.com.belrivo.freecampapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MainActivity extends Activity {
	GPSTracker gps;	
	private ProgressDialog progDailog;
	private Handler ProgressHandler;
	Location location;
	String device;
	Config config;
	Functions functions;
	MainActivity _this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Log.v("Page Name","Main");
	_this = this; 
	functions = new Functions(this);
	config = new Config(this, functions);
	//this is where the app gets the device thats being used
	device = config.GetDevice(); //this is set once only - more efficient to store it than to check signatures each time
	// A layout is set only when device matches "phone" or "tablet"; any other value, or null,
	// leaves the activity with no content view set here.
	if(device!=null) {if(device=="phone") {setContentView(R.layout.main_phone); } }
	if(device!=null){ if(device=="tablet"){ setContentView(R.layout.main); } }		
	
	ProgressHandler = new Handler() { public void handleMessage(Message msg) {} };		
	
	// The warning is given "updates" as its subject; when offline the activity still finishes
	// creating.
	if (!functions.checkInternetConnection()) {
		functions.no_net_warn("updates");
	}
	
		
	
	}
	
	public void check_for_updates(){
	}
	
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	
	@Override
	public void onPause() 
	{
		super.onPause();
		Log.v("Activity","Activity paused  "); 	   

	}

	@Override
	public void onResume() 
	{
		super.onResume();
		Log.v("Activity","Activity resumed  ");
		overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out  );	
	
		
	}

	@Override
	public void onRestart() 
	   {
	       super.onRestart(); 
	       Log.v("Activity","Activity restart  ");
	       
	   }
	
	@Override
	public void onStop() {
		super.onStop();
		Log.v("Activity","Activity is stopped"); 	   
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("Activity","Activity is destroyed"); 	   
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main, menu);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.home:

	    	// CLEAR_TOP brings an existing MainActivity forward and finishes any activities
	    	// started above it, returning the user to this screen.
	    	Intent intent = new Intent(this, MainActivity.class);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);


	    	return true;
	    // test and logoff only log, then fall through to the superclass handler.
	    case R.id.test: 
	    	Log.v("menu","test clicked");
	    	break;	    
	    case R.id.logoff: 
	    	Log.v("menu","logoff clicked");
	    	break;	    		    	
	    default:
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	 
	@Override
	protected void onSaveInstanceState(Bundle icicle) 
		{
		    super.onSaveInstanceState(icicle);
		    Log.v("Activity","Activity onSaveInstanceState");
		}	

	
	/**
	 * The MyMenu instance is not kept, so any effect comes from its constructor.
	 */
	public void MenuButtonOnClick(View v) { 		
		@SuppressWarnings("unused")
		MyMenu mymenu = new MyMenu(v,this);
	}
	

}
