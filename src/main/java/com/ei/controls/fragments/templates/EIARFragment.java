/*
 * Base fragment for an augmented-reality screen. It forwards sensor and location updates to an AR
 * instance and reads strings, colors and drawables from a typed array supplied by the subclass. It
 * also shows validate dialogs for a disabled GPS provider, a low frame rate and insufficient
 * location accuracy. onCreate builds the AR object; onResume registers sensors and the location
 * observer and forces landscape, and onPause undoes each of these, so onPause depends on onResume
 * having run. Answers to the dialogs come back through okWasPressed and cancelWasPressed, which
 * identify each dialog by reference.
 */
package com.ei.controls.fragments.templates;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ei.R;
import com.ei.ar.AR;
import com.ei.ar.ARListener;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.location.EILocationProvider;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUtils;

import java.util.ArrayList;

public abstract class EIARFragment extends EIFragment implements SensorEventListener,
        EILocationProvider.EILocationObserver, ARListener, EIValidateDialogListener
{

    private EIValidateDialog providerDisabledDialog;
    private EIValidateDialog lowFPSDialog;
    private EIValidateDialog localisationDialog;
    protected AR myAR;
    private EILocationProvider locationProvider;
    private SensorManager sensorManager;
    private boolean compassWarned = false;
    /**
     * Starts at 100 and is overwritten with the accuracy of each fix received while the AR is not
     * localised. onResume copies whatever value it holds at that moment into
     * myAR.locationAccuracyThreshold.
     */
    private int localisationDialogAccuracy = 100;

    /* GETTERS ON RESOURCES */
    public abstract int getARResources();

    public String getCameraErrorString()
    {
        // Indices 0 to 23 are positions in the typed array returned by getARResources. That array
        // must keep this fixed order, with a string, color or drawable at each slot as the getters
        // expect.
        return getStringResourceAtIndex(0);
    }

    public String getDistanceUnitString()
    {
        return getStringResourceAtIndex(1);
    }

    public String getKiloDistanceUnitString()
    {
        return getStringResourceAtIndex(2);
    }

    public String getDecimalSeparatorString()
    {
        return getStringResourceAtIndex(3);
    }

    public String getCloseDistanceString()
    {
        return getStringResourceAtIndex(4);
    }

    public String getToString()
    {
        return getStringResourceAtIndex(5);
    }

    public int getPOITextColor()
    {
        return getColorResourceAtIndex(6);
    }

    public int getSonarColor()
    {
        return getColorResourceAtIndex(7);
    }

    public int getRadorDotColor()
    {
        return getColorResourceAtIndex(8);
    }

    public int getRadarDotFocusedColor()
    {
        return getColorResourceAtIndex(9);
    }

    public Drawable getRadarDrawable()
    {
        return getDrawableResourceAtIndex(10);
    }

    public Drawable getArrowDrawable()
    {
        return getDrawableResourceAtIndex(11);
    }

    public Drawable getPOIBackgroundDrawable()
    {
        return getDrawableResourceAtIndex(12);
    }

    public String getCompassFailString()
    {
        return getStringResourceAtIndex(13);
    }

    public String getCompassOkString()
    {
        return getStringResourceAtIndex(14);
    }

    public String getMissingProviderString()
    {
        return getStringResourceAtIndex(15);
    }

    public Drawable getBackIconDrawable()
    {
        return getIconAtIndex(16);
    }

    public Drawable getLockIconDrawable()
    {
        return getIconAtIndex(17);
    }

    public Drawable getUnlockIconDrawable()
    {
        return getIconAtIndex(18);
    }

    public Drawable getSettingsIconDrawable()
    {
        return getIconAtIndex(19);
    }

    public int getIconColor()
    {
        return getColorResourceAtIndex(20);
    }

    public int getSettingsBGColor()
    {
        return getColorResourceAtIndex(21);
    }

    public int getSettingsFocusedBGColor()
    {
        return getColorResourceAtIndex(22);
    }

    public String getFPSAlertString()
    {
        return getStringResourceAtIndex(23);
    }

    /**
     * Each call obtains a fresh TypedArray, reads one entry and recycles it, so every getter
     * reloads the resource. The array must not be touched after recycle.
     */
    private String getStringResourceAtIndex(int index)
    {
        Resources res = getEIResources();
        TypedArray resources = res.obtainTypedArray(getARResources());

        String str = resources.getString(index);
        resources.recycle();

        return str;
    }

    private Drawable getIconAtIndex(int index)
    {
        Drawable icon = getDrawableResourceAtIndex(index);
        // mutate() gives this drawable its own state, so the SRC_ATOP tint does not carry over to
        // other drawables loaded from the same resource. A null entry is returned as is, without a
        // tint.
        if (icon != null) icon.mutate().setColorFilter(getIconColor(), PorterDuff.Mode.SRC_ATOP);
        return icon;
    }

    private Drawable getDrawableResourceAtIndex(int index)
    {
        Resources res = getEIResources();

        TypedArray resources = res.obtainTypedArray(getARResources());
        Drawable drawable = resources.getDrawable(index);
        resources.recycle();

        return drawable;
    }

    private int getColorResourceAtIndex(int index)
    {
        Resources res = getEIResources();
        TypedArray resources = res.obtainTypedArray(getARResources());

        // An entry with no value yields the default 0.
        int color = resources.getColor(index, 0);
        resources.recycle();

        return color;
    }

    /* LIFE CYCLE */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The AR object is built once per fragment instance and reused across every onResume and
        // onPause pair.
        myAR = new AR(this, this, POIUtils.getUserInstance(), true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // locationProvider is assigned only here, so the removeObserver call in onPause requires
        // onResume to have run first.
        locationProvider = EILocationProvider.getInstance(getEIActivity());
        myAR.onResume(this);
        myAR.locationAccuracyThreshold = localisationDialogAccuracy;
        requestSensorUpdates();
        locationProvider.addObserver(this);
        // Landscape is forced only while resumed; onPause sets the orientation back to
        // unspecified.
        getEIActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        myAR.onPause(this);
        locationProvider.removeObserver(this);
        // One unregisterListener call covers both sensors from requestSensorUpdates, because this
        // fragment was registered as the listener for each.
        sensorManager.unregisterListener(this);
        getEIActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /* CALLBACK */

    @Override
    public void arButtonClicked(ARButtonType type)
    {
        switch (type)
        {
            case BACK:
                if (getEIActivity() != null) getEIActivity().popToLastBackStack();
                break;
            case LOCK:
                // Locking needs a focused POI. Unlocking clears isAPoiLocked directly and then
                // notifies.
                if (myAR.focusedPOI != null) myAR.lockPoi(myAR.focusedPOI);
                break;
            case UNLOCK:
                myAR.isAPoiLocked = false;
                myAR.unlockNotification();
                break;
            case SETTINGS:
                onSettingsRequested();
                break;
            default:
                break;
        }
    }

    public abstract void onSettingsRequested();

    public abstract String getLocalisationPrecisionPrompt(int threhold, int actual);

    public abstract String getUnlockString();

    public abstract void userDisabled3DEffect();

    /* UTILS */

    public void updatePOIs(ArrayList<? extends POI> pois)
    {
        POIUtils.updatePOIs(pois);
        myAR.updatePOIs(pois);
    }

    private void requestSensorUpdates()
    {
        sensorManager = (SensorManager) getEIActivity().getSystemService(Context.SENSOR_SERVICE);
        // Orientation events arrive at UI rate and accelerometer events at normal rate, and both
        // go through onSensorChanged to myAR.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager
                .SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager
                .SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        if (sensor.getType() == Sensor.TYPE_ORIENTATION)
        {
            if (getEIActivity() == null) return;
            // compassWarned makes the two toasts alternate. For example, a LOW reading shows the
            // failure toast and sets the flag; a repeated LOW shows nothing; a later MEDIUM or
            // HIGH shows the ok toast and clears the flag.
            if (!compassWarned)
            {
                if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || accuracy == SensorManager
                        .SENSOR_STATUS_ACCURACY_LOW)
                {
                    Toast.makeText(getEIActivity(), getCompassFailString(), Toast.LENGTH_LONG).show();
                    compassWarned = true;
                }
            }
            else
            {
                if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH || accuracy == SensorManager
                        .SENSOR_STATUS_ACCURACY_MEDIUM)
                {
                    Toast.makeText(getEIActivity(), getCompassOkString(), Toast.LENGTH_LONG).show();
                    compassWarned = false;
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        myAR.onSensorChanged(event);
    }

    @Override
    public void onLocationChanged(Location location)
    {
        myAR.onLocationChanged(location);
        // Runs only while the AR is not yet localised and the fix carries an accuracy. A dialog is
        // created only when none is stored or the stored one is not visible; otherwise the open
        // dialog is updated in place. For example, with a threshold of 100 and a fix accurate to
        // 250, the prompt is built from (100, 250).
        if (myAR.isLocalised == false && location.hasAccuracy())
        {
            localisationDialogAccuracy = (int) location.getAccuracy();
            if (localisationDialog == null || !localisationDialog.isVisible())
            {
                localisationDialog = showDefaultValidateDialog(getLocalisationPrecisionPrompt(myAR
                        .locationAccuracyThreshold, localisationDialogAccuracy), this);
                localisationDialog.setShouldBeDismissedByNextDialog(false);
            }
            localisationDialog.setMessage(getLocalisationPrecisionPrompt(myAR.locationAccuracyThreshold,
                    localisationDialogAccuracy));
            // The text view is written directly only when it exists; setMessage above keeps the
            // text either way.
            if (localisationDialog.getMessageTextView() != null)
                localisationDialog.getMessageTextView().setText(getLocalisationPrecisionPrompt(myAR
                        .locationAccuracyThreshold, localisationDialogAccuracy));
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // Only a disabled GPS provider opens a dialog. Each call creates a new one and replaces
        // the stored reference.
        if (provider.equals(LocationManager.GPS_PROVIDER))
        {
            providerDisabledDialog = showDefaultValidateDialog(getMissingProviderString(), this);
            providerDisabledDialog.setShouldBeDismissedByNextDialog(false);
        }
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        // Enabling any provider, not only GPS, dismisses a visible GPS dialog.
        if (providerDisabledDialog != null && providerDisabledDialog.isVisible()) providerDisabledDialog.dismiss();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onARLocalised()
    {
        // Once the AR reports it is localised, a visible accuracy dialog is closed.
        if (localisationDialog != null && localisationDialog.isVisible()) localisationDialog.dismiss();
    }

    public void onLowFPS()
    {
        // Each call shows a new dialog and stores it, so okWasPressed recognises only the most
        // recent one.
        lowFPSDialog = showDefaultValidateDialog(getFPSAlertString(), this);
        lowFPSDialog.setShouldBeDismissedByNextDialog(false);
    }

    public void changeSearchRadius(int radiusInMeter)
    {
        // Updates the AR radius and the radar's radius together.
        myAR.radius = radiusInMeter;
        myAR.radar.updateRadius(radiusInMeter);
    }

    public void activate3DEffect(boolean flag)
    {
        myAR.allow3DEffect = flag;
    }

    /* DIALOGS */

    @Override
    public void dialogWasDismissed(EIDialog eiDialog)
    {
    }

    @Override
    public void okWasPressed(EIDialog eiDialog)
    {
        // Dialogs are matched by reference. OK on the GPS dialog opens location settings; OK on
        // the low-FPS dialog turns off the 3D effect and tells the subclass; OK on the accuracy
        // dialog adopts the last reported accuracy as the new threshold.
        if (eiDialog == providerDisabledDialog)
        {
            if (getEIActivity() != null) getEIActivity().startActivity(new Intent(Settings
                    .ACTION_LOCATION_SOURCE_SETTINGS));
        }
        else if (eiDialog == lowFPSDialog)
        {
            activate3DEffect(false);
            userDisabled3DEffect();
        }
        else if (eiDialog == localisationDialog) myAR.locationAccuracyThreshold = localisationDialogAccuracy;
    }

    @Override
    public void cancelWasPressed(EIDialog eiDialog)
    {
        // Cancelling the accuracy dialog leaves the AR screen by popping the back stack.
        if (eiDialog == localisationDialog) getEIActivity().popToLastBackStack();
    }

    /**
     * Empty override, so calls through the common interface do nothing in this fragment.
     */
    @Override
    public void hideMainAndLoadingDialogs()
    {
    }

    @Override
    protected int getErrorReloadLayoutId()
    {
        return R.layout.lisa_error_reload_layout;
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container)
    {
        // Returns a blank layout as the main view; no AR view is inflated in this method.
        return inflater.inflate(R.layout.lisa_blank_layout, container, false);
    }
}
