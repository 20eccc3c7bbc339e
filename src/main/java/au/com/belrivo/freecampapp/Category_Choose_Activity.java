/*
 * Builds the category menu with one button per location type row read from the SQLite database.
 * Each button gets an icon and, when its purchase flag is false, a padlock. The icon is loaded
 * from a cached PNG on external storage, or downloaded first when the file is absent and the
 * device is online. onCreate picks the layout from Config's device string, opens the database that
 * onDestroy closes, and seeds missing flags in the UserDetails and Purchases preferences. A
 * category click commits the type id to SearchDetails before starting Cat_Type_Details_Activity,
 * and onStart refreshes the GPS position.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

public class Category_Choose_Activity extends Activity {
    /**
     * Read in onCreate from the UserDetails key "first_run"; it is true when the key has never
     * been written.
     */
    boolean first_run;

    /**
     * Stays 0 until onStart gets a fix, and onStart treats a value of 0 as no position.
     */
    double lat = 0;
    double lon = 0;

    /**
     * The SQLite database
     */
    SQLiteDatabase database;
    Location location;
    TextView page_title;

    // Log Identifier
    private static final String LOG_TEXT_KEY = "DUNGEONS_LOG_TEXT";

    // Preference Key
    private static final String DB_INITIALIZED = "db_initialized";
    Cursor suburb_cursor;
    /**
     * Stays false unless UserDetails already holds a stored "paid_user" value.
     */
    boolean paid_user;

    ViewGroup parent;

    // data settings
    SharedPreferences.Editor DataEditor;
    /**
     * Category buttons write "search_category_id" through this editor and commit before starting
     * the next activity.
     */
    SharedPreferences.Editor SearchDataEditor;
    SharedPreferences.Editor PurchaseDetailsEditor;
    SharedPreferences Purchases;
    /**
     * Lets the anonymous click listeners use the activity as the Context for their Intents.
     */
    Category_Choose_Activity _this;
    // user details
    SharedPreferences.Editor UserDetailsEditor;

    String device;
    Functions functions;
    Config config;
    GPSTracker gps;
    /**
     * Opened on this activity's database handle and supplies the category rows that drive the
     * button list.
     */
    private Location_Type_Datasource location_type_ds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("BELRIVO APP", "Category Chooser");
        // reference to custom activity class
        _this = this;
        // functions
        functions = new Functions(this);
        config = new Config(this, functions);

        gps = new GPSTracker(this);

        device = config.GetDevice();

        // The layout depends on the device string: "phone" selects category_chooser_phone and
        // "tablet" selects category_chooser.
        if (device != null) {
            if (device.equals("phone")) {
                setContentView(R.layout.category_chooser_phone);
            }
            if (device.equals("tablet")) {
                setContentView(R.layout.category_chooser);
            }
        }

        // Must follow setContentView, because the views are looked up in whichever layout was
        // chosen above.
        page_title = (TextView) findViewById(R.id.page_title);

        functions.setLayoutFont(page_title);

        Button search_now = (Button) findViewById(R.id.B_search_now);
        Button about_button = (Button) findViewById(R.id.B_about);
        functions.setBoldButton(about_button, search_now);

        // Get SharedPreferences object
        DataEditor = getApplicationContext().getSharedPreferences("DataDetails", MODE_PRIVATE)
                .edit();

        //get Search editor for saving search details
        SearchDataEditor = getApplicationContext().getSharedPreferences("SearchDetails",

                MODE_PRIVATE).edit();

        //belrivo user details
        SharedPreferences UserDetails = getApplicationContext().getSharedPreferences("UserDetails", MODE_PRIVATE);
        UserDetailsEditor = UserDetails.edit();




        SharedPreferences Purchases = getApplicationContext().getSharedPreferences("Purchases", MODE_PRIVATE);
        PurchaseDetailsEditor = Purchases.edit();

        //initiate db
        MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(Category_Choose_Activity.this, functions);

        // A failure is only printed, and database then stays null for the queries below.
        try {
            database = mySQLiteHelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A "redirect" extra equal to 1 starts Cat_Type_Details_Activity at once, and this
        // activity still builds its own screen underneath.
        if (getIntent().hasExtra("redirect")) {
            int redirect = getIntent().getExtras().getInt("redirect");
            if (redirect == 1) {
                Intent intent = new Intent(
                        _this, Cat_Type_Details_Activity.class
                );

                _this.startActivity(intent);
            }
        }

        // Defaults to true when the key is absent, for example on the first launch.
        first_run = UserDetails.getBoolean("first_run", true);

        // check whether free or paid user
        if (UserDetails.contains("paid_user")) {
            Log.e("Test", "user settings is set");
            paid_user = UserDetails.getBoolean("paid_user", false);
        } else {
            UserDetailsEditor.putBoolean("paid_user", false);
        }
        UserDetailsEditor.commit();
        Log.v("BELRIVO APP", "paid_user  " + paid_user);

        Log.v("BELRIVO APP", "date " + functions.make_time());

        location_type_ds = new Location_Type_Datasource(this);
        location_type_ds.open(database);
        ArrayList<LocationType> categories = location_type_ds.getAllRows();

        search_now.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.v("BELRIVO APP", "search now clicked");
                Intent myIntent = new Intent(_this, Search_Activity.class);
                _this.startActivity(myIntent);
            }
        });

        parent = (ViewGroup) findViewById(R.id.button_list);

        // For each category, in order: inflate a row, label it, look up its icon, attach a click
        // listener, set the padlock, size and add the icon, and then append the row.
        for (int i = 0; i < categories.size(); i++) {
            final LocationType this_type = categories.get(i);

            LayoutInflater inflater = getLayoutInflater();
            // Inflated with attachToRoot false, so the row can be filled in before parent.addView
            // adds it at the end of the loop.
            ViewGroup button_row = (ViewGroup) inflater.inflate(R.layout.button_row, parent, false);

            final Button button_obj = (Button) button_row.findViewById(R.id.B_btn);
            button_obj.setText(this_type.getLocationTypeName());

            functions.setBold(button_obj);

            // The id is narrowed to int and widened back to long, and its decimal text serves as
            // both query value and preference suffix. For example, id 3 gives "3", the query value
            // '3', and the key "dataset_3".
            long type_id = (int) this_type.getId();
            String str_type_id = String.valueOf(type_id);

            ImageView imgView = null;
            Log.v("BELRIVO APP", "type_id " + type_id);

            // Only the first matching icon row is used below, and its URL is the download source
            // when no cached file exists.
            String _query = "select FK_LocationTypeID, URL from `Location_Type_Icons` " + "where `FK_LocationTypeID` LIKE '" + str_type_id + "'";


            Cursor icon_cursor = database.rawQuery(_query, null);
            Log.v("BELRIVO APP", "\t _query " + _query);

            String image_url;
            int image_file_id;
            if (icon_cursor != null) {
                Log.v("BELRIVO APP", "\t icon_cursor " + icon_cursor);
                try {
                    // On an empty result moveToFirst returns false and getString throws, and the
                    // catch leaves imgView null, so that row gets no icon.
                    icon_cursor.moveToFirst();

                    image_url = icon_cursor.getString(1);
                    // Column 0 is FK_LocationTypeID, so the cached icon file is named after the
                    // type id, for example "3.png".
                    image_file_id = icon_cursor.getInt(0);
                    imgView = get_type_icon(image_url, image_file_id);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                icon_cursor.close();
            } else {
                Log.v("BELRIVO APP", " nothing here ");
            }

            // Both branches register the same behaviour, which is to store the type id and open
            // Cat_Type_Details_Activity.
            if (type_id != 1 && type_id != 2 && type_id != 4) {
                button_obj.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // commit writes synchronously, so the id is stored before the next
                        // activity starts.
                        SearchDataEditor.putLong("search_category_id", this_type.getId());
                        SearchDataEditor.commit();

                        Intent myIntent = new Intent(_this, Cat_Type_Details_Activity.class);
                        _this.startActivity(myIntent);
                    }
                });
            } else {
                button_obj.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        SearchDataEditor.putLong("search_category_id", this_type.getId());
                        SearchDataEditor.commit();

                        Intent myIntent = new Intent(_this, Cat_Type_Details_Activity.class);
                        _this.startActivity(myIntent);
                    }
                });
            }

            //See if we need to unlock the type
            if (!Purchases.contains("dataset_" + str_type_id)) {
                Log.e("Test", "purchase not exist dataset_" + str_type_id);
                PurchaseDetailsEditor.putBoolean("dataset_" + str_type_id, false);
            }
            PurchaseDetailsEditor.commit();
            // If the type is locked, show the padlock
            ImageView padlock_obj = (ImageView) button_row.findViewById(R.id.padlock);
            // A flag that exists and is false shows the padlock, except for type "1", which never
            // gets one. For example, dataset_3 = false shows the padlock, while dataset_1 = false
            // does not.
            if ((Purchases.contains("dataset_" + str_type_id)) && (!Purchases.getBoolean("dataset_" + str_type_id, false)) // Exists but is set to FALSE
                    ) {
                Log.v("BELRIVO APP", "dataset_" + str_type_id + " not purchased");
                if (!str_type_id.equalsIgnoreCase("1")) {
                    padlock_obj.setVisibility(View.VISIBLE);
                }
            }

            // add an icon to the button
            RelativeLayout.LayoutParams params = null;
            // Icon size and offset are in raw pixels. Extra-high density uses 90x90 with margins
            // 90/55. Otherwise high density uses 65x65 and any other density 40x40, with margins
            // of 40/20 on a tablet and 45/35 on anything else.
            try {
                if (functions.xtra_high_density()) {
                    Log.d("screen", "is extra high def");
                    params = new RelativeLayout.LayoutParams(90, 90);
                    params.leftMargin = 90;
                    params.topMargin = 55;
                } else {
                    if (functions.high_density()) {
                        Log.d("screen", "is high def");
                        params = new RelativeLayout.LayoutParams(65, 65);
                    } else {
                        params = new RelativeLayout.LayoutParams(40, 40);
                    }
                    if (device.equals("tablet")) {
                        params.leftMargin = 40;
                        params.topMargin = 20;
                    } else {
                        params.leftMargin = 45;
                        params.topMargin = 35;
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.v("BELRIVO APP", "will add icon to view " + imgView);
                // Runs even if sizing failed. A null imgView, which means no icon row or no file,
                // makes addView throw, and the catch shows the toast instead of stopping the loop.
                try {
                    button_row.addView(imgView, params);
                } catch (Exception e) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Some images were not downloaded.",
                            Toast.LENGTH_SHORT
                    ).show();
                    e.printStackTrace();
                }
            }

            parent.addView(button_row);

        }

        Log.v("BELRIVO APP", "d 3 ");

        // Sends one screen-view hit to the application's tracker each time the screen is created.
        Tracker t = ((Application_Belrivo) this.getApplication()).getTracker(Application_Belrivo.TrackerName.APP_TRACKER);
        t.setScreenName("Category Choose Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Re-reads the position on every start and opens the location settings prompt when GPSTracker
     * reports that location cannot be obtained.
     */
    @Override
    public void onStart() {
        super.onStart();
        location = null;
        if (gps.canGetLocation) {
            Log.v("BELRIVO APP", "can get location");
            location = gps.getLocation();
            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
                Log.v("BELRIVO APP", "loc debug");
            }
            if (lat != 0 && lon != 0) {
                Log.v("BELRIVO APP", "lat " + lat);
            }
        } else {
            gps.showSettingsAlert();
        }
        if (!paid_user && first_run) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("BELRIVO APP", "Activity resumed  ");
        // Applies a fade animation each time the activity returns to the foreground.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.v("BELRIVO APP", "Activity restart  ");
    }

    /**
     * Releases the database handle opened in onCreate, which the category queries and the data
     * source used.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("BELRIVO APP", "Activity is destroyed");
        if (database != null) {
            database.close();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        Log.v("BELRIVO APP", "Activity onSaveInstanceState");
    }

    // go to pages when button is clicked
    public void MenuButtonOnClick(View v) {
        if (v.getId() == R.id.B_about) {
            Log.v("BELRIVO APP", "about button clicked");
            Intent myIntent = new Intent(_this, About_Activity.class);
            Bundle b = new Bundle();
            myIntent.putExtras(b);
            _this.startActivity(myIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press sends the whole task to the background instead of finishing the
        // activity, and repeated presses go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the file as belrivo/belrivo_type_icons/<image_file_id>.png on external storage.
     * Nothing happens when there is no connection or the URL is empty.
     */
    public void download_from_url(String file_url, String image_file_id) throws IOException {
        int count;
        if (functions.checkInternetConnection()) {
            File appDir = Environment.getExternalStorageDirectory();
            File destDir = new File(appDir.getAbsolutePath(), "/belrivo/belrivo_type_icons");
            if (!destDir.exists())
                destDir.mkdirs();
            if (file_url.length() > 0) {

                URL url = new URL(file_url);

                Log.v("BELRIVO APP", "server get url " + file_url);

                InputStream input = null;

                try {
                    // A connection failure is printed and then rethrown to the caller before any
                    // file is created.
                    input = url.openStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }

                // The output file is created only once the URL is open, so a failed download
                // leaves no empty icon behind.
                OutputStream output = new FileOutputStream(new File(destDir, image_file_id + ".png"));
                try {

                    byte data[] = new byte[1024];
                    // read returns -1 at the end of the stream, which ends the loop, and each
                    // chunk of up to 1024 bytes is written as it arrives.
                    while ((count = input.read(data, 0, data.length)) >= 0) {
                        // writing data to file
                        output.write(data, 0, count);
                    }
                } finally {
                    // The nested finally closes the input even if closing the output throws.
                    try {
                        output.close();
                        Log.e("Test", "file downloaded");
                    } finally {
                        input.close();
                    }
                }
            }
        }

    }

    /**
     * Returns an ImageView showing the type's icon, or null when no file could be read. It uses
     * the cached PNG if present; otherwise, when online, it downloads the image to that path and
     * then loads it.
     */
    public ImageView get_type_icon(String image_url, int image_file_id) {

        boolean file_exists = false;
        ImageView imgView = null;
        Bitmap imgFile = null;
        boolean no_net;

        if (functions.checkInternetConnection()) {
            no_net = false;
        } else {
            no_net = true;
        }

        Log.v("BELRIVO APP", "\t in cursor loop");
        FileInputStream streamIn = null;
        Log.i("images", "icon_file_id " + image_file_id);

        File imgFile_path = new File(Environment.getExternalStorageDirectory() + "/belrivo/" + "belrivo_type_icons" + "/" + image_file_id + ".png");
        Log.i("images", "debug 70");
        Log.i("images", "debug 71 " + imgFile_path);
        // A cached file is used without any network access, so icons downloaded once still appear
        // offline.
        if (imgFile_path.exists()) {
            Log.i("images", "file exists");
            try {
                Log.i("images", "file exists first attempt");
                streamIn = new FileInputStream(imgFile_path);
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
        } else {
            Log.i("images", "could not get file ");
            // Only tries the download when online. download_from_url checks the connection again
            // and does nothing for an empty URL.
            if (!no_net) {
                try {
                    download_from_url(image_url, String.valueOf(image_file_id));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // load the icon if the download produced a file
                    if (imgFile_path.exists()) {
                        Log.i("images", "file exists");
                        try {
                            Log.i("images", "file exists first attempt");
                            streamIn = new FileInputStream(imgFile_path);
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
        // file_exists is set once the stream opens, even if decodeStream returned no bitmap.
        if (file_exists) {
            Log.i("images", "file exists and is " + imgFile);
            imgView = new ImageView(this);
            imgView.setImageBitmap(imgFile);
            imgView.setAdjustViewBounds(true);
            // With adjustViewBounds the 50-pixel cap keeps the image's aspect ratio, and
            // CENTER_INSIDE only scales it down. The LayoutParams chosen in onCreate then place it
            // in the row.
            int max_icon_size = 50;
            imgView.setMaxHeight(max_icon_size);
            imgView.setMaxWidth(max_icon_size);
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        return imgView;
    }

}
