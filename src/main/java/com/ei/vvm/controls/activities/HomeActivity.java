/*
 * Home drawer screen showing HomeFragment. The fragment is added only on a fresh start; on
 * recreation the fragment restored from saved state is kept.
 */
package com.ei.vvm.controls.activities;

import android.os.Bundle;

import com.ei.vvm.R;
import com.ei.vvm.controls.fragments.vvm.HomeFragment;

public class HomeActivity extends SpidsterMenuActivity {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getResources().getString(R.string.home_title);
        if (savedInstanceState == null) {
            addOrReplaceSingleFragment(HomeFragment.class, false);
        }
    }
}
