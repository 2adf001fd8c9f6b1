package com.ei.location.bo;

import android.location.Location;

import com.ei.EIApplication;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class POIUtils {	
	private static ArrayList<POI> pois = null;
	/**
	 * The class representing the user.
	 */
	private static POIUser user = null;
	/**
	 * The reverse list of the POIs.
	 */
	private static ArrayList<POI> reversePOIs = null;
	
	/**
	 * Meters in one degree of latitude.
	 */
	public static int degreeOfLatitude = 110775;
	/**
	 * Meters in one degree of longitude, computed from the user's latitude.
	 */
	public static int degreeOfLongitude = 0;
	/**
	 * Multiplier used to convert degree coordinates to integers.
	 */
	public static int accuracy = 1000000;
	
	/*
	 * @return pois ArrayList of type POI 
	 */
	public static ArrayList<POI> getPOIsInstance(){		
		if (pois == null) pois = new ArrayList<POI>();
		return pois;	
	}
	
	/**
	 * Returns a clone of the list of the POIs in a opposite distance order. \n<br/>
	 * 
	 * @return reversePois ArrayList containing all POIs
	 */
	public static ArrayList<POI> getReversePOIsInstance()
	{
		if (pois!=null)
		{
			// A shallow clone, so the POI objects are shared with pois and only the order differs.
			// If pois was never set, the previous value, possibly null, is returned.
			reversePOIs = (ArrayList<POI>) pois.clone();
			// Reversing the inverted compareTo gives nearest-first order.
			Collections.sort(reversePOIs, Collections.reverseOrder());
		}
		return reversePOIs;	
	}
	/**
	 * Replaces the POI list with the pois ArrayList given in parameter.\n
	 * @param POIs ArrayList containing the POIs
	 */	
	public static void updatePOIs(ArrayList POIs){		
		// A raw list is stored by reference, so elements that are not POI only fail later, when
		// the list is iterated.
		POIUtils.pois = POIs;
	}

	/**
	 * Returns the user single instance.\n
	 * @return POIUser The instance representing the user.
	 */
	public static POIUser getUserInstance()
	{
		if (user==null){user = new POIUser();}
		return user;
	}
	/**
	 * Updates the user integer and XY coordinates from its degree coordinates.\n
	 */
	private static void updateUser()
	{
		POIUtils.getUserInstance();
		// Truncates to integer microdegrees. For example, 48.8566 becomes 48856600.
		user.currentLatitude = (int)(user.currentDegLatitude*accuracy);
		user.currentLongitude = (int)(user.currentDegLongitude*accuracy);
		user.currentLocationX= updateConvertFromGPSToXY(user.currentLongitude, false);
		user.currentLocationY= updateConvertFromGPSToXY(user.currentLatitude, true);
	}
	/**
	 * Updates the user location in the POIUtils location manager class.\n
	 * 
	 * @param location The given location object including the location actually given by the GPS.\n
	 * <br> Location conversion to (double) degree value.
	 */
	public static void updateUserLocation(Location location){
		POIUtils.getUserInstance();
		//Conversion from  location to double: (Check for initialisation first) 
		if (location!=null )
		{
			user.currentLocation = location;
			user.currentDegLatitude = location.getLatitude();
			user.currentDegLongitude = location.getLongitude();
			updateUser();
			// Existing projections are reused, so the POIs must already have been projected by an
			// earlier initialization.
			if (pois != null && pois.isEmpty()==false) 
				{
					// POI refresh by reevaluation of distance
					updateDistanceFromUserToPoints();
					// POI sort by distance from user:
					Collections.sort(pois);
				}
		}
	}
	/**
	 * Return a string containing the distance and the correct unit (m if displayed in meters, km if displayed in kilo-meters). \n
	 * Both unit are specified by the parameter distanceUnit, and kiloDistanceUnit respectively. \n
	 * The distance is rounded (locale-specific) to the second decimal if displayed in kilometers.
	 * @param distanceInMeter distance for which to be displayed
	 * @param distanceUnit string containing the distance unit in meters (UIPOIs value is "m").
	 * @param kiloDistanceUnit - string containing the distance unit in kilometers (UIPOIs value is  "km").
	 * @return String containing the distance writen with the correct unit
	 */
	public static String distanceText(int distanceInMeter, String distanceUnit, String kiloDistanceUnit) {
		NumberFormat df = DecimalFormat.getNumberInstance(EIApplication.getLocale());
		StringBuilder distance = new StringBuilder();
		// Below 1000 m the value is shown as whole meters; from 1000 m up it is shown as
		// kilometers with exactly two locale-formatted decimals. For example, 1234 is shown as
		// 1.23 km.
		if (distanceInMeter<1000){
			df.setMinimumFractionDigits(0);
			df.setMaximumFractionDigits(0);
			distance.append(df.format(distanceInMeter));
			distance.append(" ").append(distanceUnit);
		}
		else{
			df.setMinimumFractionDigits(2);
			df.setMaximumFractionDigits(2);
			distance.append(df.format((double) distanceInMeter / 1000));
			distance.append(" ").append(kiloDistanceUnit);
		}
		return distance.toString();
	}
	
	/**
	 * Return a string containing the rounded value (into ranges) of the distance and the correct unit. \n
	 * Both unit are specified by the parameter distanceUnit, and kiloDistanceUnit respectively. \n
	 * Under 1000 meters the distance is rounded down to 25 meters, above it is rounded down to 100 meters and shown in kilometers.
	 * @param distanceInMeter distance for which to be displayed
	 * @param distanceUnit string containing the distance unit in meters (UIPOIs value is "m")
	 * @param kiloDistanceUnit string containing the distance unit in kilometers (UIPOIs value could "km").
	 * @param decimalSeparator separator used to separate decimal digits (depends of the device locale)
	 * @param closeDistance distance used to describe POI distanced of less than 100 meters
	 * @param to prefix of the distance
	 * @return String containing the distance written with the correct unit range: < 100 meter, > 100 meter but < 1000 meter, > 1000 meter and contained the decimal separator of the locale
	 */

	public static String smartDistanceText(int distanceInMeter, String distanceUnit, String kiloDistanceUnit, String decimalSeparator, String closeDistance, String to) {
		StringBuilder distance = new StringBuilder();
		if (distanceInMeter<100){
			distance.append("< ").append(closeDistance);
		}
		else if (distanceInMeter<1000){
			// Integer division rounds down to a multiple of 25. For example, 437 becomes 425.
			distance.append(to).append(" ").append((distanceInMeter/25)*25).append(distanceUnit);
		}
		else{
			// The integer division happens before the float cast, so the value is truncated to 100
			// m. For example, 1299 gives 12 and then 1.2.
			distance.append(to).append(" ").append((float) (distanceInMeter/100)/10).append(kiloDistanceUnit);
		}
		// Only the dot produced by float-to-string is changed into the locale's separator.
		return distance.toString().replace(".", decimalSeparator);
	}
	
	/**
	 * Refresh the distance of the user from all the POIs.\n
	 */
	private static void updateDistanceFromUserToPoints(){
		// maj distance
		  for (POI aPOI : pois)
		  {
			  // The long casts keep the squared meter offsets from overflowing int before the
			  // square root.
			  aPOI.distance=(int) Math.sqrt(((long)(user.currentLocationX-aPOI.projectedX)*(user.currentLocationX-aPOI.projectedX)+((long)(user.currentLocationY-aPOI.projectedY)*(user.currentLocationY-aPOI.projectedY))));
		  }
	}
	/**
	 * Refresh the distance of the user from all the given POIs.\n
	 * 
	 * <br> Call {@link #updateAndInitializeFromScratch()} first.  
	 * 
	 * @param pois list of the POIs
	 */

	public static void updateDistanceFromUserToPoints(ArrayList<? extends POI> pois){
		// Runs first so that degreeOfLongitude and the user's position match the current latitude
		// before these POIs are projected.
		updateAndInitializeFromScratch();
		// maj distance
		  for (POI aPOI : pois)
		  {
			  aPOI.latitude = (int)(aPOI.degLatitude*accuracy);
			  aPOI.longitude = (int)(aPOI.degLongitude*accuracy);
			  aPOI.projectedY= updateConvertFromGPSToXY(aPOI.latitude, true);
			  aPOI.projectedX= updateConvertFromGPSToXY(aPOI.longitude, false);

			  aPOI.distance=(int) Math.sqrt(((long)(user.currentLocationX-aPOI.projectedX)*(user.currentLocationX-aPOI.projectedX)+((long)(user.currentLocationY-aPOI.projectedY)*(user.currentLocationY-aPOI.projectedY))));
		  }
	}
	
	/*
	 * Calculate distance between two points based on their latitudes and longitudes expresed as GPS decimal coordinates (not radians).
	 * 
	 * @param fromLat The value for the latitude of the first point
	 * @param fromLong The value for the longitude of the first point
	 * @param toLat The value for the latitude of the second point
	 * @param toLon The value for the longitude of the second point
	 * @return distance in meters
	 */
	public static int distanceBetweenPoints(double fromLat, double fromLong, double toLat, double toLon) {
	  int yFrom = updateConvertFromGPSToXY((int)(fromLat*accuracy), true);
	  int xFrom = updateConvertFromGPSToXY((int)(fromLong*accuracy), false);
	  int toY = updateConvertFromGPSToXY((int)(toLat*accuracy), true);
	  int toX = updateConvertFromGPSToXY((int)(toLon*accuracy), false);
	  // This is a flat projection using the user's longitude scale, so it is only meaningful near
	  // the user's latitude.
	  int distance=(int) Math.sqrt((long)(xFrom-toX)*(xFrom-toX)+(long)(yFrom-toY)*(yFrom-toY));
	  return distance;
	}
	
	/**
	 * Calculate distance between two location based on their latitudes and longitudes expresed as GPS decimal coordinates (not radians).
	 * 
	 * @param fromLat The value for the latitude of the first point
	 * @param fromLong The value for the longitude of the first point
	 * @param toLat The value for the latitude of the second point
	 * @param toLon The value for the longitude of the second point
	 * @return distance in meters
	 */
	public static float distanceBetweenPointsLocation(double fromLat, double fromLong, double toLat, double toLon) {
		float[] results=new float[1];
		Location.distanceBetween(fromLat,fromLong,toLat,toLon,results);
		return results[0];
	}
	
	/**
	 * Init the POIs XY coordinates.
	 */
	
	private static void initializeProjectedPOIsCoordinates()
	{
		for (POI aPOI : pois)
		{				
			aPOI.projectedY= updateConvertFromGPSToXY(aPOI.latitude, true);
			aPOI.projectedX= updateConvertFromGPSToXY(aPOI.longitude, false);
		}
	}
	
	/**
	 *  Conversion method from latitude and longitude integer value to a XY cartesian coordinates.
	 *	Latitude and Longitude values represent degrees which need to be transcripted to meters,
	 *	using {@link #degreeOfLatitude} or {@link #degreeOfLongitude}.
	 * 
	 * @param latitudeOrLongitude latitude or longitude converted to int
	 * @param isLatitude determine in which way the transformation matters
	 * @return - <br/> the projected X or Y coordinate in meters in a cartesian space
	 */
	private static int updateConvertFromGPSToXY(int latitudeOrLongitude, boolean isLatitude)
	{		
		double degree;
		if (isLatitude) degree=(double)degreeOfLatitude/accuracy;
		else 			degree=(double)degreeOfLongitude/accuracy;
		// For latitude the scale is 110775 / 1000000 = 0.110775 m per microdegree, so 48856600
		// maps to about 5412100 m. X stays 0 until degreeOfLongitude is initialized.
		return (int) (latitudeOrLongitude*degree);					
	}
	
	/**
	 *  Longitude degree value is calculated based on the current latitude.
	 */
	private static void initializeDegreeOfLongitude(){
		// At latitude 0 the result is (111.41288 - 0.0935 + 0.00012) * 1000 = 111319 m per degree,
		// and it shrinks toward the poles.
		degreeOfLongitude = (int)((111.41288*Math.cos(Math.toRadians(user.currentDegLatitude))-0.0935*Math.cos(Math.toRadians(3.0*user.currentDegLatitude))+ 0.00012*Math.cos(Math.toRadians(5.0*user.currentDegLatitude)))*1000.0);
	}	
	/**
	 * Converting POIs coordinates value from degrees to given unit of "accuracy".
	 */
	 private static void convertCoordinatesToInt(){
		for (POI aPOI : pois)
		{
			aPOI.latitude = (int)(aPOI.degLatitude*accuracy);
			aPOI.longitude = (int)(aPOI.degLongitude*accuracy);
		}		
	}

	/**
	 * Order to run all the different update of initialization methods.\n
	 */
	public static void updateAndInitializeFromScratch(){
		// User initialisation:
		POIUtils.getUserInstance();
		// Call Longitude degree value initiation, based on the current latitude
		initializeDegreeOfLongitude();

		// POIs coordinates transformation from float to Int
		if(pois != null){
			// The integer coordinates must be refreshed before projection, because projection
			// reads the int fields, not the degree values.
			convertCoordinatesToInt();
		
			// POIs XY coordinates calculation
			initializeProjectedPOIsCoordinates();
		}
		
		// User coordinates transformation from float to Int
		user.currentLatitude = (int)(user.currentDegLatitude*accuracy);
		user.currentLongitude = (int)(user.currentDegLongitude*accuracy);
		user.currentLocationX= updateConvertFromGPSToXY(user.currentLongitude, false);
		user.currentLocationY= updateConvertFromGPSToXY(user.currentLatitude, true);
		//Distance update from the user to every POIs
		if(pois != null){
			updateDistanceFromUserToPoints();
		}
	}
	/**
	 * Order to run all the methods of update/initialization of the coordinates values.
	 * Conversion from DegLat/DegLng to currentLat/currentLng for the user and to latitude/longitude for the POIs.
	 */
	public static void updateAndInitializeFromScratchWithNoAR(){
		// User initialisation:
		POIUtils.getUserInstance();

		// User coordinates transformation from float to Int
		user.currentLatitude = (int)(user.currentDegLatitude*accuracy);
		// No XY projection and no distance are computed here, so projectedX/Y and distance keep
		// their earlier values.
		user.currentLongitude = (int)(user.currentDegLongitude*accuracy);
		
		// POIs coordinates transformation from float to Int
		if(pois != null){
			convertCoordinatesToInt();
		}
	}
}
