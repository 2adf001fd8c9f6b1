/*
 * Drawer activity with a visible toggle: onCreate attaches an ActionBarDrawerToggle to the
 * inherited drawer layout. The home, settings, Google Play and info screens extend it.
 */
package com.ei.vvm.controls.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

public class SpidsterMenuActivity extends SpidsterInvisibleMenuActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addDrawerToogle();
    }

    protected void addDrawerToogle() {
        // The zeros pass no open/close description strings. Each open or close invalidates the
        // options menu so that it is rebuilt for the new drawer state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(SpidsterMenuActivity.this, getDrawerLayout(), 0, 0) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Triggers a call to onPrepareOptionsMenu()
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Triggers a call to onPrepareOptionsMenu()
                invalidateOptionsMenu();
            }
        };
        getDrawerLayout().setDrawerListener(drawerToggle);
        // Aligns the toggle indicator with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @Override
    protected boolean onHomeClicked() {
        // Returns false so the click is not consumed here, unlike the parent, which finishes the
        // activity.
        return false;
    }

    @Override
    protected void configureHomeMenuAppearance() {
        super.configureHomeMenuAppearance();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
