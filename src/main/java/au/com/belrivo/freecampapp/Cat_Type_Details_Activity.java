/*
 * Shows one location category's details and lets the user buy its data set through in-app billing.
 * onCreate reads the chosen category id from the "SearchDetails" preferences and builds the
 * product id "dataset_<id>". It fills the title and description from the local database, then
 * checks the "Purchases" preferences to decide whether the buy button shows. Pressing buy runs
 * try_upgrade, which sets up the billing helper and queries the inventory; it records an existing
 * purchase or launches the purchase flow, and a success shows account_upgraded. On tablets
 * get_categories also builds a row per category, with an icon read from external storage or
 * downloaded first, plus a padlock for unbought sets.
 */
package au.com.belrivo.freecampapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.belrivo.freecampapp.billing.IabHelper;
import au.com.belrivo.freecampapp.billing.IabResult;
import au.com.belrivo.freecampapp.billing.Inventory;
import au.com.belrivo.freecampapp.billing.Purchase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Screen whose UI state (title, description, buy button) and billing callbacks all work from the
 * shared item_to_buy field.
 */
public class Cat_Type_Details_Activity extends Activity  
{
	//---------------IN APP BILLING-----------------
		private static final String TAG = "FRC IN APP";
		/**
		 * Created only in try_upgrade, so it stays null until buy is pressed; the callbacks and
		 * onActivityResult check for null, and onDestroy disposes it and sets it back to null.
		 */
		private IabHelper mHelper;
		SharedPreferences.Editor PurchaseDetailsEditor;
		/**
		 * Maps each product id to a boolean ownership flag; onCreate and the billing callbacks
		 * write it, and get_categories reads it for padlocks.
		 */
		SharedPreferences Purchases;
		SharedPreferences.Editor SearchDataEditor;
		SharedPreferences SearchDetails;
		SharedPreferences.Editor UserDetailsEditor;
		/**
		 * Product id in the form "dataset_<category id>", for example category 3 gives
		 * "dataset_3"; it stays empty when no category id was stored, and tablet category buttons
		 * overwrite it.
		 */
		String item_to_buy = "";
				
		SQLiteDatabase database;
		Functions functions;
		Config config;
		String device;
		boolean does_own;
		Button back;
		TextView page_title, text1, text2, text3;
		/**
		 * Set once billing starts so that onRestart does not send the user to the splash screen
		 * when the purchase screen returns here.
		 */
		boolean activityresult = false;
		ViewGroup parent; 
		// Listener that's called when we finish querying the items we own
		private  final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
		{  
		    // Runs after queryInventoryAsync; an existing purchase of item_to_buy is recorded
		    // instead of being bought again, otherwise the purchase flow starts.
		    public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		    {
		        Log.v(TAG,"Query inventory finished.");
	            // The helper may have been disposed in onDestroy while the query was still
	            // running.
	            if (mHelper == null)
	            	return;
	             
	            if (result.isFailure()) 
	            {
	                Log.v(TAG, "Failed to query inventory: " + result);
	                return;
	            }
	            else
	            {
	            	Log.v(TAG, "Query inventory was successful.");
		            // Do we have the premium upgrade?
		            Purchase premiumPurchase = inventory.getPurchase(item_to_buy);
		            // True only when the inventory holds a purchase for the product id selected at
		            // this moment.
		            Boolean mIsPremium = (premiumPurchase != null);
		            Log.v(TAG,"User is " + (mIsPremium ? "item_to_buy" : "NOT item_to_buy") );
		             
		            // Do the purchase
		            String payload = "";
		            Log.v(TAG,"Upgrade button clicked; launching purchase flow for upgrade.");
		            if(mIsPremium)
		            {
		            	Log.v(TAG,"Purchase is premium upgrade. Congratulating user.");
		            	Log.v(TAG, "Thank you for upgrading to premium!");
		            	// commit writes synchronously, so the flag is stored before the dialog
		            	// reopens this screen and onCreate reads it again.
		            	PurchaseDetailsEditor.putBoolean(item_to_buy, true);
			    		PurchaseDetailsEditor.commit();	
			    		does_own = true;
		            	account_upgraded();
		            }
		            else
		            {
		            	// Request code 10001 comes back through onActivityResult, which forwards
		            	// it to the helper; the outcome then arrives in mPurchaseFinishedListener.
		            	mHelper.launchPurchaseFlow(Cat_Type_Details_Activity.this, item_to_buy, 10001, mPurchaseFinishedListener, payload);
		            }
		             
		            Log.v(TAG, "Initial inventory query finished; enabling main UI.");
		        }
		    }
		};
	    
