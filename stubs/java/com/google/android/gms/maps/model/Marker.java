/*
 * Stand-in for Google's map marker (see SupportMapFragment), made from its MarkerOptions.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	/**
	 * The stand-in shows no info window, so there is none to hide.
	 */
	public void hideInfoWindow() {
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}
}
