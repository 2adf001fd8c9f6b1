/*
 * Launch router: it shows a loading layout, asks ApplicationLogic which step comes next, starts
 * the matching activity and then finishes itself at once, so it does not remain in the back stack.
 */
package com.ei.vvm.controls.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ei.vvm.R;
import com.ei.vvm.core.ApplicationLogic;

public class LoaderActivity extends Activity {

    public static final int LOAD_HOME = 0;

    public static final int LOAD_FIRST_LAUNCH = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader_activity);
        evaluateNextStep();
        finish();
    }

    private void evaluateNextStep() {
        //Moteur de decision
        int result = ApplicationLogic.getInstance(this).getLoaderNextStep();
        // Any value other than LOAD_HOME, including unknown ones, leads to the first-launch
        // screen.
        switch (result) {
            case LOAD_FIRST_LAUNCH:
                goFirstLaunchActivity();
                break;
            case LOAD_HOME:
                //On supprime le system de synchro
                ApplicationLogic.getInstance(this).clearLastSync();
                goHomeActivity();
                break;
            default:
                goFirstLaunchActivity();
                break;
        }
    }


    private void goHomeActivity() {
        Intent mainIntent = new Intent(this, HomeActivity.class);
        // With CLEAR_TOP, if a HomeActivity already exists in the task, the activities above it
        // are closed instead of a second copy being stacked on top.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }

    private void goFirstLaunchActivity() {
        Intent mainIntent = new Intent(this, FirstLaunchActivity.class);
        startActivity(mainIntent);
    }



}