		// Callback for when a purchase is finished
		private  final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
		{
		    // A failed or cancelled purchase only logs; ownership is stored only when the returned
		    // SKU matches the currently selected product id.
		    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		    {
		        Log.v(TAG,"Purchase finished: " + result + ", purchase: " + purchase);
		         
		        if (result.isFailure()) 
		        {
		            Log.v(TAG,"Error purchasing: " + result);
		            return;
		        }     
		        else
		        {
			        Log.v(TAG,"Purchase successful.");	
			        if (purchase.getSku().equals(item_to_buy)) 
			        {
			            Log.v(TAG,"Purchase is premium upgrade. Congratulating user.");
			            Log.v(TAG, "Thank you for upgrading to premium!");
			    		PurchaseDetailsEditor.putBoolean(item_to_buy, true);
			    		PurchaseDetailsEditor.commit();	
			    		does_own = true;
			            account_upgraded();
			        }
			    }
		    }
		};
		/**
		 * Reads category rows (name, description, id) from the database opened in onCreate.
		 */
		private Location_Type_Datasource location_type_ds;
	    //------------------------------------------------
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			Log.v("BELRIVO APP", "Purchase View" );
			functions = new Functions(this);
			config = new Config(this, functions);
			// The device value picks the layout; only "phone" and "tablet" set a content view.
			device = config.GetDevice();
			if(device != null)
			{
				
				if(device.equals("phone"))
				{
					setContentView(R.layout.cat_det_phone);
					back = (Button)findViewById(R.id.B_back);
				}
				if(device.equals("tablet"))
				{
					setContentView(R.layout.cat_det);
				}
			}
			location_type_ds = new Location_Type_Datasource(this);
			//----------IN APP BILLING DEC-----------
	        Purchases = getApplicationContext().getSharedPreferences("Purchases", 0);
	        PurchaseDetailsEditor = Purchases.edit();
	        
	        SearchDetails = getApplicationContext().getSharedPreferences("SearchDetails", 0);
     	   	SearchDataEditor = SearchDetails.edit();
     	   	SharedPreferences UserDetails = getApplicationContext().getSharedPreferences("UserDetails", 0);
     	   	UserDetailsEditor = UserDetails.edit();
     	   	// Defaults to 0 when no category has been stored, which leaves item_to_buy empty.
     	   	long cuurent_search_category_id = SearchDetails.getLong("search_category_id", 0);
     	   	//-------------IN APP BILL--------------
     	   	if(cuurent_search_category_id != 0){
     	   		item_to_buy = "dataset_"+ cuurent_search_category_id;
     	   	}
     	   	Log.v("BELRIVO APP", "Person item_to_buy: " + item_to_buy );

			//-----------END IN APP BILL----------------------
			Button purchase = (Button) findViewById(R.id.purchase);
			page_title = (TextView) findViewById(R.id.page_title);
			text1 = (TextView) findViewById(R.id.text1);
			text2 = (TextView) findViewById(R.id.text2);
			text3 = (TextView) findViewById(R.id.text3);
			if(device.equals("phone"))
			{
				back = (Button)findViewById(R.id.B_back);
				functions.setButtonFont(back);
			}
			functions.setLayoutFont(page_title, text1, text2);
			functions.setButtonFont(purchase);
			MySQLiteHelper myDbHelper = new MySQLiteHelper(this, functions);
		    try 
		    {

		    	// Failure is only logged and database stays null.
		    	database = myDbHelper.getReadableDatabase();

		    } 
		    catch (Exception e) 
		    {

		    	e.printStackTrace();
		    }
		    // The datasource works on this activity's database; getRowByID takes the id as a
		    // string.
		    location_type_ds.open(database);
			String final_search_category_id = String.valueOf(cuurent_search_category_id);
			LocationType this_cat = location_type_ds.getRowByID(final_search_category_id);	
			
