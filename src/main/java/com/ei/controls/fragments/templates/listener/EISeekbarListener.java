package com.ei.controls.fragments.templates.listener;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Receives the seek bar events of list cells, with the progress already rounded to the item's
 * step, and may name a text view that shows the value.
 */
public interface EISeekbarListener extends SeekBar.OnSeekBarChangeListener {

    /**
     * @param progress the value, the item's minimum included
     * @return the text shown in {@link #textViewForSeekbar(SeekBar)}
     */
    String textForSeekbarProgress(SeekBar seekBar, int progress);

    /**
     * @return the text view to refresh when this seek bar moves, or null for none
     */
    TextView textViewForSeekbar(SeekBar seekBar);
}
