/*
 * Reads and deletes rows of the Location_Features table and reads distinct categories from
 * link_Location_Feature_Categories, turning each cursor row into a LocationFeature or
 * LocationFeatureCategory by column position. A caller must call open or open_to_read first, since
 * every query except isTableEmpty(true) goes through the database field those methods set. open
 * can adopt a handle the caller already holds, while close always acts through dbHelper. The list
 * readers keep only rows whose Deleted_at is the text 'null' or empty, so soft-deleted features
 * drop out without being removed.
 */
package au.com.belrivo.freecampapp;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class Location_Feature_Datasource {

	/**
	 * Handle used by all queries; null until open or open_to_read runs.
	 */
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Projection used only by getRowByID; the other readers select every column.
	 */
	private String[] allColumns = { "LocationFeatureID", "Name" };
	public Location_Feature_Datasource(Context context) {
		dbHelper = new MySQLiteHelper(context,null);
	}

	/**
	 * A non-null db lets this class share a connection opened elsewhere; with null it opens its
	 * own writable handle through dbHelper.
	 */
	public void open( SQLiteDatabase db ) throws SQLException {
	    if (db!= null) { 
	    	database = db;
	    	Log.e("1234", "db is open passed" );	
	    }
	    else {
	    	database = dbHelper.getWritableDatabase();
	    	Log.e("1234", "db is open" );	
	    }
	}
	
	public void open_to_read() throws SQLException {
	    database = dbHelper.getReadableDatabase();
	   	Log.e("1234", "db is open to read" );	
	   
	}	
	
	public void drop_table() {		
		database.execSQL("DROP TABLE IF EXISTS Location_Features");
		 Log.e("db","this table dropped");
		}	

	/**
	 * Acts on dbHelper only and leaves the database field pointing at the closed handle, so open
	 * must run again before further queries.
	 */
	public void close() {
	    dbHelper.close();
	    Log.e("1234", "db is closed" );	
	}


	  /**
	   * Counts the rows of Location_Features and returns true only when the count is 0. With
	   * openDb it uses its own local handle, else the open database field.
	   */
	  public boolean isTableEmpty(boolean openDb) {
		  // With openDb true the handle starts as null, so a readable one is always fetched; false
		  // reuses the field, which must already be open.
		  SQLiteDatabase mDatabase = openDb ? null : database;
		  	
	        if(openDb) {
	            if(mDatabase == null || !mDatabase.isOpen()) {
	                mDatabase = dbHelper.getReadableDatabase();
	            }

	            // If the helper hands back a writable handle that is not the shared field, that
	            // handle is closed and a readable one is requested again; the shared field is
	            // never closed here.
	            if(!mDatabase.isReadOnly() && mDatabase != database) {
	                mDatabase.close();
	                mDatabase = dbHelper.getReadableDatabase();
	            }
	            
	        }
	 
	        // COUNT(*) always yields exactly one row, so column 0 of the first row is the count;
	        // for example, 0 rows gives true and 12 rows gives false.
	        String sql = "select COUNT(*) FROM 'Location_Features'";
	        Cursor cursor = mDatabase.rawQuery(sql, null);
	        if(cursor != null ) {
	            cursor.moveToFirst();
	            if(cursor.getInt(0) == 0) {
	                cursor.close();
	                return true;
	            }
	            cursor.close();
	        }
	 
	        return false;
	    }



	public void deleteByID(LocationFeature location_feature) 
	{
	  long id = location_feature.getId();
	  // The id is a long, so concatenating it only adds digits to the WHERE clause; when no row
	  // matches, nothing is deleted.
	  database.delete("Location_Features", "LocationFeatureID"
		      + " = " + id, null);
	 
	  
	}
	
	/**
	 * Takes the first row matching the id, or returns null when the query yields no rows.
	 */
	public LocationFeature getRowByID(long id) {		
	    System.out.println("getting location_feature with  ----- : " + id);	
		// select row where id= as passed in parameter	  
	    Cursor cursor = database.query( "Location_Features", allColumns,
	    								"LocationFeatureID"+ " = " + (int)id, null, null, null, null);
	    if (cursor != null) 
	    {
	      cursor.moveToFirst();
	    }
	    LocationFeature location_feature = cursor.getCount() > 0 ? cursorToObject(cursor) : null;
	    cursor.close();	    
	    System.out.println("location_feature----- : " + location_feature);		
	    return location_feature;
	    
	  }	
	
	/**
	 * The name is bound as a parameter, so quotes in it need no escaping; only the first of
	 * several same-named rows is returned, and null when there are none.
	 */
	public LocationFeature getRowByName(String name) {	
		System.out.println("getting location_feature with----- : " + name);		
		String p_query = "select * from Location_Features where Name = ?";	
		Cursor cursor = database.rawQuery(p_query,new String[]{name});		
	    
	    if (cursor != null) 
	    {
	    	 cursor.moveToFirst();
	    }
	      
	    LocationFeature location_feature = cursor.getCount() > 0 ? cursorToObject(cursor) : null;
	        
	    cursor.close();
	    System.out.println("location_feature----- : " + location_feature);		
	    
	    return location_feature;
	    
	  }	
	

	public ArrayList<LocationFeature> getAllRows(String id) {
		System.out.println("getting all features by row ----- :" + id);	    
	    ArrayList<LocationFeature> location_list = new ArrayList<LocationFeature>();
	    // id is matched against FK_FeatureCategoryID, so this returns every live feature in one
	    // category rather than a single row.
	    String p_query = "select * from `Location_Features` " +
	    		"where (Deleted_at = 'null'  or Deleted_at = '' ) and FK_FeatureCategoryID = ?" ;

	    Cursor cursor = database.rawQuery(p_query,new String[]{id});
	    
	    System.out.println("p_query ----- : " + p_query);
	    if (cursor != null) {
	        cursor.moveToFirst();
	        System.out.println("cursor----- : " + cursor);
	    	while (cursor.isAfterLast() == false) {
	    		LocationFeature location_feature = cursorToObject(cursor);
	        	location_list.add(location_feature);
	            cursor.moveToNext();
	        }
	    	cursor.close();
	    }
	    System.out.println("location_feature_list----- : " + location_list);
	    return location_list;
	  }
	

	
	/**
	 * The inner join keeps only features in category parent_id that are linked to site_id in
	 * link_Location_Features; a feature linked twice to the same site appears twice.
	 */
	public ArrayList<LocationFeature> getAllRowsBySiteID(String parent_id, String site_id) {
				System.out.println("getting all features ----- :");
				System.out.println("parent_id ----- :" + parent_id);
				System.out.println("site_id ----- :" + site_id);	    
			    ArrayList<LocationFeature> location_list = new ArrayList<LocationFeature>();
			    String p_query = "select * from `Location_Features` inner join `link_Location_Features` " +
			    "on Location_Features.LocationFeatureID = link_Location_Features.FK_LocationFeatureID\t  " +
			    "where (Location_Features.Deleted_at ='null' or Location_Features.Deleted_at ='' ) and  " +
			    "Location_Features.FK_FeatureCategoryID = ? and link_Location_Features.FK_LocationID = ? ";

			    Cursor cursor = database.rawQuery(p_query,new String[]{parent_id,site_id});
			    
			   
			    if (cursor != null) {
			        cursor.moveToFirst();
			    	while (cursor.isAfterLast() == false) {
			    		System.out.println("in cursor loop");
			    		System.out.println("cursoe val----- : " + location_list);
			    		LocationFeature location_feature = cursorToObject(cursor);
			        	location_list.add(location_feature);
			            cursor.moveToNext();
			        }
			    	cursor.close();
			    }
			    cursor.close();
			    System.out.println("location_feature_list----- : " + location_list);
			    return location_list;
			  }
	
	
	
	
	public ArrayList<LocationFeatureCategory> getAllParents() {
		System.out.println("getting all parent features ----- :");			    
	    ArrayList<LocationFeatureCategory> parent_list = new ArrayList<LocationFeatureCategory>();
	    
	    // Distinct selection plus grouping on CategoryName gives one row per category name, sorted
	    // A to Z.
	    Cursor cursor = database.query(true, "link_Location_Feature_Categories",null,null,null,"CategoryName",null,"CategoryName ASC",null);
	    if (cursor != null) {
	        cursor.moveToFirst();
	        
	    	while (cursor.isAfterLast() == false) {
	    		LocationFeatureCategory feature_parent = parentcursorToObject(cursor);
	        	parent_list.add(feature_parent);
	            cursor.moveToNext();
	        }
	    	cursor.close();
	    }
	    cursor.close();
	    System.out.println("location_feature_list----- : " + parent_list);
	    return parent_list;
	  }
	
	
	

	 
	/**
	 * Reads by position: column 0 is the id, 1 the name and 2 the parent category. In the join
	 * query the Location_Features columns come first, so the same positions hold there.
	 */
	private LocationFeature cursorToObject(Cursor cursor) {
		System.out.println("id----- : " + cursor.getLong(0));			
		System.out.println("feature name----- : " + cursor.getString(1));	
		LocationFeature location_feature = new LocationFeature();
		location_feature.setId(cursor.getLong(0));
		location_feature.SetFeatureName(cursor.getString(1));
		location_feature.setParentId(cursor.getLong(2));
		
		System.out.println("end of setup----- :" + location_feature);			    		
	    return location_feature;
	  }
	
	
	/**
	 * Column 0 becomes the id and column 1 the name, whatever the link table calls those columns.
	 */
	private LocationFeatureCategory parentcursorToObject(Cursor cursor) {
		System.out.println("id----- : " + cursor.getLong(0));			
		LocationFeatureCategory feature_parent = new LocationFeatureCategory();
		feature_parent.setId(cursor.getLong(0));
		feature_parent.SetFeatureName(cursor.getString(1));
		System.out.println("end of setup----- :" + feature_parent);			    		
	    return feature_parent;
	  }
}
