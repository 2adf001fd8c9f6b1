/*
 * Drawer-layout base activity whose sliding panel holds MenuFragment but which installs no drawer
 * toggle, so the home button just finishes the activity. On each resume it sizes the drawer panel
 * from the screen width and the action-bar height. Its title is the app name, and both
 * permission-intent factories return null.
 */
package com.ei.vvm.controls.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.widget.FrameLayout;

import com.ei.controls.fragments.EIFragment;
import com.ei.controls.permissions.EIPermission;
import com.ei.vvm.R;
import com.ei.vvm.controls.fragments.vvm.MenuFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class SpidsterInvisibleMenuActivity extends SpidsterActivity{

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends EIFragment> getSlidingFragment() {
        return MenuFragment.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_drawer_single_fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The casts require the panel to be a FrameLayout whose layout params are
        // DrawerLayout.LayoutParams, or a ClassCastException is thrown.
        FrameLayout menu = (FrameLayout) findViewById(R.id.sliding_VG_fragment_holder);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Stays 0 if the theme does not resolve actionBarSize, and the width formula then gives
        // min(width, 0) = 0.
        int actionBarHeightSize = 0;
        int screenWidth = size.x;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeightSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) menu.getLayoutParams();
        // The panel is at most ten action-bar heights wide and always leaves one action-bar height
        // of screen uncovered. Example: a 1080 px screen with a 168 px bar gives min(912, 1680) =
        // 912; a 1920 px screen gives min(1752, 1680) = 1680.
        layoutParams.width = Math.min(screenWidth - actionBarHeightSize, actionBarHeightSize * 10);
        menu.setLayoutParams(layoutParams);
    }

    @Override
    public String getActivityTitle() {
        return getString(R.string.app_name);
    }

    /**
     * With no drawer toggle, the up arrow finishes this activity, and returning true marks the
     * click as handled.
     */
    @Override
    protected boolean onHomeClicked() {
        finish();
        return true;
    }

    @Nullable
    @Override
    public Pair<Intent, Bundle> newPermissionIntent(@NonNull Context context, @NonNull Intent originalIntent, @Nullable Bundle originalOptions, @NonNull ArrayList<EIPermission> permissionList) {
        return null;
    }

    @Override
    protected Intent newPermissionIntent(@NonNull Context context, @NonNull ArrayList<EIPermission> permissionList) {
        return null;
    }
}
