package com.ei.controls.fragments.templates.listener;

import android.widget.CompoundButton;

/**
 * Receives the check changes of the checkboxes (R.id.main_CB) of list cells, once the adapter has
 * stored the new state in the item.
 */
public interface EICheckboxListener extends CompoundButton.OnCheckedChangeListener {
}
