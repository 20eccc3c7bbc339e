/*
 * Reads the device's last known position through the system LocationManager. It asks the GPS
 * provider first and falls back to the network provider. The constructor runs one lookup at once,
 * so canGetLocation is set before any caller reads it. Later getLocation calls refresh both the
 * flag and the returned fix. showSettingsAlert is a separate path for asking the user to switch
 * location on.
 */
package au.com.belrivo.freecampapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Reads the last known fix from the system LocationManager, GPS first, then the network.
 * canGetLocation tells whether either provider is switched on.
 */
public class GPSTracker {

	private final Context mContext;
	/**
	 * Rewritten by every getLocation call: true when at least one of the two providers is enabled,
	 * even if neither has a fix yet.
	 */
	boolean canGetLocation = false;

	public GPSTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	/**
	 * Returns null when neither provider has a fix.
	 */
	public Location getLocation() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		canGetLocation = gps_enabled || network_enabled;

		Location location = null;
		// GPS is asked first, and the network provider only when GPS is off or has no fix. So a
		// GPS fix, however old, wins over any network fix.
		if (gps_enabled) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (location == null && network_enabled) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		Log.v("GPSTracker", "location " + location);
		return location;
	}

	/**
	 * Offers to open the location settings, or cancel.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only dismisses the dialog; canGetLocation keeps whatever the last
				// getLocation call left in it.
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
