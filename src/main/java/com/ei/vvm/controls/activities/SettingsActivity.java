package com.ei.vvm.controls.activities;

import android.os.Bundle;

import com.ei.vvm.R;
import com.ei.vvm.controls.fragments.vvm.SettingsFragment;

public class SettingsActivity extends SpidsterMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.menu_parametres);
        // A saved state means the fragment already exists, so it is only added on a fresh start.
        if (savedInstanceState == null) {
            addOrReplaceSingleFragment(SettingsFragment.class, false);
        }
    }

}
