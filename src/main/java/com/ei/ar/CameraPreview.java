package com.ei.ar;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.ei.controls.fragments.templates.EIARFragment;
import com.ei.utils.Log;

/**
 * Shows the back camera preview under the AR view. The camera is opened with the surface and
 * released by {@link AR#onPause(EIARFragment)}.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	public Camera mCamera;

	private final EIARFragment fragment;

	public CameraPreview(final EIARFragment fragment) {
		super(fragment.getEIActivity());
		this.fragment = fragment;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		try {
			// Camera.open gives null on a device without back camera, which fails below too.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (final Exception e) {
			Log.e(e);
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			Toast.makeText(getContext(), fragment.getCameraErrorString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		if (mCamera == null) {
			return;
		}
		// The preview is restarted for the new surface size.
		try {
			mCamera.stopPreview();
			mCamera.startPreview();
		} catch (final Exception e) {
			Log.e(e);
		}
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		// The camera may already have been released by the AR pause.
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
