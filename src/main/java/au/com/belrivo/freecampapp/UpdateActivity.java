/*
 * Splash and sync screen: it picks a splash layout from the device type, and when online it opens
 * the local SQLite database and starts a background task that repeatedly posts the stored
 * last-update time and a page counter to the server. Each JSON reply maps table names to arrays of
 * SQL statement strings, which are executed one transaction per table, with icon rows also
 * downloading image files to external storage. The loop runs while the reply's update_flag is 1;
 * on 0 the reply's time is saved to shared preferences and the category screen opens. Offline, it
 * continues only if the database file already exists, otherwise a dialog sends the user home. The
 * static fields last_updated and update_flag carry state between the instance and the static
 * get_update.
 */
package au.com.belrivo.freecampapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//The activity shows the splash layout chosen by device type,
//downloads and applies the database updates from the server,
//then continues to the category screen once the updates are complete
public class UpdateActivity extends Activity {

  /**
   * Order matters: functions and config must exist before GetDevice is called, and database,
   * DataEditor and last_updated must all be set before the task starts, because the background
   * loop reads them.
   */
  public void onCreate(Bundle savedInstanceState) {


    super.onCreate(savedInstanceState);
    Log.v("Page Name", "Update");

    // set the layout/style depending on device type.
    _this = this;
    functions = new Functions(this);
    config = new Config(this, functions);

    // A null device falls through to the plain splash layout with no orientation lock.
    device = config.GetDevice();

    if (device != null) {

      if (device == "phone") {

        setContentView(R.layout.splash_phone);

      }

      if (device == "tablet") {

        setContentView(R.layout.splash);
        // Tablets are locked to landscape; onPause and onResume apply the lock again.
        _this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

      }

    }

    else {

      setContentView(R.layout.splash);

    }

    handler = new Handler();

    if (functions.checkInternetConnection() == true) {

      // open the database and download the updates from the server in the background
      MySQLiteHelper myDbHelper = new MySQLiteHelper(this, functions);
      try {

        // A failure here is only logged; the finally block still asks the helper for a writable
        // database, so the update runs against whatever database the helper opens.
        myDbHelper.createDataBase();

      }

      catch (Exception ioe) {

        ioe.printStackTrace();

      }

      finally {

        database = myDbHelper.getWritableDatabase();


      }

      // date of the last applied update
      SharedPreferences DataDetails = getApplicationContext().getSharedPreferences("DataDetails", MODE_PRIVATE);
      DataEditor = DataDetails.edit();

      // Kept static so the static get_update can send it as the datetime form field; the default
      // applies until a completed update has stored a value.
      last_updated = DataDetails.getString("last_updated", "2015-01-21 00:00:00");


      Log.v("shared preference", "last_updated tables- : " + last_updated);

      try {

        asyncTask = new LongOperation();
        // onPreExecute shows the progress dialog on the UI thread, then doInBackground calls
        // do_update repeatedly on a worker thread.
        asyncTask.execute();

      }

      catch (Exception e) {

        e.printStackTrace();

      }
    }

    else {

      // without a connection the first run cannot be done
      Log.v("error", "no net");
      MySQLiteHelper myDbHelper = new MySQLiteHelper(this, functions);
      // Existence is checked first so that getWritableDatabase is not called on a device where no
      // database file exists; database then stays null and the dialog below is shown.
      if (getDatabasePath(myDbHelper.getDatabaseName()).exists()) {
        database = myDbHelper.getWritableDatabase();
      }
      if (database != null) {
        Log.v("move", "next screen");
        next_screen(); // then will allow user to proceed.
      }

      else {


        AlertDialog.Builder net_dialog = new AlertDialog.Builder(_this);
        net_dialog.setTitle("No Data Connection");
        net_dialog.setMessage("Unable to perform first run.");
        net_dialog.setCancelable(false);

        // Close starts the home screen as a new task, leaving this activity behind it.
        net_dialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface net_dialog, int id) {

            Log.v("ask to update", "will get images now");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            net_dialog.cancel();

          }
        });

