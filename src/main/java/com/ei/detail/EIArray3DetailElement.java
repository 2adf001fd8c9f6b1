package com.ei.detail;

/**
 * EIArray3DetailElement is a detail element that extends {@link EIDetailElement}
 * and holds array of values of the detail/detail element.
 */
public class EIArray3DetailElement extends EIDetailElement
{
	protected String[] arrayValues;

	/**
	 * arrayDetails is not stored, so arrayValues stays null.
	 */
	public EIArray3DetailElement(String[] arrayDetails, int layoutId)
	{
		super(null, null, layoutId);

	}
}
