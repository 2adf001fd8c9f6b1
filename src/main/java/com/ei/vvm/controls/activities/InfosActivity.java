/*
 * Drawer screen that adds InfosFragment on every creation and keeps the app-name title from
 * SpidsterInvisibleMenuActivity.
 */
package com.ei.vvm.controls.activities;

import android.os.Bundle;

import com.ei.vvm.controls.fragments.vvm.InfosFragment;

public class InfosActivity extends SpidsterMenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addOrReplaceSingleFragment(InfosFragment.class, false);
    }
}
