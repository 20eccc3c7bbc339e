/*
 * Provides Android UI and device helpers that all act on one Activity held in a static field. The
 * constructor sets that field, so a Functions must be built before any static helper such as
 * hideSoftKeyboard, custom_dialog, isTabletDevice or checkScreenSize runs. Screen checks read the
 * default display's metrics, and GetDevice combines them to label the device and lock the
 * activity's orientation to match. The font helpers apply the typeface stored by setTypeFace, so
 * that call comes first. Other helpers show alerts, test connectivity, download a URL into a
 * private file, and format or compare timestamps.
 */
package au.com.belrivo.freecampapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

public  class Functions {

	/**
	 * Read by all four font helpers on every call; it stays null until setTypeFace runs.
	 */
	Typeface typeface;
	
/**
 * Shared display width in pixels, written by GetDeviceWidth and by isTabletDevice when the screen
 * is below the size threshold; 0 until either runs.
 */
static int device_width = 0;
/**
 * Height counterpart of device_width, written by GetDeviceHeight and the same isTabletDevice
 * branch.
 */
static int device_height = 0;
/**
 * Written only in isTabletDevice's small-screen branch and read only for GetDevice's logging.
 */
static int orientation;
/**
 * Scale factor from the resources' display metrics, set in the same branch as orientation and also
 * only logged by GetDevice.
 */
static float density;
	private Calendar cal1;
	
	String to_act;
	 /**
	  * Shared by every instance and by the static helpers; each constructor call replaces it, so
	  * the most recently built Functions decides which window the dialogs, keyboard and display
	  * queries act on.
	  */
	 static Activity  _this_activity ;
	 
	 // constructor function
	 	 
	 
	@SuppressLint("NewApi")
	public Functions( Activity _this )
	 {
		 
		 // Save this activity reference so we don't need to pass
		 // functions the parent activity layout reference every time
		 
		 // we will use _this activity reference to access the buttons and views as well
		
		 _this_activity = _this;
	 }
	 
	 
	 public void version_check()
	 {

		
		 int sdk = Build.VERSION.SDK_INT;
		 
		 // allow network access on the main thread
		 
		 if(sdk > Build.VERSION_CODES.GINGERBREAD)
		 {
			 Log.i("functions" , "android version > 9 - will apply strict policy allow all.");
			 // permitAll turns off every StrictMode check for the calling thread only, letting
			 // blocking network reads such as DownloadFromUrl run there; it has to run before
			 // those calls.
			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	         StrictMode.setThreadPolicy(policy);  
		 }
	 }
	 
	 /**
	  * Returns true only when the system reports an active network that is both available and
	  * connected; with no active network, for example in airplane mode, it returns false.
	  */
	 public boolean checkInternetConnection() 
	 {
		    ConnectivityManager conMgr = (ConnectivityManager) _this_activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		    // ARE WE CONNECTED TO THE NET
		    
		      if( (conMgr.getActiveNetworkInfo() != null) && (conMgr.getActiveNetworkInfo().isAvailable())
		    		  && (conMgr.getActiveNetworkInfo().isConnected())
		        ) 
		      {
		        return true;
		      } 
		      else 
		      {
		        return false;
		      }
		  }
		  
      /**
       * setCancelable(false) ignores the back key and outside taps, so the OK button is the only
       * way to close it; like any dialog it must be shown from the saved activity's UI thread.
       */
      public void general_alert(String title , String message)
      {
      	
   		AlertDialog.Builder builder = new AlertDialog.Builder( _this_activity );
   		// dialog settings
   		
   		builder.setMessage(message).setCancelable(false).setTitle(title).setPositiveButton("OK",
         		    new DialogInterface.OnClickListener() 
         		    {
         		        public void onClick(DialogInterface dialog, int id) 
         		        {
         		        	dialog.cancel();
         		            
         		        }
         		    });
         		
         		AlertDialog alert = builder.create();
         		alert.show();

         		
      }
    
