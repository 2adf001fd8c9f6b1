package com.ei.ar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ei.compatibility.EIReflect;
import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUser;
import com.ei.location.bo.POIUtils;
import com.ei.tools.LayoutTools;
import com.ei.utils.Log;

import java.util.ArrayList;

public class AR {

	// =========================================================================
	// ATTRIBUTES
	// =========================================================================

	public ARListener listener;

	// Camera and field of view attributes
	private CameraPreview cameraView;

	public int cameraAngle = 50;
	int width = 0;
	public int halfWidth = width / 2;
	int height = 0;
	public int halfHeight = height / 2;

	// Iteration computation, angle and inclination computation
	private int angleFromNorth = 0;
	boolean above = true;
	int inclination = 0;
	private int averager = 0, angleAverager = 0, inclinationAverager = 0, angleReference = 0;
	private final int numberOfAverageIteration = 4;
	private boolean oneInclinationValueSkipped = false, oneAngleValueSkipped = false, canComputeDisplay = false;

	// The human localisation attributes
	private int localisationAccuracy;
	public int locationAccuracyThreshold = 100;
	public POIUser user = null;
	public int radius = 3000, maxRadius = 10000;
	public boolean isLocalised = true;

	// The POI variables and data
	public ArrayList<? extends POI> pois = new ArrayList<POI>();
	public POI focusedPOI = null;

	// Special variables
	public Radar radar = null;
	public boolean isAPoiLocked = false;
	private View currentActivityView;

	// Cos and sine precompute
	private final double divPI = Math.PI / 180;
	/**
	 * This is computed once from the initial 50 degree angle: tan(25 degrees) is about 0.466.
	 * Later changes to cameraAngle do not affect it.
	 */
	private final double tanAOV = Math.tan((cameraAngle / 2) * divPI);

	int refreshTime = 80;

	boolean allowFocusedPOI = false;
	private int futureAngle;
	private int futureInclination;
	boolean allowInclination = true;
	public boolean allow3DEffect = true;

	// FPS stuff
	public boolean userAlreadyWarned = false;

	private final EIARFragment fragment;

	public boolean isDisplayingArrow = false;

	SurfacePOI surface = null;

	final float density;

	private final String unlockNotification;

	private final Handler mainHandler;

	private final Display display;

	Thread refresh;

	public AR(final EIARFragment fragment, final ARListener listener, final POIUser user, final boolean with3DEffect) {
		this.fragment = fragment;
		this.listener = listener;
		this.user = user;
		allow3DEffect = with3DEffect;

		unlockNotification = fragment.getUnlockString();

		// Getting some relevant values from the device
		density = fragment.getEIResources().getDisplayMetrics().density;
		mainHandler = new Handler();
		display = fragment.getEIActivity().getWindowManager().getDefaultDisplay();

		width = display.getWidth();
		height = display.getHeight();

		// Inverting width and height if height is bigger
		if (height > width) {
			final int tmp = width;
			width = height;
			height = tmp;
		}

		// Removing the status bar
		height -= LayoutTools.getStatusBarHeightInPx(fragment.getEIActivity());

		// Half stuff
		halfWidth = width / 2;
		halfHeight = height / 2;

		radar = new Radar(fragment, this.user, pois, radius);
	}

	public void onResume(final EIARFragment fragment) {
		// Create our Preview view and set it as the content of our activity.
		surface = new SurfacePOI(fragment, this);

		// The POI surface is drawn as a media overlay above the camera preview surface.
		EIReflect.setZOrderMediaOverlay(true, surface);
		cameraView = new CameraPreview(fragment);
		EIReflect.setZOrderMediaOverlay(false, cameraView);

		// Save the current view and active the AR content
		currentActivityView = ((ViewGroup) fragment.getEIActivity().getView()).getChildAt(0);

		fragment.getEIActivity().setContentView(cameraView);
		fragment.getEIActivity().addContentView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		surface.setKeepScreenOn(true);
	}

