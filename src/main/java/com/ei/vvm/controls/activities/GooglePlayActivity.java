/*
 * Drawer screen for the Google Play entry: it sets its title and adds GooglePlayFragment on every
 * creation, including recreation from saved state.
 */
package com.ei.vvm.controls.activities;

import android.os.Bundle;

import com.ei.vvm.R;
import com.ei.vvm.controls.fragments.vvm.GooglePlayFragment;

public class GooglePlayActivity extends SpidsterMenuActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.googleplay_title);
        addOrReplaceSingleFragment(GooglePlayFragment.class, false);
    }
}
