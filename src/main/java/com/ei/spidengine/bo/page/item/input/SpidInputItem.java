package com.ei.spidengine.bo.page.item.input;

import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An input item: a value, whether it is selected, and the outputs attached to it.
 */
public class SpidInputItem implements Serializable, SpidGrammarChecker {
    /** Represent this input item. */
    private String value;
    /**
     * Is this input item the selected one or not.
     */
    private boolean selected;
    /** The list of possible actions if the input item is validated. */
    private ArrayList<SpidOutput> outputs;

    /**
     * @return the value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * @param value
     *            the value to set
     */
    @SuppressWarnings("unused")
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the selected
     */
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * @param selected
     *            the selected to set
     */
    @SuppressWarnings("unused")
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return the outputs
     */
    public ArrayList<SpidOutput> getOutputs() {
        return this.outputs;
    }

    /**
     * @param outputs
     *            the outputs to set
     */
    @SuppressWarnings("unused")
    public void setOutputs(ArrayList<SpidOutput> outputs) {
        this.outputs = outputs;
    }

    /* For debug purposes. */
    public String toString() {
        return getValue();
    }
    
    /* Layout validity checking methods. */
    /**
     * Check that the value is not null and not empty.
     */
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String position) {
        // A null value is an error and makes the check fail, while a blank value only adds a
        // warning and still passes.
        boolean result = true;
        if (getValue() == null) {
            errors.add(new SpidDebugError("Missing input value", this, position));
            result = false;
        } else if (getValue().trim().length() == 0) {
            warnings.add(new SpidDebugWarning("Empty input value", this, position));
        }
        return result;
    }

    /**
     * The value is concatenated directly, so a null value shows as "null" in the description.
     */
    public String getSpidDescription() {
        return "Item: inputItem; Value: " + getValue() + "; Selected " + this.selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpidInputItem that = (SpidInputItem) o;

        // Equality covers value, selected flag and outputs, so two items with the same value but a
        // different selection are not equal.
        if (selected != that.selected) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        // List equality compares outputs element by element in order, so the same outputs in
        // another order are not equal.
        return outputs != null ? outputs.equals(that.outputs) : that.outputs == null;

    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, with 0 for null fields, so equal items
        // always hash alike.
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (selected ? 1 : 0);
        result = 31 * result + (outputs != null ? outputs.hashCode() : 0);
        return result;
    }
}
