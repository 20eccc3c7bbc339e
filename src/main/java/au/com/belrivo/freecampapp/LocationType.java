/*
 * Holds one location type record with its numeric id, name and description, through plain
 * accessors that do no checks. The id accessors read and write the LocationTypeID field.
 */
package au.com.belrivo.freecampapp;

public class LocationType {

	private long LocationTypeID; 
	private String Name;
	private String description;
	
	public LocationType(){} //Default constructor

	//Getters & Setters
	   
	public long getId() {
		return LocationTypeID;
	}
	
	public String getLocationTypeName() {
		return Name;
	}
	
	public String getLocationDescription() {
		return description;
	}
	
	public void setId(long LocationTypeID) {
		this.LocationTypeID = LocationTypeID;
	}
	
	public void SetName(String Name) {
		this.Name = Name;
	}
	
	public void SetDescription(String description) {
		this.description = description;
	}
	
}
