package com.ei.location.bo;

import android.content.Context;

import com.ei.ar.AR;
import com.ei.ar.EIPOIGUI;
import com.ei.ar.POIGUI;
import com.ei.controls.fragments.templates.EIARFragment;

import java.io.Serializable;

/**
 * Classe de POI de base.
 * <br>
 * Il suffit d'hériter cette classe pour que le POI puisse s'afficher sur la Vue Realité Augmentée.<br>
 * Il faut au minimum un descriptif et les coordonnées GPS.
 *
 */
public abstract class POI implements Comparable<POI>, Serializable {
	/**
	 * The GUI representation of the POI.
	 */
	public transient POIGUI displayer;
	/**
	 * The AugmentedReality controller and view.\n 
	 */
	public transient AR ar;
	/**
	 * Latitude of the POI in degree.
	 */
	public double degLatitude = 0;	
	/**
	 * Longitude of the POI in degree.
	 */
	public double degLongitude = 0;

	/**
	 * Latitude of the POI in integer format.
	 */
	public int latitude = 0;
	/**
	 * Longitude of the POI in integer format.
	 */
	public int longitude = 0;
	/**
	 * The projected POI location on the x axis (in meters).
	 */
	public int projectedX = 0;
	/**
	 * The projected POI location on the y axis (in meters).
	 */	public int projectedY = 0;
	/**
	 * The distance between the POI and the user (in meters).
	 */
	public int distance = 0;
	/**
	 * The POI location in projected x axis from the user, displayed on the view.
	 */
	public double screenX = 0;
	/**
	 * The POI location in projected y axis from the user, displayed on the view.
	 */
	public float screenY = 0;
	/**
	 * IsDisplayable is a variable linked to the isBehindCloserPOI variable. \n
	 * IsDisplayable determine weither the POI can be seen on the view.
	 */
	public boolean isDisplayable = false;
	/**
	 * IsBehingCloserPOI is a variable linked to the isDisplayable variable. \n
	 * Two useful comparaison in determining weither the POI can be seen on the view:
	 * <br> - Is user behind the POI's tangent
	 * <br> - Is POI closer to the user than the farther POI
	 */
	public boolean isBehindCloserPOI = true;
	/**
	 * The POI informative text displayed on the POI.
	 * <br>This text is written under this format: "Description:<\b>subDescription".
	 * <br>It is displayed without an explicit label when text between two "*" characters.
	 */
	public String description ="";
	/**
	 * The subtitle of the description.
	 */
	public String subDescription;
	/**
	 * Side of the POI, {@link #LEFT} or {@link #RIGHT}, used for the rotation of the bitmap.
	 */
	public int leftOrRight = LEFT;
	/**
	 * Constant for leftright used for the rotation of the bitmap.
	 */
	public static final int LEFT = 0;
	/**
	 * Constant for leftright used for the rotation of the bitmap.
	 */
	public static final int RIGHT = 1;
	/**
	 * Distance condition, {@link #BEFORE} or {@link #BEHIND}, used for isDisplayable filtering.
	 */
	public int beforeOrBehind = BEHIND;	
	/**
	 * Constant for beforeOrBehind used to define the condition of distance for isDisplayable filtering.
	 */	
	public static final int BEFORE = 0;	
	/**
	 * Constant for beforeOrBehind used to define the condition of distance for isDisplayable filtering.
	 */
	public static final int BEHIND = 1;
	/**
	 * Boolean value wether this POI is contextually selected.
	 */	
	public boolean isBalloonSelected = false;
	/**
	 * Address of the POI
	 */
	public String adresse;
	/**
	 * City of the POI
	 */
	public String ville;
	
	
	/**
	 * Creates a POI with text and coordinates.
	 * 
	 * @param degLatitude latitude of the POI in degree
	 * @param degLongitude longitude of the POI in degree
	 * @param description text displayed on the POI balloon
	 */
	public POI(double degLatitude, double degLongitude, String description)
	{
		this.degLatitude = degLatitude;
		this.degLongitude = degLongitude;
		this.description = description;
	}
	
	
	/**
	 * Creates the GUI representation of the POI.
	 * @param fragment the augmented reality fragment displaying the POI
	 */
	public void createGUI(EIARFragment fragment)
	{
		// displayer and ar are transient, so after deserialization the GUI is gone until createGUI
		// is called again.
		displayer = new EIPOIGUI(fragment, this);
	}
	
	/**
	 * Overrides a compareTo method for sorting POI according to the distance from the user. \n
	 * <br> -1 if this POI is farther from the user than the input POI,
	 * <br> +1 if this POI is closer to the user than the input POI,
	 * <br> 0 if the pois are at same distance from the user. 
	 * @param poi poi to be comparated
	 * @return int the result of the comparaison
	 */
	@Override
	public int compareTo(POI poi) 
	{
		// Inverted on purpose. A closer POI compares as greater, so Collections.sort puts the
		// farthest first. For example, distances 50 and 200 sort as 200, 50.
		return ((this.distance==poi.distance)? 0:((this.distance<poi.distance)? 1:-1)); 
	}
	/**
	 * adds the address and the city with a return line between the two.
	 * @return String address of the POI. 
	 */
	public String getFullAddress(){
		// A null address or city is printed as the text "null".
		return adresse + "\n" + ville;
	}
	
	/**
	 *  Returns a description GUI text for a locked POI
	 * 
	 * @param applicationContext the application context
	 * @return String descriptionGUI
	 */
	public abstract String getLockText(Context applicationContext);
}
