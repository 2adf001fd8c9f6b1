/*
 * Draws a radar overlay: the radar bitmap shifted to the right, an expanding sonar ring, and a dot
 * for each POI closer than radius, placed relative to the user and rotated by the heading. Each
 * doDraw computes sin and cos once. It then calls computeRotation for each shown POI, which writes
 * into the shared cx and cy fields that the next drawPoint reads. The sonar counter grows by one
 * per frame, and while it is under 18 only POIs inside the ring appear; enableSonar restarts the
 * sweep.
 */
package com.ei.ar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Display;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUser;
import com.ei.tools.DrawableTools;

import java.util.ArrayList;

public class Radar {

	POI focusedPOI = null;

	Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dotFocusedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint sonarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint radarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public boolean sonarEnable = true;

	private final Bitmap radarImage;

	int radius = 3000;

	final int radarWidth;
	final int radarHeight;
	final int translate;
	float r;

	float anglefromNorth = 0f;
	int sonar = 0;

	private float cx = 0f;
	private float cy = 0f;
	private float cx2 = 0f;
	private float cy2 = 0f;

	// Dynamics, Store all the (re)calculations here instead of in the
	// functions.
	private float angle = 0.0f;
	private double cosAngle = 0;
	private double sinAngle = 0;

	POIUser user;
	ArrayList<? extends POI> pois;

	public Radar(EIARFragment fragment, POIUser user, ArrayList<? extends POI> pois, int radius) {
		this.user = user;
		this.pois = pois;
		this.radius = radius;
		radarImage = DrawableTools.convertDrawableToBitmap(fragment.getRadarDrawable());
		radarWidth = radarImage.getWidth();
		radarHeight = radarImage.getHeight();

		final float d = fragment.getEIResources().getDisplayMetrics().density;

		sonarPaint.setColor(fragment.getSonarColor());
		sonarPaint.setStyle(Paint.Style.STROKE);
		sonarPaint.setStrokeWidth(4 * d);

		dotPaint.setColor(fragment.getRadorDotColor());
		dotPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStrokeWidth(3 * d);

		dotFocusedPaint.setColor(fragment.getRadarDotFocusedColor());
		dotFocusedPaint.setStyle(Paint.Style.STROKE);
		dotFocusedPaint.setStrokeWidth(3 * d);

		final Display display = fragment.getEIActivity().getWindowManager().getDefaultDisplay();
		// Places the radar radarWidth before the longer display side, e.g. a 1280x720 display and
		// a 200 px image give translate 1080.
		if (display.getWidth() > display.getHeight()) {
			// landscape
			translate = display.getWidth() - radarWidth;
		} else {
			// portrait
			translate = display.getHeight() - radarWidth;
		}

		// Integer division happens before the float store, so a 201 px wide image gives r = 100.0,
		// not 100.5.
		r = radarWidth / 2;
	}

	public void updateRadius(final int radius) {
		this.radius = radius;
	}

	void updateFocusedPOI(final POI newPOI) {
		focusedPOI = newPOI;
	}

	void enableSonar() {
		sonarEnable = true;
		sonar = 0;
	}

	public void doDraw(final Canvas canvas) {

		computeSinCos();

		canvas.save();

		canvas.translate(translate, 0);
		canvas.drawBitmap(radarImage, 0, 0, radarPaint);

		sonar++;
		if (sonar < 18) {
			// The ring grows linearly to r over 18 frames plus 2 px; with r = 100, frame 9 draws
			// radius 52.
			canvas.drawCircle(r, r, sonar * r / 18 + 2, sonarPaint);
		} else {
			sonarEnable = false;
		}

		for (final POI aPOI : pois) {

			if (aPOI.distance < radius) {
				// While the sweep runs, a POI appears only once its scaled distance is inside the
				// ring: radius 3000, distance 1500 and r 100 give 50, first passed at sonar 9.
				if (!sonarEnable || (float) aPOI.distance / radius * r < sonar * r / 18 + 2) {

					// Offsets from the user are scaled by r / radius so a POI at the radius lands
					// on the radar edge; y is user minus POI because canvas y grows downward.
					cx2 = (float) (aPOI.projectedX - user.currentLocationX) / radius * r;
					cy2 = (float) (user.currentLocationY - aPOI.projectedY) / radius * r;

					if ((focusedPOI != null) && (focusedPOI == aPOI)) {
						computeRotation(cx2, cy2);
						canvas.drawPoint(cx, cy, dotFocusedPaint);
					} else {
						computeRotation(cx2, cy2);
						canvas.drawPoint(cx, cy, dotPaint);
					}
				}
			}
		}

		canvas.restore();

	}

	private void computeSinCos() {
		// Calculate the components of each angle..in this case we
		// recalculate each time.
		angle = anglefromNorth;

		cosAngle = Math.cos(Math.toRadians(angle));
		sinAngle = Math.sin(Math.toRadians(angle));
	}

	private void computeRotation(final float x, final float y) {
		// Rotates the point by the precomputed heading, then moves it to the
		// centre of the radar image.
		cx = (float) (x * cosAngle + y * sinAngle);
		// At angle 0 the point is unchanged; at 90 degrees (x, y) becomes (y, -x).
		cy = (float) (y * cosAngle - x * sinAngle);

		cx += radarWidth / 2;
		cy += radarWidth / 2;

	}
}
