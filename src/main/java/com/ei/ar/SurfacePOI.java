/*
 * Shows the AR overlay on a translucent surface drawn by a background thread, and turns touches
 * into button, radar and POI actions. The constructor or onResume creates a POIThread,
 * surfaceCreated starts it, and onPause or surfaceDestroyed stop it and join it. Each frame clears
 * the surface, draws the radar, then either the POI labels or the arrow toward the locked POI,
 * then the left button column, while counting frames per second. The UI thread and draw thread
 * share isDisplayingArrow and the focused button type. A touch counts as a press only if it stays
 * within gap of its start; 750 ms separates short from long.
 */
package com.ei.ar;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUtils;
import com.ei.tools.DrawableTools;
import com.ei.utils.GeometryUtils;
import com.ei.utils.Log;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class SurfacePOI extends SurfaceView implements SurfaceHolder.Callback {

	private POIThread thread;

	private int x = 0;
	private int y = 0;
	private int startX = 0;
	private int startY = 0;
	private final int longClickTime = 750;
	/**
	 * Allowed finger drift for a press, 50 dp in pixels: density 2 gives 100 px on each axis.
	 */
	private final int gap;

	private final AR ar;
	private EIARFragment arFragment;

	private ArrayList<? extends POI> pois;
	private ArrayList<? extends POI> reversePois;

	/**
	 * Written by the draw thread each frame and read by onTouchEvent to route a press to the arrow
	 * handlers or the standard ones.
	 */
	private boolean isDisplayingArrow = false;
	/**
	 * Reset on ACTION_DOWN and set once a long press acts, so repeated ACTION_MOVE events past the
	 * time limit and the final ACTION_UP do not act again.
	 */
	private boolean longClickHandled = false;

	public SurfacePOI(EIARFragment fragment, AR ar) {
		super(fragment.getEIActivity());
		this.ar = ar;
		gap = (int) (50 * ar.density);

		// register our interest in hearing about changes to our surface
		final SurfaceHolder holder = getHolder();
		// A translucent format lets the pixels cleared each frame show whatever lies beneath the
		// surface.
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);

		// create thread only; it's started in surfaceCreated()
		arFragment = fragment;
		thread = new POIThread(holder, fragment);

		setFocusable(true); // make sure we get key events
	}

	public void onPause() {
		boolean retry = true;
		thread.setRunning(false);
		// join is retried until it returns without interruption; the run loop ends at its next
		// check of the running flag.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (final InterruptedException e) {
				Log.e("Unable to pause AR in thread");
			}
		}
	}

	public void onResume(EIARFragment fragment) {
		arFragment = fragment;
		// Only creates the thread; surfaceCreated starts it.
		thread = new POIThread(getHolder(), fragment);
	}

	public void updatePOIs(ArrayList<? extends POI> pois) {
		this.pois = pois;
	}

	/*
	 * Callback invoked when the surface dimensions change.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts the thread created in the constructor or in onResume, or a new one when that
		// thread has already been started.
		if (thread.getState() != Thread.State.NEW) {
			// A Java thread can be started only once, so one that has already run is replaced by a
			// fresh one.
			thread = new POIThread(holder, arFragment);
		}
		thread.setRunning(true);
		thread.start();
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer be touched. WARNING: after this method
	 * returns, the Surface/Canvas must never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		boolean retry = true;
		thread.setRunning(false);
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (final InterruptedException e) {
				Log.e("Unable to pause AR in surface");
			}
		}
	}

	public POIThread getThread() {
		return thread;
	}

	class POIThread extends Thread {

		private long fpsTime = 0;
		private long time = 0;
		private int fps = 0;
		private int currentFps = 0;
		private int averageFps = 0;
		/**
		 * A one-second window is critical below 18 frames; five critical windows in a row trigger
		 * the low-FPS report.
		 */
		private final int criticalFPSThreshold = 18;
		private final int numberOfCriticalFPSThreshold = 5;
		private int numberOfCriticalFPS = 0;
		private boolean arWarned = false;

		private ARListener.ARButtonType focusButtonType = ARListener.ARButtonType.NONE;

		private final SurfaceHolder mSurfaceHolder;

		private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint focusedButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Bitmap lockIcon;
		private final Bitmap unlockIcon;
		private final Bitmap settingsIcon;
		private final Bitmap backIcon;
		private final int iconSize;
		private final int backIconBottom;
		private final int unlockIconBottom;
		private final int lockIconBottom;
		private final Rect buttonRect;
		private final Rect focusedButtonRect = new Rect();

		private final Arrow arrow;
		private boolean mRun = false;

		private final float xArrow;
		private final float yArrow;

		private final float xFocusedPOI;
		private final float yFocusedPOI;

		public POIThread(SurfaceHolder surfaceHolder, EIARFragment fragment) {
			mSurfaceHolder = surfaceHolder;
			unlockIcon = DrawableTools.convertDrawableToBitmap(fragment.getUnlockIconDrawable());
			lockIcon = DrawableTools.convertDrawableToBitmap(fragment.getLockIconDrawable());
			settingsIcon = DrawableTools.convertDrawableToBitmap(fragment.getSettingsIconDrawable());
			backIcon = DrawableTools.convertDrawableToBitmap(fragment.getBackIconDrawable());
			iconSize = unlockIcon.getWidth();
			// The button column is split into four equal bands of ar.height: with height 800, back
			// is 0-200, unlock 200-400, lock 400-600 and settings 600-800.
			backIconBottom = ar.height / 4;
			unlockIconBottom = ar.height / 2;
			lockIconBottom = ar.height * 3 / 4;
			buttonRect = new Rect(0, 0, iconSize * 2, ar.height);
			buttonPaint.setColor(fragment.getSettingsBGColor());
			focusedButtonPaint.setColor(fragment.getSettingsFocusedBGColor());
			arrow = new Arrow(fragment);
			// The arrow is centred on screen; the locked POI label sits 5 dp right of the arrow
			// and 5 dp below the radar.
			xArrow = ar.halfWidth - arrow.halfWidth;
			yArrow = ar.halfHeight - arrow.halfHeight;
			xFocusedPOI = ar.halfWidth + arrow.halfWidth + (5 * ar.density);
			yFocusedPOI = ar.radar.radarHeight + (5 * ar.density);

			fpsTime = System.currentTimeMillis();
		}

		public synchronized ARListener.ARButtonType getFocusButtonType() {
			return focusButtonType;
		}

		public synchronized void setFocusButtonType(final ARListener.ARButtonType focusButtonType) {
			this.focusButtonType = focusButtonType;
		}

		@Override
		public void run() {
			while (mRun) {
				Canvas c = null;
				try {
					// lockCanvas can return null when the surface cannot be locked, which doDraw
					// checks and the finally block skips.
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						doDraw(c);
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

		public void setRunning(boolean b) {
			mRun = b;
		}

		private void doDraw(Canvas canvas) {
			if (canvas != null) {
				// Erases the previous frame to full transparency before redrawing.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				doDrawRadar(canvas);
				// The arrow is drawn only when inclination is under 45 degrees, above is false and
				// a POI is locked; e.g. inclination 30 gives 60 > 45. Otherwise labels are drawn
				// if a list is set.
				if (90 - ar.inclination > 45) {
					if (ar.above) {
						isDisplayingArrow = false;
						if (pois != null) {
							doDrawPOIs(canvas);
						}
					} else {
						if (ar.isAPoiLocked) {
							isDisplayingArrow = true;
							doDrawArrow(canvas);
						} else {
							isDisplayingArrow = false;
							if (pois != null) {
								doDrawPOIs(canvas);
							}
						}
					}
				} else {
					isDisplayingArrow = false;
					if (pois != null) {
						doDrawPOIs(canvas);
					}
				}
				doDrawIcons(canvas);

				fps++;
				time = System.currentTimeMillis();
				// After more than 1000 ms, that window's frame count becomes currentFps, is added
				// into averageFps and is reset before watchFPS checks it.
				if (time - fpsTime > 1000) {
					averageFps += fps;
					fpsTime = time;
					currentFps = fps;
					fps = 0;
					watchFPS();
				}
			}
		}

		private void watchFPS() {
			// 3D effect is heavy. Check if the device can handle it, otherwise
			// report the low frame rate once.
			if (!arWarned) {
				// Any non-critical window resets the streak, so only consecutive low windows
				// count.
				if ((currentFps < criticalFPSThreshold) || (averageFps < criticalFPSThreshold)) {
					numberOfCriticalFPS++;
				} else {
					numberOfCriticalFPS = 0;
				}
				if (numberOfCriticalFPS >= numberOfCriticalFPSThreshold) {
					// The report fires only when the 3D effect is allowed, and arWarned stops all
					// later checks.
					if (ar.allow3DEffect) {
						ar.onLowFPS();
						arWarned = true;
					}
				}
			}
		}

		private void doDrawPOIs(Canvas canvas) {
			for (final POI aPOI : pois) {
				if (aPOI.displayer != null) {
					if (!aPOI.isDisplayable) {
						aPOI.displayer.wasHidden = true;
					} else {
						aPOI.displayer.canRotate = true;

						// E.g. 30 fps gives 15 redraws; 6 fps gives 5.
						aPOI.displayer.nextNumberOfRedraw = Math.max(currentFps / 2, 5); // make sure we update at least 5
																						// times before
																						// moving again

						aPOI.displayer.targetX = ar.computeHorizontalPosition(aPOI) - aPOI.displayer.width / 2;
						aPOI.displayer.targetY = ar.computeVerticalPosition(aPOI) - aPOI.displayer.height / 4;

						if ((aPOI.displayer.currentX < -aPOI.displayer.width) || (aPOI.displayer.currentX > ar.width)
								|| (aPOI.displayer.currentY < -aPOI.displayer.height)
								|| (aPOI.displayer.currentY > ar.height)) {
							aPOI.displayer.wasHidden = true; // if the POI is off screen, make sure we animate if it
																// comes back in
						}

						if (aPOI.displayer.wasHidden) {
							aPOI.displayer.wasHidden = false;
							// A returning label restarts just inside the left edge when
							// leftOrRight is 0, else just inside the right edge, at its target
							// height.
							if (aPOI.leftOrRight == 0) {
								aPOI.displayer.currentX = -aPOI.displayer.width + 1;
								aPOI.displayer.currentY = aPOI.displayer.targetY;
							} else {
								aPOI.displayer.currentX = ar.width - 1;
								aPOI.displayer.currentY = aPOI.displayer.targetY;
							}
						}

						aPOI.displayer.updateDraw();
						aPOI.displayer.doDraw(canvas);
					}
				}
			}
		}

		private void doDrawArrow(Canvas canvas) {
			// The locked POI label is drawn at the fixed spot beside the arrow with rotation
			// turned off.
			ar.focusedPOI.displayer.canRotate = false;
			ar.focusedPOI.displayer.doDraw(canvas, xFocusedPOI, yFocusedPOI);
			arrow.doDraw(canvas, ar.focusedPOI, xArrow, yArrow);
		}

		private void doDrawRadar(Canvas canvas) {
			ar.radar.doDraw(canvas);
		}

		private void doDrawIcons(Canvas canvas) {
			// Draw background
			canvas.drawRect(buttonRect, buttonPaint);
			// draw the focus button
			switch (getFocusButtonType()) {
				case BACK:
					// The highlight covers the band that onTouchEvent chose on ACTION_DOWN,
					// matching the bands used for hit testing.
					GeometryUtils.setRect(focusedButtonRect, 0, 0, thread.iconSize * 2, thread.backIconBottom);
					canvas.drawRect(focusedButtonRect, focusedButtonPaint);
					break;
				case UNLOCK:
					GeometryUtils.setRect(focusedButtonRect, 0, thread.backIconBottom, thread.iconSize * 2,
							thread.unlockIconBottom);
					canvas.drawRect(focusedButtonRect, focusedButtonPaint);
					break;
				case LOCK:
					GeometryUtils.setRect(focusedButtonRect, 0, thread.unlockIconBottom, thread.iconSize * 2,
							thread.lockIconBottom);
					canvas.drawRect(focusedButtonRect, focusedButtonPaint);
					break;
				case SETTINGS:
					GeometryUtils.setRect(focusedButtonRect, 0, thread.lockIconBottom, thread.iconSize * 2, ar.height);
					canvas.drawRect(focusedButtonRect, focusedButtonPaint);
					break;
			}
			// Draw icons
			canvas.drawBitmap(backIcon, iconSize / 2, ar.height / 8 - iconSize / 2, iconPaint);
			canvas.drawBitmap(unlockIcon, iconSize / 2, ar.height * 3 / 8 - iconSize / 2, iconPaint);
			canvas.drawBitmap(lockIcon, iconSize / 2, ar.height * 5 / 8 - iconSize / 2, iconPaint);
			canvas.drawBitmap(settingsIcon, iconSize / 2, ar.height * 7 / 8 - iconSize / 2, iconPaint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Records the start point, clears the long-press guard and highlights the touched button
		// band; returning true keeps the rest of the gesture coming to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = (int) event.getX();
			startY = (int) event.getY();
			longClickHandled = false;
			if (startX < (thread.iconSize * 2)) {
				if (startY < thread.backIconBottom) {
					thread.setFocusButtonType(ARListener.ARButtonType.BACK);
				} else if (startY < thread.unlockIconBottom) {
					thread.setFocusButtonType(ARListener.ARButtonType.UNLOCK);
				} else if (startY < thread.lockIconBottom) {
					thread.setFocusButtonType(ARListener.ARButtonType.LOCK);
				} else {
					thread.setFocusButtonType(ARListener.ARButtonType.SETTINGS);
				}
			}
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// The highlight always clears on release; a release farther than gap from the start
			// only consumes the event.
			thread.setFocusButtonType(ARListener.ARButtonType.NONE);
			x = (int) event.getX();
			y = (int) event.getY();
			if ((Math.abs(x - startX) < gap) && (Math.abs(y - startY) < gap)) {
				if (event.getEventTime() - event.getDownTime() < longClickTime) {
					if (isDisplayingArrow) {
						return handleArrowEvent(x, y);
					} else {
						return handleStandardMotionEvent(x, y);
					}
				} else {
					if (isDisplayingArrow) {
						return handleLongArrowEvent(x, y);
					} else {
						return handleLongMotionEvent(x, y);
					}
				}
			} else {
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			x = (int) event.getX();
			y = (int) event.getY();
			if ((Math.abs(x - startX) < gap) && (Math.abs(y - startY) < gap)) {
				// A long press acts while the finger is still down once 750 ms pass, without
				// waiting for release.
				if (event.getEventTime() - event.getDownTime() > longClickTime) {
					if (isDisplayingArrow) {
						return handleLongArrowEvent(x, y);
					} else {
						return handleLongMotionEvent(x, y);
					}
				}
			}
			return true;
		}
		return true;
	}

	private boolean handleStandardMotionEvent(final int x, final int y) {

		// Buttons and the radar take priority; POIs are hit-tested only when neither was touched.
		boolean iconClicked = handleIconsEvent(x, y);
		if (iconClicked == false) {
			reversePois = POIUtils.getReversePOIsInstance();
			iconClicked = handlePOIs(x, y, false);
		}
		return true;
	}

	private boolean handleLongMotionEvent(final int x, final int y) {

		// Short-circuit: once a long press has acted, buttons are not triggered again; if a button
		// was hit, the guard is set so later events skip it.
		boolean iconClicked = !longClickHandled && handleIconsEvent(x, y);
		if (iconClicked == false) {
			iconClicked = handlePOIs(x, y, true);
		} else {
			longClickHandled = true;
		}
		return true;
	}

	private boolean handlePOIs(final int x, final int y, boolean isLongClick) {
		reversePois = POIUtils.getReversePOIsInstance();
		// The first displayable POI whose label rectangle contains the point, edges included,
		// takes the press.
		for (POI p : reversePois) {
			if (p.isDisplayable) {
				if ((x >= p.displayer.currentX) && (x <= p.displayer.currentX + p.displayer.width)
						&& (y >= p.displayer.currentY) && (y <= p.displayer.currentY + p.displayer.height)) {
					if (isLongClick) {
						if (!longClickHandled) {
							longClickHandled = true;
							// A long press locks that POI with haptic feedback at most once per
							// gesture; a short press reports it through the listener.
							ar.lockPoi(p);
							performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
						}
					} else {
						ar.listener.poiWasClicked(p);
					}
					return true;
				}
			}
		}
		return false;
	}

	private boolean handleArrowEvent(final int x, final int y) {

		boolean iconClicked = handleIconsEvent(x, y);
		if (iconClicked == false) {
			// Only a press strictly inside the locked POI label at its fixed spot reports that
			// POI.
			if ((x > thread.xFocusedPOI) && (x < thread.xFocusedPOI + ar.focusedPOI.displayer.width)
					&& (y > thread.yFocusedPOI) && (y < thread.yFocusedPOI + ar.focusedPOI.displayer.height)) {
				ar.listener.poiWasClicked(ar.focusedPOI);
			}
		}
		return true;
	}

	private boolean handleLongArrowEvent(final int x, final int y) {
		// A long press in arrow mode runs the short-press handling once per gesture.
		if (!longClickHandled) {
			longClickHandled = true;
			handleArrowEvent(x, y);
		}
		return true;
	}

	private boolean handleIconsEvent(final int x, final int y) {
		// The left column maps to a button by band; the top-right strip as wide and tall as the
		// radar toggles it through ar.doRadar; elsewhere returns false.
		if (x < (thread.iconSize * 2)) {
			if (y < thread.backIconBottom) {
				ar.listener.arButtonClicked(ARListener.ARButtonType.BACK);
			} else if (y < thread.unlockIconBottom) {
				ar.listener.arButtonClicked(ARListener.ARButtonType.UNLOCK);
			} else if (y < thread.lockIconBottom) {
				ar.listener.arButtonClicked(ARListener.ARButtonType.LOCK);
			} else {
				ar.listener.arButtonClicked(ARListener.ARButtonType.SETTINGS);
			}
			return true;
		} else if (x > ar.width - ar.radar.radarWidth) {
			if (y < ar.radar.radarHeight) {
				ar.doRadar();
				return true;
			}
		}
		return false;
	}

}
