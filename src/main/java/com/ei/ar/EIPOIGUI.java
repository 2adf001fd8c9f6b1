/*
 * Animates a POI toward a target position in equal steps: updateDraw sets per-step deltas, and
 * each EIPOIView.doDraw call advances one step through computeNextPosition while numberOfRedraw
 * stays positive.
 */
package com.ei.ar;

import android.graphics.Canvas;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;

public class EIPOIGUI extends POIGUI {

	public EIPOIGUI(final EIARFragment fragment, final POI aPoi) {
		super(fragment.getEIActivity(), aPoi);
		view = new EIPOIView(fragment, aPoi, this);
	}

	@Override
	protected void updateLayoutForDistance() {
		((EIPOIView) view).updateDistance();
	}

	@Override
	protected void updateDraw() {
		numberOfRedraw = nextNumberOfRedraw;
		// Integer division drops the remainder: a gap of 85 over 8 redraws gives 10 per step,
		// ending 5 short.
		this.deltaX = (targetX - currentX) / this.numberOfRedraw;
		this.deltaY = (targetY - currentY) / this.numberOfRedraw;

	}

	/**
	 * Also sets the 3D tilt from the view centre's distance to the screen centre, as a fraction of
	 * half the screen width.
	 */
	public void computeNextPosition() {
		this.currentX += this.deltaX;
		this.currentY += this.deltaY;

		numberOfRedraw--;

		((EIPOIView) view).updateRotation((float) Math.abs(myPOI.ar.halfWidth - width / 2 - currentX) / myPOI.ar.halfWidth, 0);
	}

	@Override
	protected void doDraw(final Canvas canvas) {
		((EIPOIView) view).doDraw(canvas, currentX, currentY);

	}

	@Override
	protected void doDraw(final Canvas canvas, final float screenX, final float screenY) {
		((EIPOIView) view).doDraw(canvas, screenX, screenY);

	}

}
