/*
 * First-launch screen built on plain SpidsterActivity, so it has no drawer. It uses the
 * single-fragment layout, sets the first-launch title and shows FirstLaunchFragment.
 */
package com.ei.vvm.controls.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.ei.controls.permissions.EIPermission;
import com.ei.vvm.R;
import com.ei.vvm.controls.fragments.vvm.FirstLaunchFragment;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class FirstLaunchActivity extends SpidsterActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_layout_single_fragment;
    }


    @Override
    public String getActivityTitle() {
        return getString(R.string.firstlaunch_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.firstlaunch_title);
        // Added on every creation, unlike HomeActivity and SettingsActivity, which skip this step
        // when restoring from saved state.
        addOrReplaceSingleFragment(FirstLaunchFragment.class, false);
    }

    /**
     * Both permission hooks return null, so this screen supplies no permission-request intent.
     */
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
