/*
 * Opens another screen depending on which button was clicked. The constructor does all the work,
 * so a caller only creates the object with the clicked view and the current activity.
 */
package au.com.belrivo.freecampapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

public class MyMenu {

	Intent myIntent;
	
	public MyMenu(View v,Activity _this){
		
		
		Log.e("1234", "Hi from menu! ");
		
		// Each id check runs on its own, but a view has one id, so at most one screen starts per
		// click.
		if(v.getId() == R.id.B_go){
			Log.e("Test","category  clicked");
			myIntent = new Intent(_this, Category_Choose_Activity.class);
			_this.startActivity(myIntent);
		} // End if B Goto Choices
		
		if(v.getId() == R.id.B_newsearch){
			
			Log.e("Test","new search clicked");
			myIntent = new Intent(_this, Search_Activity.class);
			_this.startActivity(myIntent);
		} // End if new search
		
		
	} // End Constructor
            
            
	
	
} // MyMenu
