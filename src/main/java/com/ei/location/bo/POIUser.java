package com.ei.location.bo;

import android.location.Location;

/**
 * The user located among the POIs, updated by {@link POIUtils}.
 */
public class POIUser {
	/**
	 * The last location received.
	 */
	public Location currentLocation;
	/**
	 * Latitude of the user in degree.
	 */
	public double currentDegLatitude = 0;
	/**
	 * Longitude of the user in degree.
	 */
	public double currentDegLongitude = 0;
	/**
	 * Latitude of the user in integer format.
	 */
	public int currentLatitude = 0;
	/**
	 * Longitude of the user in integer format.
	 */
	public int currentLongitude = 0;
	/**
	 * The projected user location on the x axis (in meters).
	 */
	public int currentLocationX = 0;
	/**
	 * The projected user location on the y axis (in meters).
	 */
	public int currentLocationY = 0;
}
