package au.com.belrivo.freecampapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

public class MySQLiteHelper extends SQLiteOpenHelper {
    
	

    public static final String TABLE_LOCATIONS = "Locations";
    public static final String TABLE_LOCATION_TYPE = "Location_Type";
    public static final String TABLE_LOCATIONS_FEATURES = "Location_Features";
	public static final String TABLE_LINK_LOCATIONS_FEATURES = "link_Location_Features";
	
    public static final String LOCATION_ID = "id";
    public static final String LOCATION_NAME = "name";
    public static final String LOCATION_TYPE_NAME = "Name";
    public static final String LOCATION_TYPE_ID = "LocationTypeID";
    public static final String LOCATION_FEATURE_ID = "LocationFeatureID";
    public static final String LOCATION_TYPE_DESCRIPTION = "Description";
    public static final String FK_LOCATION_TYPE_ID = "FK_LocationTypeID";
    public static final String FK_LOCATION_ID = "FK_LocationID";
    public static final String FK_LOCATION_FEATURE_ID = "FK_LocationFeatureID";
    public static final String FEATURE_NAME = "Name";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LOCATION = "location";
    public static final String STATE = "state";
    
    private SQLiteDatabase myDataBase;
    
    
    /**
     * Returns one shared helper per process, built on the application context so no Activity is
     * held. Later calls ignore their arguments, including passed_functions.
     */
    public static MySQLiteHelper getInstance(Context db_context,Functions passed_functions ) {
        if ( instance == null ) {
        	instance = new MySQLiteHelper(db_context.getApplicationContext(),passed_functions);
        }
        return instance;
    }
    
 
	private final Context db_context;
	/**
	 * The copy and the read-only open build their path from DB_PATH and DB_NAME, while
	 * SQLiteOpenHelper uses DATABASE_NAME. They must name the same file.
	 */
	private static String DB_PATH = "/data/data/au.com.belrivo.freecampapp/databases/";
 
    private static String DB_NAME = "frc.db";
    
    private static final String DATABASE_NAME = "frc.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 2;
	private static MySQLiteHelper instance = null;
	Functions functions;
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     
     * @param context
     */
    MySQLiteHelper(Context context, Functions passed_functions) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.functions = passed_functions;
		db_context = context;
		DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
		 
    }    
 
  /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public boolean createDataBase() throws IOException{
 
    	boolean dbExist = checkDataBase();
    	boolean dbExists = false;
    	if(dbExist){
    		Log.d("database", "db exists");
    		dbExists = true;
    		//do nothing - database already exist
    	}else{
    		Log.d("database", "db not there");
        	//By calling this method and empty database will be created into the default system path
               //of your application so we are gonna be able to overwrite that database with our database.
        	this.getReadableDatabase();
        	try {
    			copyDataBase();
    		} catch (IOException e) {
        		throw new Error("Error copying database");
        	} 
	    finally {
	      	// Releases the handle opened above, so the next open sees the copied file.
	      	this.close();
	    }
    	}
    	return dbExists;
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;
 
    	boolean success = false;
 
    	try{
    		// Only checks that the file exists, so an empty or partly copied file still counts as
    		// present.
    		String myPath = DB_PATH + DB_NAME;
    		File checkDbFile = new File(myPath);
    		success = checkDbFile.exists();

    	}catch(SQLiteException e){
 
    		//database does't exist yet.
    		Log.d("database", "no db here yet" );
    		checkDB = null;
    		
    	}
 
    	if(checkDB != null){
    		checkDB.close();
    		success = true;
    	}
 
    	return success;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException{
 
    	
    	Log.d("database", "attemp copy db");
    	//Open your local db as the input stream
    	InputStream myInput = db_context.getAssets().open(DB_NAME);
 
    	
    	// Path to the just created empty db
    	String outFileName = DB_PATH + DB_NAME;
 
    	//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
 
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream, which ends the loop. The last chunk can be shorter
    	// than 1024 bytes, so only length bytes are written.
    	while ((length = myInput.read(buffer))>0){
    		
    		Log.d("database", "in loop of copy db");
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    	
    	
 
    }
 
    public void openDataBase() throws SQLException{
 
    	//Open the database
        String myPath = DB_PATH + DB_NAME;
    	// Opened read-only, so writes through myDataBase fail. It stays open until close().
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    }
 
    @Override
	public synchronized void close() {
 
    	    if(myDataBase != null) {
    		    myDataBase.close();
    		    myDataBase = null;
    	    }
 
    	    super.close();
 
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
 
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
		        "Upgrading database from version " + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    onCreate(db);
		
	}
    
    
}
