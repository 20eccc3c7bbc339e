/*
 * Fills each list row with a Site_Location's name, a type icon loaded from external storage and a
 * distance label. getView reuses row views by keeping their child lookups in a ResultHolder stored
 * as the row's tag. The distance shown comes from each location's own getDistance. getView does
 * not call getDistanceBetweenPoints. The distance and distance_str fields keep their values from
 * one getView call to the next.
 */
package au.com.belrivo.freecampapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class Results_Adapter extends ArrayAdapter<Site_Location> {
	Context context;
	int layoutResourceId;
	private double s_lat = 0.0;
	private double s_lon = 0.0;
	private double location_lat;
	private double location_lon;
	/**
	 * Kept between rows: when no current point is set, this is not reassigned, so a row shows
	 * whatever value the previous getView call left here.
	 */
	private double distance= 0.0;
	String distance_str="";
    private Functions functions;
    private Config config;
	
	private ArrayList<Site_Location> data = null;

	/**
	 * act is only used to build Functions and Config. context must be an Activity, because getView
	 * casts it to reach the layout inflater.
	 */
	public Results_Adapter(Activity act,Context context, int layoutResourceId,
			 ArrayList<Site_Location> data, double location_lat, double location_lon) {
		super(context, layoutResourceId, data);
		functions = new Functions(act);
		config = new Config(act, functions);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.location_lat = location_lat;
		this.location_lon = location_lon;
		
		Log.i("1234", "data is........... " + data);
		
		
	}
	
	@Override
	public int getCount(){
		return data.size();	
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ResultHolder holder = null;
		
		// A new row is inflated only when there is no recycled view. Its three child views are
		// looked up once and cached in the holder, so reused rows skip findViewById.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ResultHolder();
			
			holder.txtTitle = (TextView) row.findViewById(R.id.result_title);
			holder.txt_distance = (TextView) row.findViewById(R.id.result_location);
			holder.icon = (ImageView) row.findViewById(R.id.result_cat_icon);

			row.setTag(holder);
		} else {
			holder = (ResultHolder) row.getTag();
		}

		Site_Location site_location = data.get(position);
		Log.i("1234", "site_location........... " + site_location);

        String name_str = site_location.getName();
		
		// icon file is named after the location type id
		Log.i("1234", "Loc TYPE ID . "+site_location.getLocationTypeID());
		
			// For example, type id 3 reads belrivo/belrivo_type_icons/3.png from external
			// storage. If the file is absent, a recycled row's old icon is cleared.
			File imgFile = new  File(Environment.getExternalStorageDirectory()+"/belrivo/belrivo_type_icons/"+String.valueOf(site_location.getLocationTypeID())+".png");


               
            if(imgFile.exists()){

                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                
                holder.icon.setImageBitmap(myBitmap);
                holder.icon.setAdjustViewBounds(true);
                
        	    // Adjust for screen density
        	    if(functions.xtra_high_density()){
        	    	holder.icon.setMaxHeight(100);
        			holder.icon.setMaxWidth(100);
        	    }else if(functions.high_density()){
        	    	holder.icon.setMaxHeight(75);
        			holder.icon.setMaxWidth(75);
        	    }else{
        	    	holder.icon.setMaxHeight(50);
        			holder.icon.setMaxWidth(50);
        	    }

                holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

             }else{
                holder.icon.setImageDrawable(null);
             }		
		
		
        
			
			// compute the distance between each location and current point
	    	s_lat = Double.parseDouble(site_location.getLatitude());
	    	s_lon = Double.parseDouble(site_location.getLongitude());

	    	// Both coordinates must be non-zero to count as a known current point. A point with a
	    	// latitude or longitude of exactly 0.0 is treated as unset.
	    	if((location_lat != 0.0) && (location_lon != 0.0)){

    			System.out.println("lat and lon is set" + location_lat);
    			
    			distance = site_location.getDistance();
	    	}
	    	
	    	// For example, 12.345 becomes "12.3 km", while zero or a negative value shows an empty
	    	// label. String.format uses the default locale, so the decimal separator can differ.
	    	if(distance > 0.0){
	    		String d = String.format("%.1f", distance);
    			distance_str = d + " km";
	    	}else{
    			distance_str = "";
    		}
		
		holder.txtTitle.setText(name_str);
		holder.txt_distance.setText(distance_str);
		
		functions.setLayoutFont(holder.txtTitle, holder.txt_distance);

		return row;

	}

	
	  /**
	   * Computes great-circle distance with the haversine formula and a radius of 6378.1 km. For
	   * example, two points on one meridian one degree of latitude apart give dLat 0.017453 rad, a
	   * about 0.0000762 and c about 0.017453, so the result is about 111.3 km.
	   */
	  public double getDistanceBetweenPoints(double latitude1, double longitude1, double latitude2,double longitude2) {

				System.out.println("test latitude1:----"+latitude1);
				System.out.println("test longitude1:----"+longitude1);
				System.out.println("test latitude2:----"+latitude2);
				System.out.println("test longitude2:----"+longitude2);
				double distanceKilometer = 0.0;
				double R = 6378.1; // Radius of the earth

				double lat1 = Math.toRadians(latitude1);
				double lon1 = Math.toRadians(longitude1);
				double lat2 = Math.toRadians(latitude2);
				double lon2 = Math.toRadians(longitude2);
				double dLat = lat2 - lat1;
				double dLon = lon2 - lon1;

				double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
						+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2)
						* Math.sin(dLon / 2);
				double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
				distanceKilometer = R * c;
				return distanceKilometer;
		    }
	
	
	/**
	 * Holds one row's child views so a recycled row can be filled without searching its layout
	 * again.
	 */
	static class ResultHolder {
		TextView txtTitle;
		TextView txt_distance;
		ImageView icon;
		
	}
}
