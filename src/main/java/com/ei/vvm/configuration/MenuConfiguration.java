/*
 * Builds the drawer menu entries once and caches them in a static list, so later calls return that
 * same list whatever Context is passed. Each entry launches SpidsterMenuActivity and carries its
 * target screen class as the single extra. Each entry also gets a listener: when its intent is
 * about to fire, it deselects every cached entry and then selects itself, so only the launched
 * entry stays highlighted.
 */
package com.ei.vvm.configuration;

import android.content.Context;
import android.content.Intent;

import com.ei.EIApplication;
import com.ei.bo.EIMenuEntry;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.GooglePlayActivity;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.controls.activities.InfosActivity;
import com.ei.vvm.controls.activities.SettingsActivity;
import com.ei.vvm.controls.activities.SpidsterMenuActivity;
import com.ei.vvm.core.ApplicationLogic;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuConfiguration {

    private static ArrayList<EIMenuEntry> entries;

    /**
     * Fills the list only on the first call. The Google Play entry is included only if
     * ApplicationLogic reports the store enabled at that moment, because the list is not rebuilt
     * afterwards.
     */
    public static ArrayList<EIMenuEntry> getMenuEntries (Context c){
        if (entries == null){
            entries = new ArrayList<EIMenuEntry>();
            // Home is the only entry that starts selected and the only one carrying
            // FLAG_ACTIVITY_CLEAR_TOP; the other entries pass no flags.
            addEntry(R.string.menu_accueil, R.drawable.ic_voicemail_black_24dp, SpidsterMenuActivity.class, HomeActivity.class, true, (Intent.FLAG_ACTIVITY_CLEAR_TOP));
            addEntry(R.string.menu_parametres, R.drawable.ic_settings_black_24dp, SpidsterMenuActivity.class, SettingsActivity.class, false);
            if (ApplicationLogic.getInstance(c).isGooglePlayStoreEnabled())
                addEntry(R.string.googleplay_title, R.drawable.ic_shop_black_24dp, SpidsterMenuActivity.class, GooglePlayActivity.class, false);
            addEntry(R.string.infos_title, R.drawable.ic_help_black_24dp, SpidsterMenuActivity.class, InfosActivity.class, false);


        }
        return entries;
    }



    /**
     * Shorthand overload with no extra and a single flag value of 0.
     */
    private static EIMenuEntry addEntry (int label, Integer unselectedIconRes, Class<?> launchedClass, boolean selected){
        return addEntry(label, unselectedIconRes, launchedClass, null, selected, 0);
    }

    /**
     * Requires entries to be non-null because it appends to the list; getMenuEntries creates the
     * list before its first call. A label of 0 leaves the label null instead of looking up a
     * resource.
     */
    private static EIMenuEntry addEntry (int label, Integer unselectedIconRes, Class<?> launchedClass, Serializable extra, boolean selected, int... flags){
        final Context c = EIApplication.getResourcesContext();
        String labelStr = null;
        if (label != 0){
            labelStr = c.getString(label);
        }
        EIMenuEntry entry = new EIMenuEntry(labelStr, null, launchedClass);
        if (extra != null)
            entry.addExtra(EIMenuEntry.singleExtraKey, extra);
        if (selected)
            entry.setSelected(true);
        entry.setIconRes(unselectedIconRes);
        for (int f : flags)
            entry.addFlags(f);
        //Listener pour ne marquer que l'entrée lancée comme sélectionnée.
        entry.setListener(new EIMenuEntry.EIMenuEntryListener() {
            @Override
            public void onIntentToBeFired(EIMenuEntry entry, Intent intent) {
                // Here getMenuEntries returns the already-built list, so this loop walks every
                // entry.
                for (EIMenuEntry e : getMenuEntries(c))
                    e.setSelected(false);
                entry.setSelected(true);
            }
        });
        entries.add(entry);
        return entry;
    }

}
