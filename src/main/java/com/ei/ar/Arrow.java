package com.ei.ar;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.tools.DrawableTools;

/**
 * This class displays a little arrow indicating in which direction a POI is.
 */

@SuppressLint("ViewConstructor")
class Arrow extends View {

	private Bitmap arrow;

	// The size of the arrow
	final int width, height;
	final float halfWidth, halfHeight;

	int rotation = 0;

	private final Paint paint = new Paint();

	private final EIARFragment fragment;

	/**
	 * Instantiates a new arrow.
	 *
	 * @param fragment the fragment
	 */
	public Arrow(EIARFragment fragment) {
		super(fragment.getEIActivity());
		this.fragment = fragment;
		width = this.fragment.getArrowDrawable().getIntrinsicWidth();
		height = this.fragment.getArrowDrawable().getIntrinsicHeight();
		// Integer division happens before conversion to float, so an odd width loses half a pixel.
		halfWidth = width / 2;
		halfHeight = height / 2;
	}

	/**
	 * Display the View.
	 *
	 * @param canvas the canvas
	 * @param aPOI the POI to indicate
	 * @param screenX the screen x
	 * @param screenY the screen y
	 */
	public void doDraw(final Canvas canvas, final POI aPOI, final float screenX, final float screenY) {
		if (aPOI != null) {
			canvas.save();
			canvas.translate(screenX, screenY);

			rotation = 0;
			if (aPOI.leftOrRight == 0) { // Left
				if (aPOI.beforeOrBehind == 1) {
					// The ranges are: left behind 180..270, left ahead 270..360, right ahead
					// 0..90, right behind 90..180. A screenX of 0 points straight up or down.
					rotation = (int) ((aPOI.screenX / (aPOI.screenX + 1)) * 90) + 180;
				} else {
					rotation = (int) (270 + (90 / (aPOI.screenX + 1)));
				}
			} else { // Right
				if (aPOI.beforeOrBehind == 1) {
					rotation = (int) ((90 / (aPOI.screenX + 1)) + 90);
				} else {
					rotation = (int) ((aPOI.screenX / (aPOI.screenX + 1)) * 90);
				}
			}

			// The rotation is about the arrow's own centre after translating to the target point.
			canvas.rotate(rotation, halfWidth, halfHeight);
			// The drawable is converted to a bitmap once, on the first draw.
			if (arrow == null) {
				arrow = DrawableTools.convertDrawableToBitmap(fragment.getArrowDrawable());
			}

			canvas.drawBitmap(arrow, 0, 0, paint);
			canvas.restore();
		}

	}
}
