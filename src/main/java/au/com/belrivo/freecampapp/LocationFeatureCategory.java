/*
 * Holds one category record, a numeric id and a name, through plain accessors; id starts at 0 and
 * name at null until set.
 */
package au.com.belrivo.freecampapp;

public class LocationFeatureCategory {

    private long id;   
	private String Name;
	

	public LocationFeatureCategory(){} //Default constructor

	//Getters & Setters

	public long getId() {
		return id;
	}
	
	public String getFeatureName() {
		return Name;
	}
	
	
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void SetFeatureName(String Name) {
		this.Name = Name;
	}
	
	
	
	
}