      /**
       * The font helpers read this field at call time, so a new typeface only affects views styled
       * after this call.
       */
      public void setTypeFace(Typeface tf)
      {
    	  this.typeface = tf ;
      }
      
      public void hide_notification_bar()
      {
    	  try
    	  {
    	      // Failures are logged and swallowed, so the caller continues whether or not the
    	      // window went fullscreen.
    	      _this_activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    	    	         WindowManager.LayoutParams.FLAG_FULLSCREEN);
			 Log.i("functions", "notification bar removed");
    	  	} 
    	  	catch (Exception e) 
    	  	{
			e.printStackTrace();
    	  	}
    	  
      }
      
      /**
       * Applies the stored typeface at normal style; no arguments does nothing, and a null element
       * throws when its setTypeface is called.
       */
      public void setLayoutFont(TextView...params)
  	{
  		for(TextView tv : params)
  		{
  			tv.setTypeface(typeface);
  		}
  	}
  	
  	// set layout text view fonts for buttons
      	
      	public void setButtonFont(Button...params)
  	{
  		for(Button b : params)
  		{
  			b.setTypeface(typeface);
  		}
  	}
      	
      	
    	// set layout text view fonts to bold
      	
      	public void setBold(TextView...params)
  	{
  		for(TextView tv : params)
  		{
  			
  			// Requests the bold style of the stored family; Android fakes bold when the family has
  			// no bold face.
  			tv.setTypeface(typeface , Typeface.BOLD);
  		}
  	}
  	
  	
  	// set layout text view fonts to bold for buttons 
      	
      	public void setBoldButton(Button...params)
  	{
  		for(Button b : params)
  		{
  			b.setTypeface(typeface, Typeface.BOLD);
  		}
  	}
      	
      	
      	/**
      	 * Each keyword is checked by its own if, so a value matching none of them shows no dialog
      	 * at all.
      	 */
      	public void no_net_warn(String message )
          {
    	  
    	  
              if(message == "updates")
            	  custom_dialog("Oops, No Data Connection" , "Cannot check for updates at this time" , false);
           
              if(message == "initial")
            	  custom_dialog("Oops, No Data Connection" , "Cannot perform first load" , false);
             
              if(message == "search")
            	  custom_dialog("Oops, No Data Connection" , "Cannot geo code location at this time" , false);
              
              if(message == "map")
            	  custom_dialog("Oops, No Data Connection" , "Cannot show map at this time" , false);
              
              if(message == "location")
            	  custom_dialog("Oops, No Data or GPS" , "Cannot get location at this time" , false);
              
              if(message == "directions")
            	  custom_dialog("Oops, No Data or GPS" , "Cannot get directions at this time" , false);
  		  
          }
      	
      	
      	
      	
      /**
       * Counts as a tablet only when the floored diagonal from checkScreenSize is at least 5.7 and
       * the density bucket is exactly medium, high, TV or extra-high. So 1280x800 at 160 dpi,
       * about 9.43 at medium density, returns true, while a large screen at 480 dpi returns false.
       */
      public static boolean isTabletDevice() 
      {
    	  boolean xlarge = checkScreenSize(5.7);
    	  Log.i("functions", "largetthan7 "+xlarge);
    	 
			if( xlarge )
			{				
							 DisplayMetrics metrics = new DisplayMetrics();
						
							 _this_activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
							 if(metrics.densityDpi ==  DisplayMetrics.DENSITY_MEDIUM
									 ||	metrics.densityDpi ==	DisplayMetrics.DENSITY_HIGH 
									|| metrics.densityDpi == DisplayMetrics.DENSITY_TV 
									|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH )
							 {
										     Log.i("functions", "density "+metrics.densityDpi);
										     Log.i("functions", "metrics.densityDpi "+metrics.densityDpi);
												return true;
							 }
																					 
			}
				else
				{
					// Only when the screen is below the size threshold are width, height,
					// orientation and density stored in the shared fields; on the large-screen
					// path they keep whatever earlier calls set.
					device_width = _this_activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
					device_height = _this_activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
					 orientation = _this_activity.getWindow().getWindowManager().getDefaultDisplay().getOrientation();
					density = _this_activity.getResources().getDisplayMetrics().density;
					
					if(device_width < device_height ) // orientation is portrait but could be either phone or tablet
						{
							if(device_width > 500 )
							{
							}
														
						}
						else // orientation is landscape but could be either phone or tablet
						{
							if(device_height> 500 )
							{
							}
						}
				}


			return false;
				
			 
	  
      }
      
   	/**
   	 * Besides returning "tablet" or "phone", this locks the activity to landscape or portrait,
   	 * which can restart the activity when its current orientation differs.
   	 */
   	public String GetDevice()
   	{
   		boolean istablet = isTabletDevice();
   		String deviceType ;
   		Log.i("functions","istablet " + istablet);
   		Log.i("functions","density "+density);
		Log.i("functions", "width "+device_width);
		Log.i("functions", "height "+device_height);
		Log.i("functions", "orientation "+orientation);
   		
   		if( istablet == true)
   		{
   			_this_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
   			deviceType = "tablet";
   		}
   		else
   		{
   			//changes the orientation to portrait
   			_this_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   			deviceType = "phone";
   		}
   		
   		return deviceType;
   	}
   	
   	public int GetDeviceWidth()
   	{
   		// Also stores the width in the shared field that GetDevice logs.
   		device_width = _this_activity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
   		return device_width;
   	}
   	public int GetDeviceHeight()
   	{
   		// Also stores the height in the shared field that GetDevice logs.
   		device_height = _this_activity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
   		return device_height;
   	}
   	
   	/**
   	 * The listener hides the keyboard on every touch event the layout receives, not only on the
   	 * first touch.
   	 */
   	public static void layout_touch_hide_keyboard( View layout )
   	{
   		
   		layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				
					// getCurrentFocus returns null when no view has focus, which makes
					// hideSoftKeyboard throw; the catch keeps such touches from crashing.
					try 
					{
						hideSoftKeyboard();
				
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				// Returning false leaves the event unconsumed, so the layout's own touch handling
				// still runs.
				return false;
			}
		});
   		
   		
			
   	}
   	
   	
   	
   	public static void hideSoftKeyboard()
	{
		InputMethodManager inputMethodManager = (InputMethodManager)_this_activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Uses the focused view's window token, so a direct caller needs a focused view or a try
		// block like the touch listener's.
		inputMethodManager.hideSoftInputFromWindow(_this_activity.getCurrentFocus().getWindowToken(), 0);
	}
	
   	
   	public static void custom_dialog(String title , String message , boolean yes_no)
    {
    	
 		// Builds on the static activity, so static callers such as no_net_warn work as long as a
 		// Functions has been constructed.
 		AlertDialog.Builder builder = new AlertDialog.Builder(_this_activity );
 		// dialog settings
 		
 		builder.setTitle(title);
 		builder.setMessage(message);
 		builder.setCancelable(false);
 		 
 		// The single OK button only dismisses the dialog; the non-cancelable setting makes it the
 		// only way out.
 		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 			
 			@Override
 			public void onClick(DialogInterface dialog, int which) 
 			{
 				Log.v("ask to update", "will get images now");
 				dialog.cancel();
 				
 			}
 		});

 		AlertDialog alert = builder.create();
 		alert.show();
 		
 		final Dialog dialog = new Dialog( _this_activity, R.style.cust_dialog);
 		dialog.setContentView(R.layout.customdialog);
 		
 		// set the dialog title
 		dialog.setTitle(title);
    }
   	
   	/**
   	 * Loads the whole response into memory one byte at a time, then writes it in one go to the
   	 * app's private files directory under fileName. It runs on the calling thread, so a
   	 * main-thread call depends on the policy from version_check. A malformed URL or a read error
   	 * is an IOException, which is logged, and nothing is written.
   	 */
   	public void DownloadFromUrl(String URL1, String fileName) {          //this is the downloader method
   	       try {
   	               URL url = new URL(URL1);


   	                long startTime = System.currentTimeMillis();
   	               Log.d("File Manager", "download begining");
   	               Log.d("File Manager", "download url:" + url);
   	               Log.d("File Manager", "downloaded file name:" + fileName);


   	                /*
   	                 * Open a connection to that URL.
   	                 */
   	                URLConnection ucon = null;
	               try {
						ucon = url.openConnection();
					} catch (Exception e) {
						e.printStackTrace();
					}

   	                /*
   	                 * Define InputStreams to read from the URLConnection.
   	                 */
   	                InputStream is = ucon.getInputStream(); 
   	                BufferedInputStream bis = new BufferedInputStream(is);

   	                /*
   	                 * Read bytes to the Buffer until there is nothing more to read(-1).
   	                 */
   	                ByteArrayBuffer baf = new ByteArrayBuffer(50);
   	                int current = 0;
   	                // read returns a byte as 0 to 255, or -1 at end of stream, so the int is
   	                // tested before narrowing to byte.
   	                while ((current = bis.read()) != -1) {
   	                        baf.append((byte) current);
   	                }


   	                /* Save the bytes read to the app's private file. */
   	                try {
   	                	          Log.i("main", "trying to get output file "+fileName);
   	                	          // With MODE_PRIVATE and no append flag, an existing file of this
   	                	          // name is truncated and replaced.
   	                	          FileOutputStream output = _this_activity.openFileOutput( fileName,  Context.MODE_PRIVATE );
   	                	          Log.i("main", "file open "+output);
   	                	          
   	                	          try
   	                	          { 
									Log.i("main", "try to save file");
   	                	        	output.write(baf.toByteArray());
   	                	        	output.close();
								} 
   	                	          catch (IOException e) 
   	                	          {
									Log.i("main", "error writting file");
   	                	              e.printStackTrace();
   	                	          }
   	                	  }
   	                	  catch (FileNotFoundException e) 
   	                	  { 
   	                		  
   	                		  Log.i("main", "error getting file");
   	                		  e.printStackTrace(); 
   	                		
   	                	  }
						catch (Exception e)
						{
							Log.i("main", "error e "+e);
							e.printStackTrace();
						}
   	                	  
   	                	  // getFileStreamPath resolves the same private directory openFileOutput
   	                	  // wrote to; the check only logs the result.
   	                	  File check_file =   _this_activity.getFileStreamPath( fileName );
   	                	  if(check_file.exists()){
   	                		  Log.i("main", "file exists");
   	                	  
   	                	  }
   	                	  else{
   	                		  Log.i("main", "no file");
   	                		  
   	                	  }




   	                long endTime = System.currentTimeMillis();

   	                // Integer division gives whole seconds, so a 1.8 second download logs as 1.
   	                Log.d("File Manager", "download ready in"
   	                                + ((endTime - startTime) / 1000)
   	                                + " sec");

   	         } catch (IOException e) {
   	                Log.d("FileManager", "Error: " + e);
   	        }   
   	        }
   	
   public String make_time()
   	{
   		// Uses the default time zone.
   		Calendar c = Calendar.getInstance();  
   		int mYear = c.get(Calendar.YEAR);  
   		// Calendar.MONTH counts January as 0, so adding 1 gives 1 to 12 before padding to two
   		// digits.
   		int mMonth = c.get(Calendar.MONTH) + 1;
   		String formatted_month = String.format("%02d", mMonth);  
   		               
   		int mDay = c.get(Calendar.DAY_OF_MONTH);  
   		String formatted_day = String.format("%02d", mDay);  
   		               
   		// Hour and minute are not padded while seconds are, so 7:05:09 is written as 7:5:09.
   		int hour = c.get(Calendar.HOUR_OF_DAY);
   		int minute = c.get(Calendar.MINUTE);
   		int seconds = c.get(Calendar.SECOND);
   		String formatted_seconds = String.format("%02d", seconds);
   		               
   		String dateTime = mYear+"-"+formatted_month  +"-"+formatted_day+" "
   		                       +hour+":"+minute+":"+formatted_seconds;
   		
   		return dateTime;
   	}
   	
   	/**
   	 * Parses both strings as yyyy-MM-dd HH:mm:ss in the default time zone and returns whole hours
   	 * from date1 to date2. Note that the later time goes first. Division truncates toward zero, so
   	 * 90 minutes gives 1 and the reverse order gives -1.
   	 */
   	public long difference_between_dates( String date2 , String date1 )
   	{
   	
   		SimpleDateFormat difference_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
   		Calendar cal1 = Calendar.getInstance();  
   		Calendar cal2= Calendar.getInstance();
   		Date d1 = null;
   		try
   		{
   			d1 = difference_formatter.parse(date1);
   			System.out.println(d1);
   		} catch (ParseException e1) {
   			e1.printStackTrace();
   		}
   		cal1.setTime(d1);
   		Date d2 = null;
   		try
   		{
   			d2 = difference_formatter.parse(date2);
   			System.out.println(d2);
   		} catch (ParseException e) {
   			e.printStackTrace();
   		}
   		cal2.setTime(d2);
   		long milsecs1= cal1.getTimeInMillis();
   		long milsecs2 = cal2.getTimeInMillis();
   		long diff = milsecs2 - milsecs1;
   		long dhours = diff / (60 * 60 * 1000);
   		Log.d("time diff", "difference between dates is :"+dhours+" hours");
   		return dhours;
   		
   	}
   	
   	
   	/**
   	 * Each side is floored to whole inches before the diagonal is taken. So 1280x800 at 160 dpi
   	 * gives 8 and 5, a diagonal of about 9.43, and 720x1280 at 320 dpi gives 2 and 4, about 4.47.
   	 * Returns true when the diagonal is at least min_inches.
   	 */
   	public static boolean checkScreenSize(double min_inches )
    {
    	// densityDpi is the rounded density bucket, not the panel's measured dpi, so the inches
    	// are an approximation.
    	Display display = _this_activity.getWindowManager().getDefaultDisplay();                   
    	DisplayMetrics displayMetrics = new DisplayMetrics();
    	display.getMetrics(displayMetrics);
    	    	  
    	// screen sides in whole inches
    	int width = (displayMetrics.widthPixels/displayMetrics.densityDpi);
    	int height = (displayMetrics.heightPixels/displayMetrics.densityDpi);
    	double screenInches = Math.sqrt(width*width+height*height);
    	if (screenInches < min_inches )
    	{
	    	return false;
    	}     
    	else
    	{
    		return true;
    	} 	

	}
   	/**
   	 * Exact match on the high (240), TV (213) and extra-high (320) buckets; any other value, such
   	 * as 280 or 480, returns false.
   	 */
   	public boolean high_density()
   	{
   		DisplayMetrics metrics = new DisplayMetrics();

        _this_activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		if(
    				metrics.densityDpi == DisplayMetrics.DENSITY_HIGH ||
    				metrics.densityDpi == DisplayMetrics.DENSITY_TV ||
    				metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH )
   		return  true;
					
		return false;	

   	}
    
   	public boolean xtra_high_density()
   	{
   	DisplayMetrics metrics = new DisplayMetrics();

     _this_activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
     
     // A range check rather than an exact match: 420 or 480 returns true, 320 returns false.
     if (metrics.densityDpi >= DisplayMetrics.DENSITY_400 )
     	return  true;
     else
     	return false;

   	}

}
