/*
 * Shows an about screen of HTML text with clickable links and, for the tablet layout only, builds
 * a list of category buttons from the location types in the local database. Each button may get an
 * icon, read from a cache folder on external storage or downloaded into it first, and a padlock
 * when the matching dataset_<id> purchase flag is false. onCreate must open the database, the
 * preference editors and the datasource before get_categories runs, since the buttons and their
 * listeners use all of them. Tapping a category stores its id in the SearchDetails preferences and
 * replaces this screen with the category details screen.
 */
package au.com.belrivo.freecampapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class About_Activity extends Activity {

	/**
	 * Kept so the anonymous click listeners can use the activity as the Intent context and to
	 * start activities.
	 */
	Activity _this;
	SQLiteDatabase database;
	SharedPreferences Purchases;
	SharedPreferences.Editor SearchDataEditor;
	GPSTracker gps;
	Location location;
	long cuurent_search_category_id;
	private Location_Type_Datasource location_type_ds;
	SharedPreferences.Editor PurchaseDetailsEditor;
	Functions functions;
	ViewGroup parent;
	Config config;

	String device;
	
	/**
	 * Sets up helpers, picks the layout, fills the text views and the preference editors, then
	 * builds category buttons only when the device is a tablet.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		functions = new Functions(this);

		config = new Config(this, functions);
		this.device = config.GetDevice();

		_this = this;
		
		// The layout comes from the value Config reports: phone gets about_phone, tablet gets
		// about.
		if (this.device != null) {
			if (this.device == "phone") {
				setContentView(R.layout.about_phone);
			}
			if (this.device == "tablet") {
				setContentView(R.layout.about);
			}
		}


		MySQLiteHelper myDbHelper = new MySQLiteHelper(this, functions);
		// A failure here is only printed and database keeps its earlier value, which
		// get_categories then passes to the datasource and queries.
		try {
			database = myDbHelper.getReadableDatabase();
		} catch (Exception error) {
			error.printStackTrace();
		}

		TextView page_title = (TextView) findViewById(R.id.page_title);
		functions.setLayoutFont(page_title);

		TextView text = (TextView) findViewById(R.id.text);
		TextView dev_by = (TextView) findViewById(R.id.dev_by);

		String about ="<br/><h4>A bit About BelriVo</h4>BelriVo is designed to provide the Australian traveler  with the tools needed to easily find somewhere to stay whilst traveling around Australia that is cost effective, or Free. The idea to use an App rather than lugging numerous, large books that are heavy and hard to read.<br/><br/>I have been on the road, on and off, for more than 50 years, throughout Australia and it has shown me what a great country we live in and the shear magnificence that is Australia.<br/><br/>In my travels I have carried a plethora of books with me to aid me in finding that elusive spec of gold where I may be able to lay my head for the night. How much time I have wasted in looking through these books and yet, still not finding the place I desire to stay.<br /><br />Now BelriVo offers you the ability to use your smart phone or tablet to find the elusive place to stay.";
		String first = "";
		String second ="<h4>For any suggestions or improvements, please contact us at</h4>Email: <string name='link'><a href='mailto:technical@travelapp.example'>technical@travelapp.example</a></string> <br /><br /><h4>Or if you would like to advertise with us, please send your enquiry to: </h4>Email: <string name='link'><a href='mailto:sales@travelapp.example'>sales@travelapp.example</a> <br />Phone: 0491 570 156";

		String dev_by_ci = "<div style='margin-top:20px;text-align:center;'>App creation by Studio Example <br /><string name='link'><a href='http://studio.example/'>http://studio.example</a></div></string> ";
		// LinkMovementMethod makes the anchor tags from Html.fromHtml respond to taps; without it
		// the links show but do nothing.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		dev_by.setMovementMethod(LinkMovementMethod.getInstance());
		text.setText(Html.fromHtml(about + first + " " + second));

		dev_by.setText(Html.fromHtml(dev_by_ci));

		// setup shared preferance srings for data collection

		SharedPreferences SearchDetails = getApplicationContext()
				.getSharedPreferences("SearchDetails", MODE_PRIVATE);
		// Held in a field because the category button listeners write search_category_id through
		// it.
		SearchDataEditor = SearchDetails.edit();

		// setup shared preferances for purchases
		Purchases = getApplicationContext().getSharedPreferences("Purchases",
				MODE_PRIVATE);

		PurchaseDetailsEditor = Purchases.edit();

		// Instantiate database access objects
		location_type_ds = new Location_Type_Datasource(this);
		
		if (this.device == "tablet") {
			get_categories();
		}
	}

	/**
	 * Loads all location types, wires the search button, then inflates one button_row per type
	 * into button_list, adding its icon and padlock.
	 */
	public void get_categories() {
		// Uses the database handle opened in onCreate, so this must run after it.
		location_type_ds.open(this.database);
		ArrayList<LocationType> types = location_type_ds.getAllRows();

		// register listeners for the buttons
		final Button search_now = (Button) findViewById(R.id.B_search_now);
		search_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("1234", "search now clicked");

				Intent myIntent = new Intent(_this, Search_Activity.class); // (Where
																			// to
																			// go,
																			// where
																			// from)
				_this.startActivity(myIntent);
			}
		});

		parent = (ViewGroup) findViewById(R.id.button_list);
		for (int i = 0; i < types.size(); i++) {
			final LocationType this_type = types.get(i);
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.button_row, parent, false);
			Button b = (Button) v.findViewById(R.id.B_btn);
			b.setText(this_type.getLocationTypeName());
			functions.setBold(b);

			// get the id of the type so that we can find it's icon
			final long type_id = (int) this_type.getId();
			String str_type_id = String.valueOf(type_id);

			Log.v("1234", "type_id " + type_id);

			// get the media from internal storage or download
			String _query = "select FK_LocationTypeID, URL from `Location_Type_Icons`"
					+ " where `FK_LocationTypeID` LIKE '" + str_type_id + "'";

			Cursor icon_cursor = database.rawQuery(_query, null);
			Log.v("_query", "\t _query " + _query);
			ImageView icon_image = null;
			if (icon_cursor != null) {

				Log.v("_query", "\t icon_cursor " + icon_cursor);

				try {
					// On an empty cursor the getString call below throws, the catch prints it, and
					// icon_image stays null so the row gets no icon.
					icon_cursor.moveToFirst();

					icon_image = get_type_icon(icon_cursor.getString(1),
							icon_cursor.getInt(0));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				icon_cursor.close();

			} else {
				Log.v("_query", " nothing here ");
			}

			// Type id 1 gets neither a click listener nor a padlock check.
			if (type_id != 1) {
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// commit writes synchronously, so the id is stored before the details
						// screen starts and reads it.
						SearchDataEditor.putLong("search_category_id", type_id); // value
																					// to
																					// store
						SearchDataEditor.commit();

						Log.v("1234", "row button clicked");
						Intent myIntent = new Intent(_this,
								Cat_Type_Details_Activity.class); // (Where to
																	// go, where
																	// from)
						
							finish();
							_this.startActivity(myIntent);
						
					}
				});

				ImageView padlock = (ImageView) v.findViewById(R.id.padlock);

				// check if this category / type has been purchased before
				if (Purchases.contains("dataset_" + str_type_id)) {

					if (!(Purchases.getBoolean("dataset_" + str_type_id, false))) {
						Log.v("1234", "dataset_" + str_type_id
								+ " not purchased");
						// not purchased so show padlock
						padlock.setVisibility(View.VISIBLE);
					}

				}

			}

			RelativeLayout.LayoutParams params;
			
			// Layout params sizes are in pixels: 65 by 65 on high density screens, otherwise 40 by
			// 40.
			if (functions.high_density()) {
				params = new RelativeLayout.LayoutParams( 65, 65);
			} else {
				params = new RelativeLayout.LayoutParams( 40, 40);
			}
			
			
			if (this.device == "tablet") {
				params.leftMargin = 40;
				params.topMargin = 20;
			} else {
				params.leftMargin = 45;
				params.topMargin = 35;
			}
			
			
			// The row root is cast to ViewGroup so the icon can sit on top of the row; the row
			// itself is always appended to button_list.
			if (icon_image != null) {
				((ViewGroup) v).addView(icon_image, params);
			}
			parent.addView(v);
		}

		Log.v("debug", "d 3 ");
	}

	@Override
	public void onRestart(){ 
	    super.onRestart();
	}

	/**
	 * Overrides the transition with a fade each time the screen comes to the front.
	 */
	public void onResume() {
		super.onResume();

		// fade effect to smooth out the transition
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Only the B_back view finishes the activity; any other id is ignored.
	 */
	public void MenuButtonOnClick(View v) {

		if (v.getId() == R.id.B_back) {
			Log.e("Test", "back clicked");
			finish();
		}
	}

	/**
	 * Returns a 50 pixel bounded ImageView for the type icon, or null when no cached file exists
	 * and none could be downloaded.
	 */
	public ImageView get_type_icon(String image_url, int image_file_id) {

		// get image from phone if present
		boolean no_net;
		// The network check decides whether a missing icon may be downloaded.
		if (!functions.checkInternetConnection()) {
			no_net = true;
		} else {
			no_net = false;
		}

		FileInputStream streamIn = null;
		Bitmap imgFile = null;

		boolean file_exists = false;

		Log.v("cursor", "\t in cursor loop");

		Log.i("images", "icon_file_id " + image_file_id);
		// Cache path is external storage plus /belrivo/belrivo_type_icons/<id>.png, e.g. id 7
		// gives .../7.png; download_from_url writes the same name.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/belrivo/belrivo_type_icons/" + image_file_id + ".png");
		Log.i("images", "debug 70");
		Log.i("images", "debug 71 " + file);
		// check if this file exists
		if (file.exists()) {

			Log.i("images", "file exists");

			try {
				Log.i("images", "file exists first attempt");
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

		} else {
			// Offline with no cached file, nothing is read and the method returns null.
			if (!no_net) {

				// this does not already exists so download
				try {
					download_from_url(image_url, String.valueOf(image_file_id));
				} catch (IOException e2) {
					// error connecting to image server
					e2.printStackTrace();
				} finally {

					// after downloading read the file...now it might have been
					// downloaded

					if (file.exists()) {

						Log.i("images", "file exists");

						try {
							Log.i("images", "file exists first attempt");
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

		ImageView dynamic_image = null;

		// file_exists means the file opened, not that it decoded; BitmapFactory returns null for
		// data it cannot decode, and the view then shows no image.
		if (file_exists) {
			Log.i("images", "file exists and is " + imgFile);

			dynamic_image = new ImageView(this);
			dynamic_image.setImageBitmap(imgFile);
			// With adjustViewBounds, the 50 pixel max height and width take effect and
			// CENTER_INSIDE keeps the icon's aspect ratio.
			dynamic_image.setAdjustViewBounds(true);
			dynamic_image.setMaxHeight(50);
			dynamic_image.setMaxWidth(50);
			dynamic_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		}

		return dynamic_image;
	}

	/**
	 * Streams the URL's bytes into the icon folder as <imageID>.png, creating the folder first if
	 * needed.
	 */
	public void download_from_url(String url_str, String imageID)
			throws IOException {
		File file = null;
		File storagePath = Environment.getExternalStorageDirectory();

		// local file storage path - will create this if does not exist
		file = new File(storagePath.getAbsolutePath(), "/belrivo/belrivo_type_icons");

		if (!file.exists()) {
			file.mkdirs();
		}

		OutputStream output = null;
		InputStream input = null;

		// A malformed URL throws here, an IOException the caller catches, before any file is
		// created.
		URL url = new URL(url_str);

		try {

			try {
				input = url.openStream();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			// FileOutputStream truncates any existing file of the same name.
			output = new FileOutputStream(new File(file, imageID + ".png"));
			try {
				byte[] buffer = new byte[1024];
				int bytesRead = 0;

				// read returns -1 at end of stream, so the >= 0 test copies until then, writing
				// exactly bytesRead bytes each pass.
				while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
					output.write(buffer, 0, bytesRead);
				}
			} finally {
				// The output is closed in this inner finally and the input in the outer one, so
				// both close even if a write fails.
				output.close();
				Log.e("Test", "file downloaded");
			}
		} finally {
			if (input != null) {
				input.close();
			}
		}

	}
}