        // create an alert dialog
        AlertDialog alert = net_dialog.create();
        alert.show();

      }


    }
  }

  /**
   * Dismisses the progress dialog if one was shown, opens the category screen and finishes this
   * activity. It is reached from onCreate when offline, and from the update loop once the server
   * reports the last page or the reply cannot be used.
   */
  public void next_screen() {

    if (progDailog != null) {
      progDailog.dismiss();
    }
    Intent myIntent = new Intent(_this, Category_Choose_Activity.class);

    _this.startActivity(myIntent);
    finish();


  }

  String updated;

  boolean updates_available = false;
  boolean update_locations_table;
  boolean update_feature_icons_table;
  boolean update_location_images_table;
  boolean update_location_types_table;
  boolean update_location_features_table;
  boolean update_link_location_features_table;
  boolean update_link_location_feature_cats_table;

  /**
   * Set by do_update for the current reply and consumed by process_updates; they hold one page of
   * changes at a time.
   */
  Iterator<String> changes_keys;
  JSONObject changes_object;
  boolean images_exist;

  SQLiteDatabase database;
  Cursor update_cursor;

  private ProgressDialog progDailog;
  private Handler ProgressHandler;

  LongOperation asyncTask;

  Activity _this;
  Functions functions;
  Config config;

  Handler handler;

  Thread splashThread;

  Location location;
  SharedPreferences.Editor DataEditor;

  static String last_updated;
  /**
   * Page counter sent to the server as update_flag. It starts at 0 and rises by one after each
   * page whose reply flag is not 0, so the first request sends 0, and after one page with flag 1
   * the next request sends 1.
   */
  static int update_flag = 0;

  protected int _splashTime = 3000;

  boolean down_images = false;

  String device;

  int update_flag_from_api = 1; // the update loop runs until the API returns 0, or gives no usable answer

  public void onPause() {

    super.onPause();
    Log.v("Activity", "Activity paused - update  ");

    // The landscape lock is set again whenever the activity pauses or resumes on a tablet.
    if (device == "tablet") {

      _this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

  }


  public void onResume() {

    super.onResume();
    Log.v("Activity", "Activity resumed  - update");
    if (device == "tablet") {

      _this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    // Replaces the default transition with a fade when the screen comes back.
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

  }

  public void onRestart() {

    super.onRestart();
    Log.v("Activity", "Activity restart - update  ");

  }

  public void onDestroy() {
    super.onDestroy();

    Log.v("Activity", "Activity is destroyed - update");
    // The open database is closed by whichever side finishes last: this branch closes it only when
    // no task is still running.
    if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
      // the task stops after its page and closes the database; a new screen goes on from there
      asyncTask.cancel(false);
    }
    else if (database != null) {
      database.close();
    }


  }


  /**
   * Handles one page per call. When the fetch fails or the reply cannot be parsed,
   * update_flag_from_api is set to 0, which ends the loop in doInBackground and moves on to the
   * category screen.
   */
  public void do_update() {

    /**
     *  Update function
     *
     *  This gets the update JSON then processes the updates.
     *
     */

    JSONObject update_json = null;

    changes_object = null;
    try {

      // An IOException here only leaves update_json null, which the else branch below handles.
      update_json = get_update();

    } catch (IOException e1) {
      e1.printStackTrace();
    }

    // process the update
    try {
      if (update_json != null) {

        String changes = update_json.getString("changes");
        String update_flag_string = update_json.getString("update_flag");
        // A value that is not a number throws NumberFormatException, which is not caught here; it
        // reaches doInBackground, which ends the loop and returns "Failed".
        update_flag_from_api = Integer.parseInt(update_flag_string);
        Log.v("Activity", "update_flag from API = " + update_flag);
        // Held in updated and written to shared preferences as last_updated only once a reply with
        // flag 0 has been processed.
        updated = update_json.getString("time");
        Log.v("Activity", "date from API = " + updated);

        if (changes != "") {

          try {
            // The changes field is itself a JSON string nested in the reply, parsed here into an
            // object that maps table names to arrays of SQL strings.
            changes_object = new JSONObject(changes);
          }

          catch (Exception e) {

            e.printStackTrace();
            update_flag_from_api = 0;
            next_screen();
          }

        }
        if (changes_object != null) {
          Log.v("test", "changes_object " + changes_object);
          changes_keys = changes_object.keys();
          process_updates();

        }

      }
      else {
        // no answer from the server: stop asking and go on with the data already here
        update_flag_from_api = 0;
        next_screen();
      }

    } catch (JSONException e2) {
      e2.printStackTrace();
      update_flag_from_api = 0;
      next_screen();
    }

  }

  /**
   * Runs every SQL string of the current page, one transaction per table. A failing statement is
   * logged and does not stop the other rows of its table. Afterwards, either the final timestamp
   * is saved and the category screen opens, or the page counter advances for the next request.
   */
  public void process_updates() {
    Log.v("test", "will process the updates ");

    try {
      JSONArray table_rows = null;
      String sql_row = null;
      images_exist = false;
      String img_url, img_id;


      while (changes_keys.hasNext()) {
        String table_name = changes_keys.next();

        table_rows = null;

        // The table's rows commit together; endTransaction in the finally block commits only if
        // setTransactionSuccessful was reached and otherwise rolls the table back.
        database.beginTransaction();

        try {
          table_rows = changes_object.getJSONArray(table_name);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        try {

          for (int t = 0; t < table_rows.length(); t++) {
            sql_row = "";

            try {
              sql_row = table_rows.getString(t);
            } catch (JSONException e1) {
              e1.printStackTrace();
            }

            // Rows of the three image tables are split on every comma, so the fields up to the
            // sixth must contain no commas. For a row whose fifth piece is '12', img_id becomes 12
            // after the quotes are stripped.
            if ((table_name.equalsIgnoreCase("Locations_Images")) || (table_name.equalsIgnoreCase("Locations_Icons")) || (table_name.equalsIgnoreCase("Location_Type_Icons"))) {

              // the image id and url are the 5th and 6th values of the row
              String[] data_array = sql_row.split(",");
              img_id = data_array[4];
              img_url = data_array[5];
              img_id = img_id.replace("'", "");
              img_url = img_url.replace("'", "");
              Log.v("debug", "img_url " + img_url);
              Log.v("debug", "img_id " + img_id);


              // Locations_Images rows are split and logged but download nothing here; only the two
              // icon tables fetch files.
              if (table_name.equalsIgnoreCase("Locations_Icons")) {

                try {

                  // A download failure is only logged, and the row's SQL still runs below.
                  download_from_url("belrivo_icons", img_url, img_id);

                } catch (IOException e) {

                  e.printStackTrace();

                }

              }

              if (table_name.equalsIgnoreCase("Location_Type_Icons")) {


                try {

                  download_from_url("belrivo_type_icons", img_url, img_id);
                } catch (IOException e) {

                  Log.v("debug", "error downloading loc type icon from server");
                  e.printStackTrace();
                }


              }


            }

            try {

              if ((sql_row != "null") && (sql_row != "")) {

                if (database.isOpen() == true) {
                  try {


                    // Each row is a complete SQL statement, executed exactly as the server sent
                    // it.
                    database.execSQL(sql_row);

                  }
                  catch (Exception e) {

                    Log.v("debug", "error processing sql");
                    e.printStackTrace();

                  }
                }
                else {

                  Log.v("debug", "debug not open");


                }
              }

            } catch (SQLException e) {
              e.printStackTrace();
            }
            catch (Throwable e){

              // Any other throwable leaves the row loop, so the finally block rolls the table
              // back, and the outer catch ends this page.
              throw e;
            }


          }

          // Reached only when no exception escaped the row loop, so the whole table commits.
          database.setTransactionSuccessful();

        }
        catch (SQLException sqle) {
          sqle.printStackTrace();

        }
        finally {

          database.endTransaction();

        }
      }

      Log.v("Activity", "debugs");
      if (update_flag_from_api == 0) {


        functions.make_time();

        // The server's time, not the device clock, becomes the next last_updated, so the next run
        // asks for changes since the server's own timestamp.
        String time_now = updated;
        Log.v("shared preference", "time_now : " + time_now);
        DataEditor.putString("last_updated", time_now);
        DataEditor.commit();


        next_screen();


      } else {

        // The loop in doInBackground calls do_update again, and get_update sends this higher value
        // to get the next page.
        update_flag++;

        Log.v("Activity", "update_flag increasing = " + update_flag);

        System.gc();

      }

    } // end try

    catch (Exception e) {

      // An exception that reaches this point ends the page before update_flag is incremented and
      // leaves update_flag_from_api unchanged, so the next loop pass asks for the same page again.
      Log.v("update check", "error checking updates " + e);

    }

  }


  @Override
  protected void onSaveInstanceState(Bundle icicle) {

    super.onSaveInstanceState(icicle);
    Log.v("Activity", "Activity onSaveInstanceState");

  }

  /**
   * Saves the body at url_str as imageID with an extension under the given folder on external
   * storage, creating the folder if needed. The "images" folder gets .jpg and every other folder
   * .png. Both streams are closed by nested finally blocks, output first.
   */
  public void download_from_url(String folder, String url_str, String imageID) throws IOException {

    File storagePath = Environment.getExternalStorageDirectory();
    File myDir = new File(storagePath.getAbsolutePath(), "/belrivo/" + folder);
    if (!myDir.exists()) {

      myDir.mkdirs();

    }

    URL url = new URL(url_str);

    Log.v("Activity", "server get url " + url_str);

    InputStream input = null;

    try {

      input = url.openStream();

    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    }

    OutputStream output;

    if (folder == "images") {

      output = new FileOutputStream(file_in_dir(myDir, imageID + ".jpg"));

    } else {

      output = new FileOutputStream(file_in_dir(myDir, imageID + ".png"));

    }

    try {
      try {
        byte[] buffer = new byte[1024];
        int bytesRead = 0;

        // read returns -1 at end of stream; a read of 0 bytes writes nothing and the loop
        // continues.
        while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {

          output.write(buffer, 0, bytesRead);

        }

      } finally {

        output.close();
      }
    } finally {

      input.close();
    }

  }


  /**
   * Deletes imageID's file from the folder; here the icon folder maps to .png and every other
   * folder to .jpg, which differs from the mapping in download_from_url.
   */
  public void remove_file(String folder, String imageID) throws IOException {

    File storagePath = Environment.getExternalStorageDirectory();
    File myDir = new File(storagePath.getAbsolutePath(), "/belrivo/" + folder);
    if (!myDir.exists()) {

      myDir.mkdirs();

    }

    File file;

    if (folder == "belrivo_icons") {

      file = file_in_dir(myDir, imageID + ".png");

    } else {

      file = file_in_dir(myDir, imageID + ".jpg");

    }

    // The boolean result of delete is not checked, so a missing file causes no exception.
    file.delete();


  }

  /**
   * Rejects names whose canonical path leaves dir. For dir /x/icons and name ../a.png, the
   * canonical path /x/a.png does not start with /x/icons/, so an IOException is thrown.
   */
  private static File file_in_dir(File dir, String name) throws IOException {

    File file = new File(dir, name);
    String base = dir.getCanonicalPath() + File.separator;
    if (!file.getCanonicalPath().startsWith(base)) {
      throw new IOException("Invalid file name: " + name);
    }
    return file;

  }


  /**
   * Runs the update loop off the UI thread; the activity's fields are shared with it as the
   * database, counters and dialog.
   */
  private class LongOperation extends AsyncTask<String, Void, String> {


    String response = "";


    protected void onPreExecute() {
      //Start Progress Dialog (Message)

      progDailog = ProgressDialog.show(_this, "Updating System", "This may take a while, please Wait....");

    }


    @Override
    protected String doInBackground(String... urls) {


      try {

        // Cancellation is checked only between pages, so a page already in progress runs to its
        // end.
        while (update_flag_from_api == 1 && !isCancelled()) {

          do_update();


        }
      } catch (Exception e) {

        // Any exception ends the loop; onPostExecute does not read this result.
        response = "Failed";
      }

      return response;

    }


    @Override
    protected void onPostExecute(String result) {


      // On the success path next_screen has already navigated; this only closes the dialog.
      progDailog.dismiss();
      if (images_exist == true) {
      }


    }

    @Override
    protected void onCancelled() {

      // Runs on the UI thread after doInBackground returns following cancel, so the database is
      // closed only after the last page has finished with it.
      database.close();

    }


  }

  /**
   * Sends one form POST (update=1, datetime=last_updated, sql=1, update_flag=page counter) and
   * returns the reply parsed as a JSON object, or null when the request, the body read or the
   * parse fails.
   */
  private static JSONObject get_update() throws IOException {

    HttpPost post = new HttpPost("http://updates.example/php/api.php");
    HttpClient client = new DefaultHttpClient();

    // form parameters of the update request
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
        2);


    nameValuePairs.add(new BasicNameValuePair("update", "1"));
    nameValuePairs.add(new BasicNameValuePair("datetime", last_updated));
    nameValuePairs.add(new BasicNameValuePair("sql", "1"));
    nameValuePairs.add(new BasicNameValuePair("update_flag", String.valueOf(update_flag)));

    Log.i("update", "nameValuePairs " + nameValuePairs);

    try {
      post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
      post.setHeader("Accept", "application/json");

    } catch (UnsupportedEncodingException e) {

      e.printStackTrace();

    }


    String response_str = null;

    Log.i("update", "debug 2");

    try {

      HttpResponse response = client.execute(post);
      Header[] headers = response.getHeaders("Content-Type");
      Log.i("update", "content type " + headers);

      response_str = getResponseBody(response);

      Log.i("update", "new response_str " + response_str);

      Log.i("update", "debug got response");

    } catch (ClientProtocolException e) {
      Log.i("update", "debug error protocol");
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Called after the body has been fully read into a string, so the shutdown does not cut off
    // the response.
    client.getConnectionManager().shutdown();




    JSONObject result = null;




    if (response_str != null) {

      try {

        result = new JSONObject(response_str);
        Log.i("update", "json object result = " + result);

      } catch (JSONException e) {
        e.printStackTrace();

      }

      if (result != null) {
        Log.i("update", "returning the object 1");
        return result;
      }

    }

    return null;

  }


  /**
   * Appends a newline after every line, so non-empty input always ends with a newline; the stream
   * is closed in the finally block, and on a read error the text read so far is returned.
   */
  public static String convertStreamToString(InputStream is) {
    /*
	 * To convert the InputStream to String we use the
	 * BufferedReader.readLine() method. We iterate until the BufferedReader
	 * return null which means there's no more data to read. Each line will
	 * appended to a StringBuilder and returned as String.
	 */

    Log.i("update", "debug 1");
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();

    String line = null;
    try {
      Log.i("update", "debug 2");
      while ((line = reader.readLine()) != null) {



        Log.e("Test", "line " + line);

        sb.append(line + "\n");

      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    Log.i("update", "debug 3");
    return sb.toString();

  }

  /**
   * Returns null when reading fails; on an IOException the entity's content is consumed so the
   * connection is released.
   */
  public static String getResponseBody(HttpResponse response) {
    String response_text = null;
    HttpEntity entity = null;
    try {
      entity = response.getEntity();
      response_text = _getResponseBody(entity);
    } catch (ParseException e) {
      e.printStackTrace();
    } catch (IOException e) {
      if (entity != null) {
        try {
          entity.consumeContent();
        } catch (IOException e1) {
        }
      }
    }
    return response_text;
  }

  public static String _getResponseBody(final HttpEntity entity) throws IOException,
      ParseException {

    if (entity == null) {
      throw new IllegalArgumentException("HTTP entity may not be null");
    }

    InputStream instream = entity.getContent();
    if (instream == null) {
      return "";
    }
    // An unknown length (-1) passes this check; only a declared length above int range is refused.
    if (entity.getContentLength() > Integer.MAX_VALUE) {
      throw new IllegalArgumentException(
          "HTTP entity too large to be buffered in memory");
    }
    String charset = getContentCharSet(entity);
    if (charset == null) {
      charset = HTTP.DEFAULT_CONTENT_CHARSET;
    }

    Log.i("update", "charset " + charset);

    // the body is always read as UTF-8
    BufferedReader reader = new BufferedReader(new InputStreamReader(instream, "UTF-8"), 4192);
    StringBuilder buffer = new StringBuilder();
    try {
      // Reads in 512-character chunks until read returns -1.
      char[] tmp = new char[512];
      int l;
      while ((l = reader.read(tmp)) != -1) {
        buffer.append(tmp, 0, l);
      }
    } finally {
      reader.close();
    }
    return buffer.toString();
  }

  /**
   * Takes the charset parameter of the first Content-Type element, so "application/json;
   * charset=ISO-8859-1" gives ISO-8859-1; it returns null when the header or the parameter is
   * absent.
   */
  public static String getContentCharSet(final HttpEntity entity)
      throws ParseException {

    if (entity == null) {
      throw new IllegalArgumentException("HTTP entity may not be null");
    }

    String charset = null;
    if (entity.getContentType() != null) {
      HeaderElement values[] = entity.getContentType().getElements();
      if (values.length > 0) {
        NameValuePair param = values[0].getParameterByName("charset");
        if (param != null) {
          charset = param.getValue();
        }
      }
    }
    return charset;
  }


}