	public void onPause(final EIARFragment fragment) {
		surface.onPause();

		// The camera is released on pause and the field nulled, so a second pause does not release
		// it again.
		if ((cameraView != null) && (cameraView.mCamera != null)) {
			cameraView.mCamera.release();
			cameraView.mCamera = null;
		}

		fragment.getEIActivity().setContentView(currentActivityView);
	}

	public void onSensorChanged(final SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			saveAndComputeOrientation(event.values);
		} else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The sign of the z acceleration decides whether POIs are shifted up or down in
			// computeVerticalPosition.
			if (event.values[2] > 0) {
				above = false;
			} else {
				above = true;
			}
		}
	}

	/* ************************************************************
	 * 
	 * ATTITUDE METHOD
	 * 
	 * ************************************************************
	 */

	private void saveAndComputeOrientation(final float[] values) {

		// Sensor inclination and direction stuff
		if (averager < numberOfAverageIteration) {
			// The azimuth is shifted by 90 and wrapped to 0..359, for example 300 becomes 30.
			final int angle = (((int) values[0]) + 90) % 360;
			// Each sample is taken within 180 degrees of the first one of the window, so the
			// average stays continuous across the 0/359 wrap point.
			if (averager == 0) {
				angleReference = angle;
			}
			angleAverager += angleReference + ((angle - angleReference + 540) % 360) - 180; // angle
			inclinationAverager += (int) values[2]; // inclination
			averager++;
		} else {
			averager = 0;
			// Four samples are summed. The fifth call only evaluates the average and its own
			// sample is dropped.
			futureInclination = inclinationAverager / numberOfAverageIteration;
			// A change of 90 degrees or less is ignored for one window. A larger jump is taken at
			// once. Below 4 degrees nothing changes, which filters jitter.
			if ((Math.abs(futureInclination - inclination) <= 90) && !oneInclinationValueSkipped) {
				// A change of at most 90 degrees is skipped once before being
				// taken into account.
				oneInclinationValueSkipped = true;
			} else {
				oneInclinationValueSkipped = false;
				if (Math.abs(futureInclination - inclination) >= 4) {
					inclination = futureInclination;
					canComputeDisplay = true;
				}
				futureInclination = 0;
			}

			futureAngle = (((angleAverager / numberOfAverageIteration) % 360) + 360) % 360;
			if ((Math.abs(futureAngle - angleFromNorth) <= 90) && !oneAngleValueSkipped) {
				// A change of at most 90 degrees is skipped once before being
				// taken into account.
				oneAngleValueSkipped = true;
			} else {
				oneAngleValueSkipped = false;
				// Heading changes smaller than 3 degrees are ignored. The radar shares the
				// accepted heading.
				if (Math.abs(futureAngle - angleFromNorth) >= 3) {
					canComputeDisplay = true;
					angleFromNorth = futureAngle;
					if (radar != null) {
						radar.anglefromNorth = angleFromNorth;
					}
				}
				futureAngle = 0;
			}
			angleAverager = 0;
			inclinationAverager = 0;
		}
		// The display is recomputed only when the inclination or the heading was actually updated.
		if (canComputeDisplay) {
			canComputeDisplay = false;
			computeDisplay();
		}
	}

	public void onLocationChanged(final Location location) {
		if (location.hasAccuracy()) {
			localisationAccuracy = (int) location.getAccuracy();
			POIUtils.updateUserLocation(location);

			Log.d("Received location accuracy = " + localisationAccuracy);

			// Accuracy is in meters. The listener is told only on the transition from not
			// localised to localised.
			if (localisationAccuracy <= locationAccuracyThreshold) {
				Log.d("Accuracy is good.");
				if (!isLocalised) {
					listener.onARLocalised();
					isLocalised = true;
				}
				if ((pois != null) && !pois.isEmpty()) {
					updateDataLocation();
				}
			} else {
				Log.d("Accuracy is bad.");
				isLocalised = false;
			}
		}
	}

	private void updateDataLocation() {
		try {
			for (final POI aPOI : pois) {
				aPOI.displayer.updateLayoutForDistance();
			}
			computeDisplay();
		} catch (final Exception e) {
			Log.e(e);
		}
	}

	// =========================================================================
	// COMPUTATION METHODS
	// =========================================================================

	/* All the POI display computation and animation launch. */
	private void computeDisplay() {

		int xUserNewFrame, yUserNewFrame;
		int yNewFrame;

		// The angle in Radiant
		final double angleFromNorthInRad = Math.toRadians(angleFromNorth);

		// Cos and sine precompute(to avoid computing many times the same
		// values)
		final double cosAngleFromNorth = Math.cos(angleFromNorthInRad);
		final double sinAngleFromNorth = Math.sin(angleFromNorthInRad);

		// The user position is rotated by the heading, into a frame where y points in the viewing
		// direction.
		xUserNewFrame = (int) ((user.currentLocationX * cosAngleFromNorth) - (user.currentLocationY * sinAngleFromNorth));
		yUserNewFrame = (int) ((user.currentLocationX * sinAngleFromNorth) + (user.currentLocationY * cosAngleFromNorth));

		POI futureFocusedPOI = null;
		// Starting at 1 means only a POI with screenX below 1, inside the half field of view, can
		// take focus. The smallest screenX, closest to the centre, wins.
		double currentMinX = 1;

		for (final POI aPOI : pois) {
			// POIs at or beyond the radius are hidden without any projection.
			if (aPOI.distance >= radius) {
				aPOI.isDisplayable = false;
			} else {
				// Should the POI be dislayed?
				// A POI should be displayed if it is in front of the user and
				// within the field of view of the camera
				// So first, compute its horizontal position relative to the user
				computeHorizontalDisplay(aPOI, xUserNewFrame, cosAngleFromNorth, sinAngleFromNorth);

				// Then, compute if it is before or behind the user.
				yNewFrame = (int) ((aPOI.projectedX * sinAngleFromNorth) + (aPOI.projectedY * cosAngleFromNorth));
				// A larger y in the rotated frame means the POI is ahead of the user.
				if (yNewFrame > yUserNewFrame) {
					aPOI.beforeOrBehind = 0;
				} else {
					aPOI.beforeOrBehind = 1;
				}

				// Then, compute whether the element should be displayed up or down
				// and with which y size compared to the size of the screen
				computeVerticalDisplay(aPOI);

				// Finally combine all those information to answer the first
				// question
				if (aPOI.beforeOrBehind == 0) {
					aPOI.isDisplayable = true;
				} else {
					aPOI.isDisplayable = false;
				}

				if (aPOI.isDisplayable) {
					if (aPOI.screenX < currentMinX) {
						currentMinX = aPOI.screenX;
						futureFocusedPOI = aPOI;
					}
				}
			}
		}
		// While a POI is locked, the focus is not moved by the computation.
		if ((isAPoiLocked == false) && (futureFocusedPOI != null)) {
			focusedPOI = futureFocusedPOI;
			if (radar != null) {
				radar.updateFocusedPOI(focusedPOI);
			}
		}
		// If nothing has ever been focused, the last POI of the list is used.
		if ((focusedPOI == null) && (pois.size() != 0)) {
			focusedPOI = pois.get(pois.size() - 1);
		}

	}

	/* Computes the horizontal screen ratio of the POI and whether it is on the left or the right. */
	private void computeHorizontalDisplay(final POI aPOI, final int xUserNewFrame, final double cosAngleFromNorth,
			final double sinAngleFromNorth) {
		final int xPOINewFrame = (int) ((aPOI.projectedX * cosAngleFromNorth) - (aPOI.projectedY * sinAngleFromNorth));
		final int bissectorEcart = Math.abs(xPOINewFrame - xUserNewFrame);
		// This is the distance along the view axis by Pythagoras. It needs distance to be at least
		// the lateral offset.
		final double bissectorLength = Math.sqrt((aPOI.distance * aPOI.distance) - (bissectorEcart * bissectorEcart));
		final double bissectorAOVLength = tanAOV * bissectorLength;
		// 0 is the screen centre and 1 is the edge. For example, offset 100 at axis length 400
		// gives 100 / (0.466 * 400), about 0.54.
		final double distanceRatioLR = bissectorEcart / bissectorAOVLength;
		aPOI.screenX = distanceRatioLR;

		// Compute if it is on the right or the left of the user
		if (xPOINewFrame > xUserNewFrame) {
			aPOI.leftOrRight = 1;
		} else {
			aPOI.leftOrRight = 0;
		}
	}

	/* Computes the vertical screen ratio of the POI from the inclination. */
	private void computeVerticalDisplay(final POI aPOI) {
		if (allowInclination) {
			if (inclination >= 0) {
				// Inclination 90 gives 0, 45 gives 1 and 0 gives 2. Negative values give 2, which
				// is off screen.
				aPOI.screenY = (90 - inclination) / 45.0f;
			} else {
				aPOI.screenY = 2; // a big value
			}
		}
	}

	int computeHorizontalPosition(final POI aPoi) {
		int newScreenX = halfWidth;
		if (aPoi.leftOrRight == 0) {
			// For example, with halfWidth 400 and screenX 0.5 on the left, x is 200.
			newScreenX -= aPoi.screenX * halfWidth;
		} else {
			newScreenX += aPoi.screenX * halfWidth;
		}
		return newScreenX;
	}

	int computeVerticalPosition(final POI aPoi) {
		int newScreenY = halfHeight;
		if (allowInclination) {
			if (above) {
				// The sign of the offset depends on the accelerometer-derived above flag.
				newScreenY += halfHeight * aPoi.screenY;
			} else {
				newScreenY -= halfHeight * aPoi.screenY;
			}
		}
		return newScreenY;
	}

	// =========================================================================
	// GUI AND VISUALIZATION METHODS
	// =========================================================================

	private void addPOIToDisplay(POI aPOI) {
		aPOI.createGUI(fragment);
		aPOI.displayer.updateLayoutForDistance();
	}

	public void lockNotification(final POI aPOI) {

		Toast aToast = Toast.makeText(fragment.getEIActivity(), aPOI.getLockText(fragment.getEIActivity()), Toast.LENGTH_LONG);

		aToast.show();
	}

	public void unlockNotification() {
		Toast aToast = Toast.makeText(fragment.getEIActivity(), unlockNotification, Toast.LENGTH_LONG);

		aToast.show();
	}

	public void doRadar() {
		if (!radar.sonarEnable) {
			radar.enableSonar();

		}
	}

	/**
	 * Update the list of displayed POIs.
	 *
	 * @param pois the list.
	 */
	public void updatePOIs(final ArrayList<? extends POI> pois) {
		// A new list always cancels any lock.
		isAPoiLocked = false;
		initializePOI(pois);
		if (radar != null) {
			radar.pois = pois;
		}
	}

	private void initializePOI(final ArrayList<? extends POI> pois) {
		this.pois = pois;
		int maxDistance = 0;
		for (final POI aPOI : this.pois) {
			maxDistance = Math.max(maxDistance, aPOI.distance);
			aPOI.ar = this;
		}

		// Creation of the layout of the POIs
		mainHandler.post(updatePOILayout);

		// surface is created in onResume, so this must run after onResume.
		surface.updatePOIs(pois);
	}

	private final Runnable updatePOILayout = new Runnable() {
		@Override
		public void run() {
			for (final POI aPOI : pois) {
				addPOIToDisplay(aPOI);
			}
			try {
				updateDataLocation();
			} catch (final Exception e) {
				Log.v("Unable to update POI data location.");
			}
		}
	};

	public void lockPoi(final POI aPOI) {
		if (radar != null) {
			radar.focusedPOI = aPOI;
		}
		focusedPOI = aPOI;
		isAPoiLocked = true;
		lockNotification(aPOI);
	}

	// =========================================================================
	// DEBUG AND PERFORMANCE
	// =========================================================================

	public void onLowFPS() {
		// The fragment is warned of low frame rate only once.
		if (!userAlreadyWarned) {
			fragment.onLowFPS();
			userAlreadyWarned = true;
		}

	}
}
