/*
 * Holds one feature record: a numeric id, a name and a ParentId value, through plain accessors
 * with no checks; the ids start at 0 and the name at null.
 */
package au.com.belrivo.freecampapp;

public class LocationFeature {

	private long id;   
	private String Name;
	private long ParentId;

	public LocationFeature(){} //Default constructor

	//Getters & Setters
	   
	public long getId() {
		return id;
	}
	
	public String getFeatureName() {
		return Name;
	}
	
	public long getParentId() {
		return ParentId;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void SetFeatureName(String Name) {
		this.Name = Name;
	}
	
	
	public void setParentId(long ParentId) {
		this.ParentId = ParentId;
	}
	
	
}
