package com.ei.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.ei.location.bo.POI;

/**
 * The GUI representation of a POI on screen.
 *
 */
public abstract class POIGUI {

	/** The view. */
	public View view;

	/** The POI linked to this Graphic Object. */
	protected POI myPOI;

	/** Flag to see if the POI can rotate. */
	protected boolean canRotate = true;

	/**
	 * Animation current position.
	 */
	public int currentX = 0, currentY = 0;

	/**
	 * Animation number of redraw.
	 */
	public int numberOfRedraw = 0;

	/**
	 * Animation number of redraw the next one.
	 */
	public int nextNumberOfRedraw = 8;

	/**
	 * Animation delta between point A and point B.
	 */
	protected int deltaX = 0, deltaY = 0;

	/**
	 * Animation point B position.
	 */
	public int targetX = 0, targetY = 0;

	/**
	 * The width.
	 */
	int width;

	/**
	 * The height.
	 */
	int height;

	/**
	 * A POI should not be displayed if it is out of screen.
	 */
	public boolean wasHidden = true;

	/**
	 * Instantiate the inside element of the POI from something you already know (for example: a
	 * layout)
	 *
	 * @param context the context
	 * @param aPOI The correspondent POI
	 */
	protected POIGUI(final Context context, final POI aPOI) {
		// Only the POI is kept here. Subclasses create the view and set width and height.
		myPOI = aPOI;
	}

	/**
	 * Initialise the update.
	 */
	protected abstract void updateDraw();

	/**
	 * Draws the POI at its current position.
	 *
	 * @param canvas the canvas
	 */
	protected abstract void doDraw(final Canvas canvas);

	/**
	 * Draws the POI at the given position.
	 *
	 * @param canvas the POI's position
	 * @param left   To display the POI on a POILayout inside a POIGroup
	 * @param top    To display the POI on a POILayout inside a POIGroup
	 */
	protected abstract void doDraw(final Canvas canvas, final float left, final float top);

	/**
	 * To update POI distance if changed.
	 */
	protected abstract void updateLayoutForDistance();

}
