package com.ei.controls.fragments.templates;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.ei.EIApplication;
import com.ei.adapters.items.RecyclerItem;
import com.ei.preferences.NullPreferencesException;
import com.ei.preferences.bo.EICheckboxPreferencesItem;
import com.ei.preferences.bo.EIPreferencesItem;
import com.ei.preferences.bo.EISeekBarPreferencesItem;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Recycler fragment listing preference items; checkbox and seekbar cells write their values
 * straight to preferences.
 */
public abstract class EIPreferencesFragment extends EIRecyclerFragmentTemplate {
    /**
     * Suffixes appended to a seekbar preference name to find its min, max and step, e.g. "volume"
     * gives "volume_MIN".
     */
    private static final String seekbarMin = "_MIN";
    private static final String seekbarMax = "_MAX";
    private static final String seekbarStep = "_STEP";

    /**
     * Action when the preferences item was clicked.
     *
     * @param preferencesItem EIPreferencesItem clicked
     */
    public abstract void preferenceWasClicked(EIPreferencesItem preferencesItem);

    /**
     * Get the list of preferences items to create the recycler view
     */
    public abstract ArrayList<? extends RecyclerItem> getPreferencesItems();

    @Override
    public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(view, savedInstanceState);

        // Fill the adapter
        replaceItems((ArrayList<RecyclerItem>) getPreferencesItems());
    }

    @Override
    public EIRecyclerCellView getCellViewInternal(int viewType) {
        EIRecyclerCellView cellView = super.getCellViewInternal(viewType);

        // We must ensure the cell implements the interface correct
        if (viewType != RecyclerViewType.VIEW_TYPE_SECTION && !(cellView instanceof EIPreferencesCell)) {
            throw new RuntimeException("Preferences cell must conform to EIPreferencesCell");
        }

        if (cellView instanceof EIPreferencesCell) {
            final EIRecyclerCellView view = cellView;
            final EIPreferencesCell preferencesCell = (EIPreferencesCell) cellView;

            // Listener when a checkbox is clicked
            if (preferencesCell.getCheckbox() != null) {
                preferencesCell.getCheckbox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // Rebinding a recycled cell sets its checkbox and fires this listener;
                        // storing only when the value differs keeps that from writing or reporting
                        // a click.
                        if (view.getCurrentObject() instanceof EICheckboxPreferencesItem) {
                            EICheckboxPreferencesItem object = (EICheckboxPreferencesItem) view.getCurrentObject();

                            // Only store the value when it differs from the item
                            if (object.isPreferencesChecked() != checked) {
                                // Set the value of the item
                                setPreference(object.getPreferenceName(), checked);
                                preferenceWasClicked((EIPreferencesItem) view.getCurrentObject());
                            }
                        } else {
                            preferenceWasClicked((EIPreferencesItem) view.getCurrentObject());
                        }
                    }
                });
            }

            // Listener when a seekbar is clicked
            if (preferencesCell.getSeekbar() != null) {
                preferencesCell.getSeekbar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        Object object = view.getCurrentObject();

                        if (object instanceof EIPreferencesItem) {
                            if (object instanceof EISeekBarPreferencesItem) {
                                EISeekBarPreferencesItem seekbarObject = (EISeekBarPreferencesItem) object;

                                // Only user drags change the stored value; programmatic progress
                                // changes still report a click below.
                                if (fromUser) {
                                    // Progress is offset from the minimum first, e.g. min 10 and
                                    // progress 7 give 17, then snapped by the item's step and
                                    // offset back by the minimum.
                                    seekbarObject.setCurrentSeekbarValue(seekbarObject.getMinSeekbarValue() + progress);

                                    // Do the calculation of the step
                                    seekbarObject.setCurrentSeekbarValue(seekbarObject.getSeekbarSteppedProgress() + seekbarObject.getMinSeekbarValue());

                                    setPreference(seekbarObject.getPreferenceName(), seekbarObject.getCurrentSeekbarValue());

                                    // Update the cell
                                    preferencesCell.onSeekbarProgressChanged();
                                }
                            }
                            preferenceWasClicked((EIPreferencesItem) object);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Nothing to do here
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        }

        return cellView;
    }

    /**
     * Replace the items of the recycler view adapter. As well, for every EISeekBarPreferenceItem found in the list, the values have to be configured before the replacement of items
     *
     * @param recyclerItems           List of items to replace
     * @param notifyDataSetChanged    Boolean to specified if need to notifyDataSetChanged
     */
    @Override
    public void replaceItems(ArrayList<RecyclerItem> recyclerItems, boolean notifyDataSetChanged) {
        // Configure the seekbar items
        configurePreferences(recyclerItems);

        // Call the parent
        super.replaceItems(recyclerItems, notifyDataSetChanged);
    }

    /**
     * Set the preference value in the preferences object
     * @param key           Unique key used to identified the preference value
     * @param value         Boolean value to set
     */
    protected void setPreference(String key, boolean value) {
        try {
            getPreferences().storeObject(key, value);
            Log.v("Setting value " + value + " for key: " + key);
        } catch (NullPreferencesException exception) {
            Log.d("Preferences object has been cleand");
        }
    }

    /**
     * Set the preference value in the preferences object
     * @param key           Unique key used to identified the preference value
     * @param value         Integer value to set
     */
    private void setPreference(String key, int value) {
        try {
            getPreferences().storeObject(key, value);
            Log.v("Setting value " + value + " for key: " + key);
        } catch (NullPreferencesException exception) {
            Log.d("Preferences object has been cleand");
        }
    }

    /**
     * Configure the prefereces by setting the min, max, and step values to the EISeekBarPreferencesItem if needed
     * @param recyclerItems     List of RecyclerItems
     */
    private void configurePreferences(ArrayList<RecyclerItem> recyclerItems) {
        Log.v("Configuring preferences.");

        // Fill the values of every seekbar item
        for (RecyclerItem item : recyclerItems) {
            // Non-seekbar items are left untouched.
            if (item.getRepresentedObject() instanceof  EISeekBarPreferencesItem) {
                EISeekBarPreferencesItem seekbarItem = (EISeekBarPreferencesItem) item.getRepresentedObject();

                // Fill the values of the seekbar object
                seekbarItem.setMinSeekbarValue(getIntegerValueForKey(seekbarItem.getPreferenceName(), seekbarMin));
                seekbarItem.setMaxSeekbarValue(getIntegerValueForKey(seekbarItem.getPreferenceName(), seekbarMax));
                seekbarItem.setStepSeekbarValue(getIntegerValueForKey(seekbarItem.getPreferenceName(), seekbarStep));
                seekbarItem.setCurrentSeekbarValue(getIntegerValueForKey(seekbarItem.getPreferenceName()));
            }
        }
    }

    /**
     * Return the value stored in the shared preferences
     *
     * @param preferenceKey      Unique preference key
     * @param specifierKey       Unique preference extended key for the seekbar
     * @return int The preference value
     */
    private int getIntegerValueForKey(String preferenceKey, String specifierKey) {
        String key;
        if (specifierKey == null) {
            key = preferenceKey;
        } else {
            key = preferenceKey + specifierKey;
        }

        // Stays 0 when preferences are unavailable; otherwise the stored value, falling back to
        // the integer resource named by the same key.
        int preference = 0;
        try {
            // Default value from the integer resources
            int defaultValuesCode = ResourcesUtils.getInteger(EIApplication.getResourcesContext(), key);

            // Get the seekbar values from the preferences
            preference = getPreferences().retrieveObject(key, TypeToken.get(Integer.class), defaultValuesCode);
        } catch (NullPreferencesException exception) {
            Log.d("Preferences object has been cleand");
        }

        return preference;
    }

    /**
     * Return the value stored in the shared preferences
     *
     * @param key      Unique preference key
     * @return int The preference value
     */
    private int getIntegerValueForKey(String key) {
        return getIntegerValueForKey(key, null);
    }

    @Override
    public void onItemClick(Object item, EIRecyclerViewHolder recyclerViewHolder, RecyclerItem recyclerItem) {
        // Clicking a checkbox row toggles the checkbox, whose listener then stores the value and
        // reports the click; other rows report the click directly.
        if (recyclerViewHolder.getCellView() instanceof EIPreferencesCell && item instanceof EICheckboxPreferencesItem) {
            ((EIPreferencesCell) recyclerViewHolder.getCellView()).getCheckbox().setChecked(!((EIPreferencesCell) recyclerViewHolder.getCellView()).getCheckbox().isChecked());
        } else {
            preferenceWasClicked((EIPreferencesItem) item);
        }
    }

    /**
     * Cells return null from getCheckbox or getSeekbar when they lack that control; no listener is
     * attached then.
     */
    public interface EIPreferencesCell {
        CompoundButton getCheckbox();
        SeekBar getSeekbar();
        void onSeekbarProgressChanged();
    }

}
