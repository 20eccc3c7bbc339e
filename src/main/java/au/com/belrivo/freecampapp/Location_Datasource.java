/*
 * Queries and deletes rows of the Locations table in a SQLite database obtained from
 * MySQLiteHelper, mapping each row to a Site_Location. Call open or open_to_read before the other
 * methods, because they use the shared database field; close releases the database through the
 * helper. getAllRows builds one filtered query from location types, keywords, features and state,
 * with the values bound as parameters. isTableEmpty can also open its own handle instead of using
 * the field.
 */
package au.com.belrivo.freecampapp;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class Location_Datasource {
	 
	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  private String[] allColumns = { "id", "FK_LocationTypeID",
	      "name", "location", "state",
	      "latitude" , "longitude" };
	  /**
	   * getSiteByID and getLocationByName each replace this cursor and close it before returning.
	   */
	  private Cursor cursor = null;
	 
	  public Location_Datasource(Context context) 
	  {
	    dbHelper = new MySQLiteHelper( context , null);
	  }
	 
	  /**
	   * Replaces the database field with the helper's writable handle; deleteByID and drop_table
	   * need a writable database.
	   */
	  public void open() throws SQLException 
	  {
	    database = dbHelper.getWritableDatabase();
	    Log.e("1234","db is open");
	  }
	  
	  public void open_to_read() throws SQLException 
	  {
	    database = dbHelper.getReadableDatabase();
	    Log.e("1234","db is open to read");
	  }
	  
	  /**
	   * IF EXISTS makes a second call harmless; every later query on Locations fails until the
	   * table is created again.
	   */
	  public void drop_table() 
	  {
	    database.execSQL("DROP TABLE IF EXISTS Locations");
	    Log.e("db", "this table dropped" );
	  }
	 
	  public void close() 
	  {
	    // Closes through the helper rather than the field, so open or open_to_read must run again
	    // before further queries.
	    dbHelper.close();
	    Log.e("1234","db is closed");
	  }
	  
	  
	  /**
	   * With openDb, reads through its own handle, reopened read-only if the helper returned a
	   * writable one other than the database field; else it reads the open database field.
	   */
	  public boolean isTableEmpty(boolean openDb)
	  {

		    // With openDb false, it reads through the field, so open or open_to_read must have run
		    // first.
		    SQLiteDatabase mDatabase = openDb ? null : database;

		    // open database if asked

		    if(openDb) {

		    	if(mDatabase  == null
		                || !mDatabase.isOpen())
		        {
		    		mDatabase = dbHelper.getReadableDatabase();
		        }

		        if (!mDatabase.isReadOnly() && mDatabase != database)
		        {
		            //  opened read/write, close and re-open read-only
		            mDatabase.close();
		            mDatabase = dbHelper.getReadableDatabase();
		        }
		    }

		    boolean empty = false;
		    // COUNT(*) always yields exactly one row, so moveToFirst lands on it; a count of 0
		    // returns true and any other count returns false.
		    String sql = "select COUNT(*) FROM 'Locations'";
		    Cursor cursor = mDatabase.rawQuery(sql, null);
		    if(cursor != null) {
		        cursor.moveToFirst();
		        if (cursor.getInt(0) == 0){
		            empty = true;
		        }
		        cursor.close();
		    }

		    return empty;
		}
	  
	  
	  public void deleteByID(Site_Location siteLocation) 
	  {
	    long id = siteLocation.getId();
	    // Deletes every row with that id; if no row matches, nothing is deleted and no error is
	    // raised.
	    database.delete( "Locations" , "id"
	        + " = " + id, null);
	  }
	  
	  /**
	   * Binds the id as a string parameter and returns the first matching row, or null when none
	   * has that id.
	   */
	  public Site_Location getSiteByID( String id ) 
	  {
		  Site_Location location = null;
		  String p_query = "select * from Locations where id = ? ";
		  cursor = database.rawQuery(p_query, new String[] {  id });
			
		if(cursor  != null) {
			  
		    cursor.moveToFirst();
		    // moveToFirst fails on an empty cursor, so the count check keeps cursorToObject from
		    // reading a row that is not there.
		    location = cursor.getCount() > 0 ? cursorToObject( cursor ) : null;
		    cursor.close();
		  }
		  System.out.println("location----- : "+location);
		  return location;
	  }
	  
	  /**
	   * Matches the name exactly; when several rows share a name, only the first one returned is
	   * used.
	   */
	  public Site_Location getLocationByName( String name ) 
	  {
		  Site_Location location = null;
		  
		  System.out.println("getting location for ----- : "+name);
		  String p_query = "select * from Locations where name = ?";
		  cursor = database.rawQuery(p_query, new String[] {  name });
		  if(cursor  != null)
			  cursor.moveToFirst();
		 
		  location = cursor.getCount() > 0 ? cursorToObject( cursor ) : null;
		  cursor.close();  
		  System.out.println("location----- : "+location);
		  return location;
	  }
  
	 
	  /**
	   * Joins Locations to Location_Type and keeps rows where both Deleted_at fields hold the text
	   * 'null', the type is 1 or an id from arraylist, every keyword is found, every feature is
	   * linked, and the state matches if given. search_keywords and feature_ids must not be null;
	   * arraylist and search_state may be. For example, [dataset_3], [lake], [7] and VIC bind as
	   * 3, %lake%, %lake%, 7, VIC.
	   */
	  public ArrayList<Site_Location>  getAllRows( ArrayList<String> arraylist , ArrayList<String> search_keywords , 
			  ArrayList<String> feature_ids , String search_state , Double lat , Double lon )
	  {
		  ArrayList<Site_Location> location_list = new ArrayList<Site_Location>();

		  // squared distance from (lat, lon), only logged
		  String o_by = " ( ( "+lat+" - latitude) * ("+lat+" - latitude) + ( "+lon+" - longitude) * ("
		  + lon+" - longitude))";
		  
		  
		  String[] feature_args = feature_ids.toArray( new String[feature_ids.size()] );
		  System.out.println("feature_args----- : "+feature_args);
		  
		  String raw_fetch ;
		  raw_fetch = " select * from Locations as loc "
		  		+ "left join Location_Type as loc_type on loc.FK_LocationTypeID = loc_type.LocationTypeID";
		  
		  
		  int number_of_features = feature_ids.size();
		  System.out.println("num of features----- : "+number_of_features);
		  String feature_sql = "" ;
		  if( number_of_features > 0 )
		  {
				  int feature_counter = 1;
				  for(String feature : feature_ids)
				  {
					  // Each feature adds its own IN subquery joined by AND, so a location must
					  // have every selected feature, not just one.
					  feature_sql = feature_sql + " AND loc.id in ( SELECT    FK_LocationID FROM "+
							  "link_Location_Features WHERE  FK_LocationFeatureID = ? )";

					  feature_counter ++;
				  }
		  }
		  
		  System.out.println("feature_sql----- : "+feature_sql);
		  
		  // bound values, in the order their placeholders appear in the query
		  ArrayList<String> query_args = new ArrayList<String>();
		  
		  int number_of_keywords = search_keywords.size();
		  System.out.println("number_of_keywords----- : "+number_of_keywords);
		  String keyword_sql  = "" ;
		  if( number_of_keywords > 0 )
		  {
			  int keyword_counter = 1;
			  for(String keyword : search_keywords)
			  {
				  // Keywords are joined by AND, and each matches name or location as a substring;
				  // SQLite's LIKE ignores ASCII case by default.
				  keyword_sql = keyword_sql+ " (loc.name LIKE ?"+
				   	  " OR loc.location LIKE ? )";
				  query_args.add("%"+keyword+"%");
				  query_args.add("%"+keyword+"%");
				  if(keyword_counter < number_of_keywords )
				  {
					  keyword_sql = keyword_sql+ " AND ";
				  }
				  keyword_counter ++;
			  }

		  }
		  
		    raw_fetch = raw_fetch+" ";
		    
		    // Deleted_at is compared to the text 'null', not SQL NULL, so only rows that store
		    // that string pass.
		    raw_fetch = raw_fetch+"WHERE ( loc.Deleted_at = 'null'  AND loc_type.Deleted_at = 'null' ) "
			   		  		
			   		  				+ " AND ( loc_type.LocationTypeID = '1' ";
		  
			// Type 1 is always allowed; each arraylist entry adds one more OR alternative.
			if( arraylist != null )
			{
				 for (int i = 0; i < arraylist.size(); i++) 
				 {
					
					 // An entry such as dataset_3 becomes 3; replace removes every occurrence of
					 // the prefix.
					 String this_id = arraylist.get(i).replace("dataset_", "");
					 raw_fetch = raw_fetch+ "OR loc_type.LocationTypeID = ?  " ;
					 // these placeholders come before the keyword ones in the query
					 query_args.add(i, this_id);

				 }
			}
			 
			 raw_fetch = raw_fetch+" ) ";
		
		  
		  if( number_of_keywords > 0 )
		  {
			  raw_fetch = raw_fetch+ " AND ";
			  raw_fetch = raw_fetch+ " "+keyword_sql ;
		  }  


		  if( number_of_features > 0 )
		  {
			  raw_fetch = raw_fetch+ feature_sql;
		  }
		  // Appended even when empty, which adds nothing; this keeps feature values after the
		  // keyword values and before the state.
		  query_args.addAll(feature_ids);
		  if( search_state != null )
		  {
			  raw_fetch = raw_fetch+ " AND ";
			  raw_fetch = raw_fetch+ " loc.state = ?" ;
			  query_args.add(search_state);
		  }
		  
		  System.out.println("before exevution");
		  System.out.println("raw_sql----- : "+raw_fetch);
		  
		  // The number and order of bound values must match the ? placeholders, or SQLite rejects
		  // the query.
		  Cursor cursor = database.rawQuery( raw_fetch , query_args.toArray(new String[query_args.size()]) );
		  System.out.println("o_by----- : "+o_by);

		  // An empty result gives an empty list, never null.
		  if( cursor  != null)
		  {
			  cursor.moveToFirst();
			  while (cursor.isAfterLast() == false)
			  {
				Site_Location	  location = cursorToObject(cursor);
				location_list.add(location);
				cursor.moveToNext();
			  }
			  cursor.close();
		  }
		  
		  System.out.println("location_list----- : "+location_list);
		    return location_list;
	  }
	 
	 
	  /**
	   * Reads columns by position, not name: 0 and 1 go to FK_LocationTypeID and id, and 2 to 6 go
	   * to name, location, state, latitude and longitude. The Locations columns must be in that
	   * order. In getAllRows, select * on the join puts the Locations columns first, so the same
	   * positions apply.
	   */
	  private Site_Location cursorToObject(Cursor cursor) 
	  {
		Site_Location siteLocation = new Site_Location();
		siteLocation.setFK_LocationTypeID( cursor.getLong(0) );
		siteLocation.setId( cursor.getLong(1) );
		siteLocation.SetName( cursor.getString(2) );
		siteLocation.setLocation( cursor.getString(3) );
		siteLocation.setState( cursor.getString(4) );
		siteLocation.setLatitude( cursor.getString(5) );
		siteLocation.setLongitude( cursor.getString(6) );
	    return siteLocation;
	  }
}
