package com.ei.compatibility;

import android.view.SurfaceView;

import com.ei.utils.Log;

import java.lang.reflect.Method;

/**
 * Calls by reflection the platform methods that older API levels lack.
 */
public class EIReflect {

    /**
     * Calls SurfaceView.setZOrderMediaOverlay when the platform has it; otherwise nothing is done.
     */
    public static void setZOrderMediaOverlay(boolean isMediaOverlay, SurfaceView surfaceView) {
        try {
            Method method = SurfaceView.class.getMethod("setZOrderMediaOverlay", boolean.class);
            method.invoke(surfaceView, isMediaOverlay);
        } catch (Exception e) {
            Log.w(e);
        }
    }
}
