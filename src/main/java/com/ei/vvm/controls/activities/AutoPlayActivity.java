package com.ei.vvm.controls.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ei.vvm.core.ApplicationLogic;

/**
 * Target of the new-messages notification: it turns auto-play on, so the voicemail list plays the
 * newest message, then routes as LoaderActivity does and finishes.
 */
public class AutoPlayActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLogic applicationLogic = ApplicationLogic.getInstance(getApplicationContext());
        // HomeFragment clears the flag once the message has started.
        applicationLogic.setAutoPlay(true);

        Intent mainIntent;
        if (applicationLogic.getLoaderNextStep() == LoaderActivity.LOAD_HOME) {
            // Clears the last sync before the home screen opens.
            applicationLogic.clearLastSync();
            mainIntent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP reuses an existing HomeActivity and drops the activities above it.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // Any other loader step goes through first launch. Auto-play stays set until
            // HomeFragment clears it.
            mainIntent = new Intent(this, FirstLaunchActivity.class);
        }
        startActivity(mainIntent);
        // This activity only routes, so it leaves the back stack at once.
        finish();
    }
}
