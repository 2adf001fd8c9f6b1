package com.ei.location.bo;

/**
 * Classe typé representant un POI de manière générique.
 *
 * @param <T>
 *            type de l'objet enveloppé
 */
public abstract class TypedPOI<T> extends POI {
	/**
	 * The wrapped object is not final and can be replaced; it is serialized with the POI, so it
	 * should itself be serializable.
	 */
	private T representedObject;

    /**
     * Create a POI with text and coordinates and represented object.
     *
     * @param latitude latitude of the POI in degree
     * @param longitude longitude of the POI in degree
     * @param description text displayed on the POI balloon
     * @param representedObject typed object
     */
    public TypedPOI(double latitude, double longitude, String description, T representedObject) {
		super(latitude, longitude, description);
		// Latitude and longitude are in degrees; the integer and projected fields stay 0 until
		// POIUtils computes them.
		this.representedObject = representedObject;
	}

	/**
	 * @return the object represented with this POI
	 */
	public T getRepresentedObject()
	{
		return this.representedObject;
	}
	/**
	 * Change the Represented Object
	 * 
	 * @param representedObject
	 * 	Represented Object
	 */
	public void setRepresentedObject(T representedObject)
	{
		this.representedObject = representedObject;
	}
}
