package com.ei.ar;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUtils;
import com.ei.tools.DrawableTools;
import com.ei.utils.string.CuttedStringHolder;
import com.ei.utils.string.StringCutter;

@SuppressLint("ViewConstructor")
public class EIPOIView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Bitmap bitmap;

	private final EIARFragment fragment;
	private final POI myPOI;

	private final EIPOIGUI myPOIGUI;

	private final Matrix matrix = new Matrix();
	// GUI dimension
	private final float guiWidthInDP = 176, guiHeightInDP = 110;

	private float guiHeightInPx, guiWidthInPx;
	private float padding = 10f, halfWidth, thirdWidth;

	private char[] text;

	private char[] text2;

	private final float density;
	private final float descriptionTextSize;
	private final float distanceTextSize;

	// Will display distance needed text
	private float xDistance = 0f, yDistance = 0f;
	private char[] distanceText;
	private int lastDistance = 0;

	// Linked to the rotation
	private float yRotation = 0;
	private final float centerX, centerY;
	private final Camera camera;

	public EIPOIView(final EIARFragment fragment, final POI aPoi, final POIGUI aPOIGUI) {
		super(fragment.getEIActivity());
		this.fragment = fragment;
		myPOI = aPoi;
		myPOIGUI = (EIPOIGUI) aPOIGUI;

		// Initialise some Paint
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		density = fragment.getEIResources().getDisplayMetrics().density;
		// Text size
		descriptionTextSize = 14 * density;
		distanceTextSize = 20 * density;
		computeSizeInPixel();

		aPOIGUI.width = (int) guiWidthInPx;
		// Height is 150% of the card, leaving room below the bitmap.
		aPOIGUI.height = (int) (guiHeightInPx * 3f / 2f); // 150% of its height

		// Center for the rotation
		centerX = guiWidthInPx / 2;
		centerY = guiHeightInPx / 2;

		camera = new Camera();

		updateDistance();

		createBitmap();
	}

	/**
	 * Update View with a canvas.
	 *
	 * @param canvas          The canvas which represents the position of the POI
	 * @param screenXModified Modified X
	 * @param screenYModified Modified Y
	 */
	public void doDraw(final Canvas canvas, final float screenXModified, final float screenYModified) {

		// Only draw when the POI is at least partly on screen, with a one pixel margin.
		if ((screenXModified + (2 * thirdWidth) - 1 > 0) && (screenXModified < myPOI.ar.width - 1)) {
			canvas.save();
			canvas.translate(screenXModified, screenYModified);

			/**
			 * Apply a slight 3D rotation depending on POI position on the field of view.
			 */
			if (myPOI.ar.allow3DEffect && myPOIGUI.canRotate) {

				// Check POI position to know where to apply the rotation
				float rotation = yRotation;
				if ((halfWidth + screenXModified) > myPOI.ar.halfWidth) {
					// POI is past the central point, we need to rotate inversly
					rotation *= -1;
				}

				// Prepare the camera to save current state
				camera.save();
				// Apply a few rotation
				camera.rotateY(rotation);
				// Getting the matrix
				camera.getMatrix(matrix);
				// Do not forget to restore the camera
				camera.restore();

				// Setting a little up the rotated matrix to animate it in the middle and not on the
				// position where the camera is looking at, here the origin
				matrix.preTranslate(-centerX, -centerY);
				matrix.postTranslate(centerX, centerY);

				// Effectively applying the transformed matrix onto canvas
				canvas.concat(matrix);
			}

			// Draw the bitmap (background/text/distance)
			canvas.drawBitmap(bitmap, 0, 0, null);

			// Restore the state of the canvas, before the rotation was applied...
			canvas.restore();

		}

		// The animation advances one step per draw until the redraw count reaches zero.
		if (myPOIGUI.numberOfRedraw > 0) {
			myPOIGUI.computeNextPosition();
		}

	}

	/**
	 * To update POI distance if changed
	 */
	public void updateDistance() {
		// The text is rebuilt only when the distance moves by more than 20. Since lastDistance
		// starts at 0, a distance within 20 of 0 leaves no distance text drawn.
		if ((myPOI.distance > (lastDistance + 20)) || (myPOI.distance < (lastDistance - 20))) {
			lastDistance = myPOI.distance;
			// Create the distance text
			distanceText = POIUtils.smartDistanceText(lastDistance, fragment.getDistanceUnitString(),
					fragment.getKiloDistanceUnitString(), fragment.getDecimalSeparatorString(),
					fragment.getCloseDistanceString(), fragment.getToString()).toCharArray();
			createBitmap();

		}

	}

	public void updateRotation(final float myYRotation, final float myXRotation) {
		yRotation = 55 * myYRotation;
	}

	/**
	 * Compute the size in pixel thanks to the DP size and current density of screen.
	 */
	private void computeSizeInPixel() {
		guiHeightInPx = guiHeightInDP * density;
		guiWidthInPx = guiWidthInDP * density;
		padding *= density;
		halfWidth = guiWidthInPx / 2;
		halfWidth = guiHeightInPx / 2;
		thirdWidth = guiWidthInPx / 3;

		// Get the substring according to the size
		paint.setTextSize(descriptionTextSize);
		final CuttedStringHolder cuttedString = StringCutter.cutString(myPOI.description,
				(int) (guiWidthInPx - (padding * 2)), paint);
		// The first cut line is always drawn. The second is kept only if the cut produced more
		// than one line.
		text = cuttedString.cuttedStrings.get(0).toCharArray();
		if (cuttedString.cuttedStrings.size() > 1) {
			text2 = cuttedString.cuttedStrings.get(1).toCharArray();
		}

		// Point where to draw the String of distance
		paint.setTextSize(distanceTextSize);
		// The distance is right-aligned using the width of a sample text, so real values start at
		// a fixed x.
		xDistance = guiWidthInPx - paint.measureText("a" + " " + "10000" + " " + "m") - (padding * 0.8f);
		yDistance = (padding * 4);
	}

	private void createBitmap() {
		// Render the background drawable into a bitmap
		final Drawable drawable = fragment.getPOIBackgroundDrawable();
		// A fresh background bitmap is made on each call, so text is never drawn twice over.
		bitmap = DrawableTools.convertDrawableToBitmap(drawable);

		final Canvas c = new Canvas(bitmap);
		// Draw the distance
		paint.setColor(fragment.getPOITextColor());
		paint.setStyle(Paint.Style.FILL);

		paint.setTextSize(distanceTextSize);
		if (distanceText != null) {
			c.drawText(distanceText, 0, distanceText.length, xDistance, yDistance, paint);
		}
		// Draw the name of the POI
		paint.setTextSize(descriptionTextSize);
		// The text baselines are multiples of padding, so they scale with density.
		c.drawText(text, 0, text.length, padding, (padding * 7.5f), paint);

		// If we have a second line
		if (text2 != null) {
			c.drawText(text2, 0, text2.length, padding, (padding * 9.5f), paint);
		}

	}

}
