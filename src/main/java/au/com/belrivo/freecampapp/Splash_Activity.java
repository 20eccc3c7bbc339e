/*
 * Shows a splash layout chosen by device kind and works out how long it has been since the stored
 * last update. A background thread then waits briefly and opens either the update screen or the
 * category chooser, and the splash finishes itself. Hours since update are measured only when
 * there is an internet connection. Otherwise the difference stays zero and the chooser always
 * follows.
 */
package au.com.belrivo.freecampapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

public class Splash_Activity extends Activity {

	 
	// This will be the object Database.
    SQLiteDatabase database;
    Functions functions;
    Config config;
	// splash thread
    Thread splashThread;
    
    /**
     * The wait before moving on, in milliseconds, passed to wait in the splash thread.
     */
    protected int _splashTime = 1000;
    
    Activity _this;
    Location location;
    
    String device ;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.v("Page Name","Splash");
		
		_this = this;
		
		functions = new Functions(this);
	    config = new Config(this,functions);
	    device = config.GetDevice();
	    
	    // A null device uses the main layout. A non-null value that matches neither branch sets no
	    // content view.
	    if(device != null){
	    
	    // select layout
	   if(device == "phone"){
		   setContentView(R.layout.splash_phone);
	   }
	   if(device == "tablet"){

		   setContentView(R.layout.splash);
	   }
	   } else {
		   setContentView(R.layout.main);   
	   }
		
		SharedPreferences shared_preferences = getApplicationContext().getSharedPreferences("DataDetails", MODE_PRIVATE);
 
		// Reads the last update time saved under DataDetails. A fixed default string is used when
		// nothing has been stored yet.
		String last_updated = shared_preferences.getString("last_updated", "2013-06-21 00:00:00");
		
		String time_now = functions.make_time();
		Log.v("time ",time_now);
		
		// Stays 0 when offline, so the update check below is skipped.
		long hour_diff = 0;
		
		if(functions.checkInternetConnection()){
			 hour_diff = functions.difference_between_dates(time_now,last_updated);
			 
		}
		
		
		Toast.makeText(getApplicationContext(), "Loading...please wait.", Toast.LENGTH_SHORT).show();
		
		// A final copy is needed so the anonymous thread can read the value.
		final long hours_since_update = hour_diff;
		
		
		
		// thread for displaying the SplashScreen
		        splashThread = new Thread() {
		            @Override
		            public void run() {
		                try {
		                	// wait needs the thread object's monitor. Nothing calls notify, so the
		                	// wait ends on timeout or interrupt.
		                	synchronized (this) {
		                		Log.v("1234", "waiting" );
		                		wait(_splashTime);
		                	}
		                } catch (InterruptedException e) {
		                	Log.v("1234", "error" );
		                }
		                finally {
		                	
		                	// This runs in finally, so navigation happens even if the wait is
		                	// interrupted. The comparison is strict: 25 opens UpdateActivity,
		                	// while 24 opens the chooser.
		                	if (hours_since_update > 24){
		                		Log.v("1234", "do check" );
		                		Intent myIntent = new Intent(_this, UpdateActivity.class);
		                    	_this.startActivity(myIntent);
		                    	// Finishing removes the splash from the back stack, so Back does
		                    	// not return to it.
		                    	finish();
		                	}else{
		                		Log.v("1234", "dont do check" );
		                		Intent myIntent = new Intent(_this, Category_Choose_Activity.class);
		                    	_this.startActivity(myIntent);
		                    	finish();
		                	}
			            } //close finally
		            } //run
		        }; // thread
		        
		        
			splashThread.start();
		
		
		
		
	}
	


	@Override
	public void onResume() {
		super.onResume();
		Log.v("Activity", "Activity resumed  " );
		 // Replaces the default screen transition with fades when the activity resumes.
		 overridePendingTransition(
	                 android.R.anim.fade_in, android.R.anim.fade_out);
	}
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle icicle){
		super.onSaveInstanceState(icicle);
		Log.v("Activity", "Activity onSaveInstanceState");
	}

	
	
    
}// closing main