			page_title.setText("Unlock " + this_cat.getLocationTypeName());
			text2.setSingleLine(false);
			
			// The description is stored as HTML markup and rendered with Html.fromHtml.
			text2.setText(Html.fromHtml(this_cat.getLocationDescription()));
			
    	    if(device.equals("tablet"))
    	    {
    	    	// Only the tablet layout holds the category list and the Search Now button.
    	    	get_categories();
    	    }
    	    // The first visit to a product id stores false, so later checks such as the padlock in
    	    // get_categories see the key as present; only a successful purchase turns it to true.
    	    if(Purchases.contains(item_to_buy))
            {
            	does_own = Purchases.getBoolean(item_to_buy, false);
            }
            else
            {
            	PurchaseDetailsEditor.putBoolean(item_to_buy, false);
            	does_own = false;
            }
    	    PurchaseDetailsEditor.commit();	
    	    
    	    if(!does_own)
    	    {
    	    	Log.v("BELRIVO APP", "Person not own" );
    			//----------IN APP BILLING----------------------------
    	    	purchase.setVisibility(0);
    			purchase.setOnClickListener(new View.OnClickListener()
    			{
				            @Override
				            public void onClick(View arg0) 
				            {       
				              	try_upgrade(); // AND CALL THIS METHOD TO CONNECT 
				            } 
				            
    			});
    			//------END IN APP BILLING-----------------------------
    	    }
    	    else
    	    {
    	    	Log.v("BELRIVO APP", "Person does own" );
    	    	// For an owned set the buy button is hidden and text3 explains where to search,
    	    	// worded for the menu on tablets or the previous screen on phones.
    	    	purchase.setVisibility(View.GONE);
    	    	if(device.equals("tablet"))
    	    	{
    	    		text3.setText("To search for this information, select \"Search Now\" in the menu and apply the appropriate filter");
    	    	}
    	    	else
    	    	{
    	    		text3.setText("To search for this information, select \"Search Now\" in the previous screen and apply the appropriate filter");
    	    	}
    	    }
		}
		
		//-----------IN APP BILLING--------------------------
		public void try_upgrade()
		{
			// Marks billing as started before any purchase screen can pause this activity.
			activityresult = true;
	       	Log.v(TAG, "Creating IAB helper.");
	        // A new helper is built on each press of the buy button.
	        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
	        mHelper.enableDebugLogging(false);
	        Log.e("Test","request to upgrade is sent");
	         
	        // Setup runs asynchronously; the inventory query starts only after setup succeeds and
	        // the helper is still in place.
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
	        {
	            public void onIabSetupFinished(IabResult result) 
	            {
	                Log.v(TAG, "Setup finished.");

	                if (!result.isSuccess()) {
	                    // Oh noes, there was a problem.
	                    Log.v(TAG, "Problem setting up in-app billing: " + result);
	                    return;
	                }

	                // Have we been disposed of in the meantime? If so, quit.
	                if (mHelper == null) return;

	                // IAB is fully set up. Now, let's get an inventory of stuff we own.
	                Log.v(TAG, "Setup successful. Querying inventory.");
	                mHelper.queryInventoryAsync(mGotInventoryListener);
	            }
	        });

		}

		// ActivityResult method
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
		    // Results are passed to the billing helper only once billing has started; with a null
		    // helper the result is ignored.
		    Log.v(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		     
		    // Pass on the activity result to the helper for handling
		    if (mHelper != null)
			{
		    	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
		    	{
		    		// not handled, so handle it ourselves (here's where you'd
		    		// perform any handling of activity results not related to in-app
		    		// billing...
		    		super.onActivityResult(requestCode, resultCode, data);
		    	}
		    	else 
		    	{	
		    		Log.v(TAG, "onActivityResult handled by IABUtil.");
		    	}
		    }
		}
	//---------------EN APP BILLING-------------------
	@Override
	public void onRestart()
	{
		super.onRestart();
		// Any return to this screen that did not come from billing sends the user to
		// Splash_Activity.
		if(activityresult == false)
			{
			Log.e("Test", "Activity Re-Started");
			Intent myIntent = new Intent(Cat_Type_Details_Activity.this, Splash_Activity.class);
			Cat_Type_Details_Activity.this.startActivity(myIntent);
		}
	}
	    @Override
		public void onPause()
		{
			super.onPause();
			Log.v("BELRIVO APP", "Activity paused  " );
		}
		@Override
		public void onResume()
		{
			super.onResume();
	    	
			// Replaces the transition into this screen with a fade.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		@Override
		public void onDestroy()
		{
			super.onDestroy();
			Log.v("BELRIVO APP", "Activity is destroyed");
			
			// database can be null when opening it failed in onCreate.
			if(database != null)
			{
			    database.close();
			}
			
			//----------IN APP BILLING----------
	        if (mHelper != null) 
	        {
	            // Releases the billing connection; the null lets pending callbacks see that the
	            // helper is gone and return.
	            mHelper.dispose();
	            mHelper = null;
	            Log.v(TAG, "Destroying helper.");
	        }
	        //----------END IN APP BILLING----------
			
		}
		@Override
		protected void onSaveInstanceState(Bundle icicle) 
		{
		    super.onSaveInstanceState(icicle);
		    Log.v("BELRIVO APP", "Activity onSaveInstanceState");
		}   
		//-----------------------Menu Methods--------------------		       
		public void MenuButtonOnClick(View v)
		{
			// Dispatches on the clicked view's id: back opens the category chooser, about opens
			// About_Activity.
			if (v.getId() == R.id.B_back) 
			{
				Log.e("Test", "back clicked");
				Intent myIntent = new Intent(Cat_Type_Details_Activity.this, Category_Choose_Activity.class);
				Cat_Type_Details_Activity.this.startActivity(myIntent);
			}
			if (v.getId() == R.id.B_about) 
			{		
				Log.v("BELRIVO APP", "about button clicked");
				Intent myIntent = new Intent(Cat_Type_Details_Activity.this, About_Activity.class);
				Cat_Type_Details_Activity.this.startActivity(myIntent);
			}
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			boolean return_value;
			// Only the first back press (no key repeat) opens the category chooser; this path does
			// not call super.onKeyDown and returns false.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
			{
				Log.e("Test", "back clicked");
					Intent myIntent = new Intent(Cat_Type_Details_Activity.this, Category_Choose_Activity.class);
					Cat_Type_Details_Activity.this.startActivity(myIntent);
				return_value = false;
			}
			else
			{
				return_value = super.onKeyDown(keyCode, event);
			}
			return return_value;
		}
		
		//------------------IN APP BILL-----------------
		public void account_upgraded()
		{
		    // Non-cancellable dialog; Continue starts a new instance of this activity with
		    // FLAG_ACTIVITY_NEW_TASK and an empty bundle, so onCreate re-reads the stored flag and
		    // shows the owned state.
		    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        dialog.setMessage("This category will now be included in all searches.")
	        .setCancelable(false)
	        .setTitle("Data Set Purchased")
	        .setPositiveButton("Continue",new DialogInterface.OnClickListener() 
	        {
	        public void onClick(DialogInterface dialog, int id) 
        	{
	        	Intent myIntent = new Intent(Cat_Type_Details_Activity.this, Cat_Type_Details_Activity.class);
    			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			Bundle b = new Bundle();
    			myIntent.putExtras(b);
    			startActivity(myIntent);
        	}
        	});
        	AlertDialog alert = dialog.create();
        	alert.show();
		}
		
		public void get_categories()
		{
			// Reopens the datasource on the shared database before reading every category row.
			location_type_ds.open(database);
			
			ArrayList<LocationType> categories = location_type_ds.getAllRows();
			Button search_now = (Button)findViewById(R.id.B_search_now);

			// Search Now opens Search_Activity, which reads its filters from elsewhere.
			search_now.setOnClickListener(new View.OnClickListener() 
	       	{
			    @Override
			    public void onClick(View v) 
			    {
			    	Log.v("BELRIVO APP", "search now clicked");
			    	startActivity(new Intent(Cat_Type_Details_Activity.this, Search_Activity.class));
			    }
	    	});
			// Each category row is inflated into this container in the order getAllRows returns.
			parent = (ViewGroup) findViewById(R.id.button_list);
			
			for(int i = 0; i < categories.size(); i++)
			{
				LocationType this_type = categories.get(i);
				View v = getLayoutInflater().inflate(R.layout.button_row, parent, false);
				Button b = (Button) v.findViewById(R.id.B_btn);
				b.setText(this_type.getLocationTypeName());
				functions.setBold(b);
				// The id passes through an int cast before being stored as a long; tpid is the
				// final copy the click listeners capture.
				long type_id = (int)this_type.getId();
				final long tpid = type_id;
				ImageView icon_image = null;
				String str_type_id = String.valueOf(type_id);
				Log.v("BELRIVO APP",  "type_id "+ type_id);
				// LIKE without wildcards matches the id text exactly, for example "3" matches only
				// rows whose FK_LocationTypeID is 3.
				String _query = "select FK_LocationTypeID, URL from `Location_Type_Icons`" +
		        		" where `FK_LocationTypeID` LIKE '"  + str_type_id + "'";
				Cursor icon_cursor = database.rawQuery(_query, null);
	 			Log.v("BELRIVO APP", "\t _query " + _query );
	 			if(icon_cursor != null )
				{
	 				Log.v("BELRIVO APP", "\t icon_cursor " + icon_cursor );
					try
					{
						// With no icon row the cursor is empty and getString throws; the exception
						// is logged and icon_image stays null.
						icon_cursor.moveToFirst();
						icon_image = get_type_icon(icon_cursor.getString(1), icon_cursor.getInt(0));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					icon_cursor.close();
					
	 			}
				else
				{
					Log.v("BELRIVO APP", " nothing here " );
				}
				// Tapping a category stores its id as search_category_id, switches item_to_buy to
				// "dataset_<id>" and redraws the title and description in place; the buy button
				// keeps the state set in onCreate.
				if((type_id == 1) || (type_id == 2)  || (type_id == 4) )
				{
					b.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							SearchDataEditor.putLong("search_category_id", tpid);
							SearchDataEditor.commit();
							item_to_buy = "dataset_"+ tpid;
							location_type_ds.open(database);
							String final_search_category_id = String.valueOf(tpid);
							LocationType this_cat = location_type_ds.getRowByID(final_search_category_id);	
			    	  
							page_title.setText("Purchase " + this_cat.getLocationTypeName());
							text2.setText(Html.fromHtml(this_cat.getLocationDescription()));
			    		}	
					});
				}
				else
				{
					b.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) 
						{
							SearchDataEditor.putLong("search_category_id", tpid);
			        	    SearchDataEditor.commit();
			        	    item_to_buy = "dataset_"+ tpid;
							location_type_ds.open(database);
			    	  
							String final_search_category_id = String.valueOf(tpid);
							LocationType this_cat = location_type_ds.getRowByID(final_search_category_id);	
			    	  
							page_title.setText("Purchase " + this_cat.getLocationTypeName());
							text2.setText(Html.fromHtml(this_cat.getLocationDescription()));
			    		}
					});
				}
				//Add padlock
				ImageView padlock = (ImageView) v.findViewById(R.id.padlock);
				// A padlock shows only when the key exists and is false; ids never opened in
				// onCreate have no key and show none, and id "1" never shows one.
				if(Purchases.contains("dataset_"+str_type_id) && Purchases.getBoolean("dataset_"+str_type_id, false) == false)
	    		{
					Log.v("BELRIVO APP", "dataset_"+str_type_id+ " not purchased" );
					if(!str_type_id.equalsIgnoreCase("1"))
						padlock.setVisibility(View.VISIBLE);
	    		}
				
				
				
				RelativeLayout.LayoutParams params;
				// Icon size in pixels is 65 square on high-density screens, otherwise 40.
				if(functions.high_density())
				{
					params = new RelativeLayout.LayoutParams(65,65);
				}
				else
				{
					params = new RelativeLayout.LayoutParams(40,40);
				}
				
				// Margins place the icon inside the row and differ between the tablet and phone
				// rows.
				if(device.equals("tablet"))
				{
					params.leftMargin = 40;
					params.topMargin = 20;
				}
				else
				{
					params.leftMargin = 45;
					params.topMargin = 35;
				}
				// The icon is missing when it could not be loaded or downloaded
				if(icon_image != null)
				{
					((ViewGroup) v).addView(icon_image, params);
				}
				// The row is added whether or not an icon was found.
				parent.addView(v);
			}
			Log.v("BELRIVO APP", "d 3 " );
		}
		
		//---------------FOR THE ICONS---------------
		public void download_from_url(String url_str, String imageID) throws IOException
		{
			// Saves the file as <imageID>.png under belrivo/belrivo_type_icons on external
			// storage, creating the folders on first use; get_type_icon reads from the same path.
			File storagePath=Environment.getExternalStorageDirectory();
			File myDir=new File(storagePath.getAbsolutePath()+"/belrivo/belrivo_type_icons");
			if(!myDir.exists())
			{
				myDir.mkdirs();
			}
			URL url = new URL(url_str);
			InputStream input = null;
			try
			{
				// A failure to open the URL is logged and rethrown, so no output file is created.
				input = url.openStream();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
			OutputStream output = new FileOutputStream (new File(myDir, imageID+".png"));
			try
			{
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				// read returns -1 at end of stream; each pass copies up to 1024 bytes.
				while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0)
				{
					output.write(buffer, 0, bytesRead);
				}
			}
			finally
			{
				// The nested finally closes the input even when closing the output throws.
				try
				{
					output.close();
					Log.e("Test","file downloaded");
				}
				finally
				{
					input.close();
				}
			}

		}
		//---------------THIS ADDS THE TYPE ICON-------------------
		public ImageView get_type_icon(String image_url, int image_file_id)
		{

			// Looks for a cached icon first and downloads only when it is missing and the device
			// is online; returns null when no bitmap could be read.
			boolean no_net;
			
			ImageView the_image = null;
			Bitmap imgFile;
	    	FileInputStream streamIn;
			File file;
			// The connection state matters only when the icon is not cached.
			if(functions.checkInternetConnection())
	    	{
	    		no_net = false;
	    	}
	    	else
	    	{
	    		no_net = true;
	    	}
			Boolean file_exists = false;
			imgFile = null;
				
			Log.v("BELRIVO APP", "\t in cursor loop");
			Log.i("images", "icon_file_id " + image_file_id);
			file = new File(Environment.getExternalStorageDirectory()+"/belrivo/belrivo_type_icons/",
					image_file_id + ".png");
			Log.i("images", "debug 70");
			streamIn=null;	
			Log.i("images", "debug 71 " + file);
			// A cached file is decoded directly without touching the network.
			if(file.exists())
			{
				Log.i("images", "file exists");
				try 
				{
					Log.i("images", "file exists first attempt");
					streamIn = new FileInputStream(file);
					imgFile = BitmapFactory.decodeStream(streamIn);
					file_exists = true;
				}
				catch (FileNotFoundException e1) 
				{
					e1.printStackTrace();
				}
				try 
				{
					streamIn.close();
				}
				catch (IOException e1) 
				{
					e1.printStackTrace();
				}
			}
			else
			{
				// Offline with no cached file leaves file_exists false and the method returns
				// null.
				if( no_net == false)
				{
					try
					{
						download_from_url(image_url, String.valueOf(image_file_id));
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Runs whether or not the download threw, and reads the file only if it
						// exists now.
						if(file.exists())
						{
							Log.i("images", "file exists");
							try 
							{
								Log.i("images", "file exists first attempt");
								streamIn = new FileInputStream(file);
								imgFile = BitmapFactory.decodeStream(streamIn);
								file_exists = true;
							}
							catch (FileNotFoundException e1) 
							{
								e1.printStackTrace();
							}
							try 
							{
								streamIn.close();
							}
							catch (IOException e1) 
							{
								e1.printStackTrace();
							}
						}
					}
				}

				}
			// The view is built only when a file was opened and decoded; callers treat a null
			// result as no icon.
			if(file_exists == true)
			{
					
				Log.i("images", "file exists and is " + imgFile);
				the_image = new ImageView(this);
				the_image.setImageBitmap(imgFile);
				the_image.setAdjustViewBounds(true);
		  		// The icon is capped at 50 by 50, and adjustViewBounds keeps its aspect ratio
		  		// inside that box.
		  		the_image.setMaxHeight(50);
		  		the_image.setMaxWidth(50);
		  		the_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			 
			return the_image;
		
		}
}
