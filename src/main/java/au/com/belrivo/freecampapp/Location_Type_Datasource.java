/*
 * Reads rows of the Location_Type table for display, returning LocationType objects built by
 * column position and ordered by Ordering_Key. Like the feature data source, every query uses the
 * database field, so open or open_to_read must come first, while isTableEmpty(true) fetches its
 * own readable handle. Live rows are those whose Deleted_at holds the text 'null'; unlike the
 * feature queries, an empty Deleted_at does not count as live here. getAllRowsPurchased narrows
 * the live rows to a caller-supplied list of type ids.
 */
package au.com.belrivo.freecampapp;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class Location_Type_Datasource {

	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private String[] allColumns = { "LocationTypeID", 
									"Name",
									"Description"};
	/**
	 * Cursor kept on the instance by getRowByName and update_db_from_server; the other readers
	 * declare a local cursor that hides this field.
	 */
	private Cursor cursor = null;

	public Location_Type_Datasource(Context context) {
		dbHelper = new MySQLiteHelper(context,null);
	}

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
		database.execSQL("DROP TABLE IF EXISTS Location_Type");
		 Log.e("db","this table dropped");
		}	

	public void close() {
	    dbHelper.close();
	    Log.e("1234", "db is closed" );	
	}


	  /**
	   * Same count check as for features, run on Location_Type with a local handle, or with the
	   * open database field when openDb is false.
	   */
	  public boolean isTableEmpty(boolean openDb) {
		  // With openDb true the handle starts as null, so a readable one is always fetched; with
		  // false the open database field is used as it is.
		  SQLiteDatabase mDatabase = openDb ? null : database;
		  	
	        if(openDb) {
	            if(mDatabase == null || !mDatabase.isOpen()) {
	                mDatabase = dbHelper.getReadableDatabase();
	            }

	            if(!mDatabase.isReadOnly() && mDatabase != database) {
	                mDatabase.close();
	                mDatabase = dbHelper.getReadableDatabase();
	            }
	            
	        }
	 
	        // COUNT(*) returns exactly one row, and a count of 0 makes the method return true.
	        String sql = "select COUNT(*) FROM 'Location_Type'";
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




	/**
	 * The id is bound as text; a deleted or unknown id brings back no row, and null is returned.
	 * ORDER BY only matters if several rows share the id.
	 */
	public LocationType getRowByID(String id) {		
	    System.out.println("getting location_type with  ----- : " + id);	
	    String raw_fetch = " SELECT * FROM `Location_Type` ";	
	    raw_fetch = raw_fetch + " WHERE  Deleted_at = 'null'  ";
	    raw_fetch = raw_fetch + "and LocationTypeID = ? "; 
	    raw_fetch = raw_fetch + " ORDER BY Ordering_Key ";	

	    Cursor cursor = database.rawQuery(raw_fetch,new String[]{id});
	    
	    if (cursor != null) 
	    {
	      cursor.moveToFirst();
	    }
	    
	    LocationType location_type = cursor.getCount() > 0 ? cursorToObject(cursor) : null;
	    cursor.close();
	    System.out.println("location_type----- : " + location_type);		
	    return location_type;
	    
	  }	
	
	/**
	 * Returns the first row whose Name equals name, live or deleted, since no Deleted_at filter is
	 * applied; returns null if there is none.
	 */
	public LocationType getRowByName(String name) {	
		System.out.println("getting location_type with----- : " + name);		
		String p_query = "select * from Location_Type where Name = ?";		
		cursor = database.rawQuery(p_query,new String[]{name});		
	    
	    if (cursor != null) 
	    {
	    	 cursor.moveToFirst();
	    }
	       
	    LocationType location_type = cursor.getCount() > 0 ? cursorToObject(cursor) : null;
	        
	    cursor.close();
	    System.out.println("location_type----- : " + location_type);		
	    
	    return location_type;
	    
	  }	
	

	
	
	public ArrayList<LocationType> getAllRows() {
		
		    
	    ArrayList<LocationType> location_type_list = new ArrayList<LocationType>();
	    String raw_fetch = " SELECT * FROM `Location_Type` ";
	    raw_fetch = raw_fetch + " WHERE  Deleted_at = 'null' ";
	    raw_fetch = raw_fetch + " ORDER BY Ordering_Key " ;
	    Cursor cursor = database.rawQuery(raw_fetch,null);
	    if (cursor != null) {
	        cursor.moveToFirst();
	    	while (cursor.isAfterLast() == false) {
	    		LocationType location_type = cursorToObject(cursor);
	        	location_type_list.add(location_type);
	            cursor.moveToNext();
	        }
	    	cursor.close();
	    }
	    System.out.println("location_type_list----- : " + location_type_list);
	    return location_type_list;
	  }


	public ArrayList<LocationType> getAllRowsPurchased(ArrayList<String> arraylist) {
		    
	    ArrayList<LocationType> location_type_list = new ArrayList<LocationType>();
	    ArrayList<String> query_args = new ArrayList<String>();
	    String raw_fetch = " SELECT * FROM `Location_Type` ";
	    raw_fetch = raw_fetch + " WHERE  Deleted_at = 'null' ";
	    	 
	    // Each id adds one placeholder, and the first one opens a parenthesised OR group; for
	    // example, ids 3 and 7 give AND ( LocationTypeID = ? OR LocationTypeID = ? ) with the
	    // arguments 3 and 7.
	    for (int i = 0; i < arraylist.size(); i++) { 
	    	String this_id = arraylist.get(i);
	    	raw_fetch = raw_fetch + (i == 0 ? " AND ( " : " OR ") + " LocationTypeID = ?  ";
	    	query_args.add(this_id);
	    }
	    // The group is closed only if it was opened; an empty list leaves no id filter, so all
	    // live types are returned.
	    if (arraylist.size() > 0) {
	    	raw_fetch = raw_fetch + " ) ";
	    }
	    
	    raw_fetch = raw_fetch + "   ORDER BY Ordering_Key " ;
	    Cursor cursor = database.rawQuery(raw_fetch,query_args.toArray(new String[0]));
	    if (cursor != null) {
	        cursor.moveToFirst();
	    	while (cursor.isAfterLast() == false) {
	    		LocationType location_type = cursorToObject(cursor);
	        	location_type_list.add(location_type);
	            cursor.moveToNext();
	        }
	    	cursor.close();
	    }
	    System.out.println("location_type_list----- : " + location_type_list);
	    return location_type_list;
	  }
	

	 
	/**
	 * Positions come from select *: column 0 is the id, 1 the name and 5 the description, so
	 * changing the table's column order changes what is read.
	 */
	private LocationType cursorToObject(Cursor cursor) {
		System.out.println(" location type id----- : " + cursor.getLong(0));			
		System.out.println("desc----- :" + cursor.getString(5));	
		LocationType location_type = new LocationType();
		location_type.setId(cursor.getLong(0));		
		location_type.SetName(cursor.getString(1));		
		location_type.SetDescription(cursor.getString(5));		
		System.out.println("end of setup----- :" + location_type);			    		
	    return location_type;
	  }
	
	
	void update_db_from_server() {		
		String raw_sql = "INSERT OR REPLACE INTO Location_Type (LocationTypeID, Name) VALUES (1, 'John Foo', 'CEO')";
		System.out.println("search sql is " + raw_sql);
		cursor = database.rawQuery(raw_sql,null); 
		
	 
	}
	
	
}
