/*
 * Form field wrapping a SeekBar that maps progress onto an integer range from min to max in whole
 * steps. The bar's max is set to max minus min, and each progress change recomputes the current
 * value, shows it in a separate TextView and may notify the form item listeners. Saving stores raw
 * progress; restoring sets the progress again, which runs the same change handler.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.views.EIStateErrorInterface;

@SuppressWarnings("unused")
public class EISeekBarFormItem extends EIGenericFormItem implements EIWidgetInterface<SeekBar>, EIFormItemEditableInterface{

    private final SeekBar seekBar;
    private final TextView valueTV;
    private int minSeekbarValue;
    private int maxSeekbarValue;
    private int stepSeekbarValue;
    private int currentSeekbarValue;
    /**
     * When true, progress changes not made by the user still update the value and label but skip
     * the form item listeners.
     */
    boolean ignoreNoneUserUpdate = false;

    public EISeekBarFormItem(SeekBar seekBar, TextView title,  TextView value, View layout, int max, int min, int step) {
        super(layout, title);
        this.seekBar = seekBar;
        // Runs before the change listener is attached, so nothing done here reaches the listeners.
        resetMinMaxStep(min, max, step);
        valueTV = value;
        valueTV.setText(String.valueOf(getMinSeekbarValue()));

        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets the unstepped value first because getSeekbarSteppedProgress reads it back:
                // with min 10, step 5 and progress 13, this stores 23, then the next line stores
                // 10 + 10 = 20.
                setCurrentSeekbarValue(getMinSeekbarValue() + progress);

                setCurrentSeekbarValue(getSeekbarSteppedProgress() + getMinSeekbarValue());

                valueTV.setText(getCurrentSeekbarValue() + "");

                // Moves made by the user always notify; other changes notify only while
                // ignoreNoneUserUpdate is false.
                if (fromUser || !ignoreNoneUserUpdate){
                    for(EIFormItemListener eiFormItemListener : EISeekBarFormItem.this.getListeners()){
                        eiFormItemListener.onItemValueChanged(getCurrentSeekbarValue());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void setIgnoreNoneUserUpdate(boolean ignoreNoneUserUpdate) {
        this.ignoreNoneUserUpdate = ignoreNoneUserUpdate;
    }

    /**
     * Step is stored first so it is in place before any value uses it; a current value outside the
     * new range falls back to min.
     */
    public void resetMinMaxStep(int min, int max, int step){
        setStepSeekbarValue(step);
        setMinSeekbarValue(min);
        setMaxSeekbarValue(max);
        if (this.getCurrentSeekbarValue() < min || this.getCurrentSeekbarValue() > max){
            setCurrentSeekbarValue(min);
        }
        seekBar.setMax(max - min);
    }

    @Override
    public SeekBar getWidget() {
        return seekBar;
    }

    @Override
    public Object getObject() {
        // Requirements receive the SeekBar itself rather than the numeric value.
        return this.seekBar;
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Rounds the offset from min down to a multiple of step through integer division, so step must
     * not be zero. With current 23, min 10 and step 5, it gives (13/5)*5 = 10.
     */
    public int getSeekbarSteppedProgress() {
        int current = getCurrentSeekbarValue();
        int min = getMinSeekbarValue();
        int step = getStepSeekbarValue();
        return ((current - min)/step)*step;
    }

    public int getCurrentSeekbarValue() {
        return currentSeekbarValue;
    }

    public void setCurrentSeekbarValue(int currentSeekbarValue) {
        this.currentSeekbarValue = currentSeekbarValue;
    }

    public int getStepSeekbarValue() {
        return stepSeekbarValue;
    }

    public void setStepSeekbarValue(int stepSeekbarValue) {
        this.stepSeekbarValue = stepSeekbarValue;
    }

    public int getMinSeekbarValue() {
        return minSeekbarValue;
    }

    public void setMinSeekbarValue(int minSeekbarValue) {
        this.minSeekbarValue = minSeekbarValue;
    }

    public int getMaxSeekbarValue() {
        return maxSeekbarValue;
    }

    public void setMaxSeekbarValue(int maxSeekbarValue) {
        this.maxSeekbarValue = maxSeekbarValue;
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameItem) {
        setProgress((Integer)sameItem.getRawRestoreValue());
    }

    @Override
    public void saveValue() {
        // Stores raw progress, not the stepped value; on restore the change handler recomputes the
        // stepped value from it.
        setRawRestoreValue(getWidget().getProgress());
    }

    @Override
    public boolean isEmpty() {
        // A seek bar always holds some position, so this field never counts as empty.
        return false;
    }

    @Override
    public boolean isInError() {
        return (getWidget() instanceof EIStateErrorInterface)
                ? ((EIStateErrorInterface) getWidget()).isInError()
                : super.isInError();
    }

    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);
        if (getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
    }

    @Override
    public Object getValue() {
        return currentSeekbarValue;
    }
}
