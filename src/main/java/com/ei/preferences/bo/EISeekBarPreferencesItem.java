/*
 * Seek bar preference item holding min, max, current and step values; the first three start at
 * zero and step at 0 too, so the step must be set before getSeekbarSteppedProgress, which divides
 * by it.
 */
package com.ei.preferences.bo;

public class EISeekBarPreferencesItem extends EIPreferencesItem {

    private int maxSeekbarValue = 0;
    private int minSeekbarValue = 0;
    private int currentSeekbarValue = 0;
    private int stepSeekbarValue;

    public EISeekBarPreferencesItem(String title, String hint, String preferenceName) {
        super(title, hint, preferenceName);
    }

    public int getMaxSeekbarValue() {
        return maxSeekbarValue;
    }

    public void setMaxSeekbarValue(int maxSeekbarValue) {
        this.maxSeekbarValue = maxSeekbarValue;
    }

    public int getMinSeekbarValue() {
        return minSeekbarValue;
    }

    public void setMinSeekbarValue(int minSeekbarValue) {
        this.minSeekbarValue = minSeekbarValue;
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

    public int getSeekbarSteppedProgress() {
        // Offset from min rounded down to a whole multiple of step by integer division, e.g.
        // current 17, min 2, step 5 gives (15 / 5) * 5 = 15; a negative offset truncates toward
        // zero.
        return (getCurrentSeekbarValue() - getMinSeekbarValue()) / getStepSeekbarValue() * getStepSeekbarValue();
    }
}
