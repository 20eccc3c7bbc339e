package au.com.belrivo.freecampapp;

/**
 * Plain data holder for a Locations row; latitude and longitude are kept as the text the table
 * holds, and distance is the km from the search point that the results set.
 */
public class Site_Location {

	private long id;
	private long FK_LocationTypeID;
	private String name;
	private String location;
	private String state;
	private String latitude;
	private String longitude;
	private double distance;

	public Site_Location(){} //Default constructor

	//Getters & Setters

	public long getId() {
		return id;
	}

	public long getLocationTypeID() {
		return FK_LocationTypeID;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public String getState() {
		return state;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setFK_LocationTypeID(long FK_LocationTypeID) {
		this.FK_LocationTypeID = FK_LocationTypeID;
	}

	public void SetName(String name) {
		this.name = name;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

}
