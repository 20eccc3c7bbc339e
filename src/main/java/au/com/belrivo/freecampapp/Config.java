/*
 * Applies app-wide settings to an activity when constructed, driven by flags fixed in its fields.
 * The constructor can lock portrait orientation, hide the notification bar, run a version check,
 * warn when offline, record the device type, and load a typeface through the Functions helper.
 * GetDevice returns the recorded device type, or null when DEVICE_LOCK is false.
 */
package au.com.belrivo.freecampapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.util.Log;

public class Config {
    //config options
    boolean PORTRAIT_ONLY   = false;
    boolean DEVICE_LOCK     = true;
    boolean HIDE_NOTIFICATION = true;
    boolean USES_INTERNET   = false;
    boolean VERSION_CHECK   = true;
    String TYPE_FACE = "arial.ttf";

    String device;

    // misc local variables
    Typeface tf;
    Functions functions;

    /**
     * With the defaults shown, the constructor hides the bar, runs the version check, records the
     * device type and loads arial.ttf. It skips the orientation lock and the internet check.
     */
    public Config(Activity activity, Functions appFunctions){

        Log.i("config", "PORTRAIT_ONLY " + PORTRAIT_ONLY);
        Log.i("config", "DEVICE_LOCK " + DEVICE_LOCK);
        Log.i("config", "TYPE_FACE " + TYPE_FACE);
        Log.i("config", "USES_INTERNET " + USES_INTERNET);
        Log.i("config", "HIDE_NOTIFICATION " + HIDE_NOTIFICATION);



        // get instance of functions class
        functions = appFunctions;

        // lock all pages to portrait orientation
        if(PORTRAIT_ONLY) {
            // Portrait mode forces DEVICE_LOCK on, so the device type is still recorded.
            if (!DEVICE_LOCK) {
                DEVICE_LOCK = true;
            }

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(HIDE_NOTIFICATION) {
            functions.hide_notification_bar();
        }

        if(VERSION_CHECK){
            functions.version_check();
        }

        // check for net access and set a message
        if(USES_INTERNET) {
            if(functions.checkInternetConnection()) {
                Log.i("functions", "yes -  internet active");
            }else{
                Log.e("functions", "no net");
                functions.general_alert("Internet Connection", "No internet connection detected");
            }
        }

        if (DEVICE_LOCK) {
            device =  functions.GetDevice();
            Log.e("config", "Device is " + device);
        }else{
            device = null;
        }

        // set font type
        if(!TYPE_FACE.equals("")) {
            tf = Typeface.createFromAsset(activity.getAssets(), TYPE_FACE);
            functions.setTypeFace(tf);
        }
    }

    String GetDevice(){
        return device;
    }
}
