/*
 * Holds one typed input requirement as a type paired with a string value, and checks it during
 * layout validation. checkSpidValidity tests the type and the value separately, so a requirement
 * missing both adds two errors in one pass.
 */
package com.ei.spidengine.bo.page.item.input;

import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

public class SpidInputRequirement implements Serializable, SpidGrammarChecker {
    public enum SpidInputRequirementType {
        MAX_LENGTH
    }
    
    /**
     * The value stays a string whatever the type, so a MAX_LENGTH limit is held as text and not as
     * a number.
     */
    private SpidInputRequirementType type;
    private String value;
    
    public String getValue() {
        return this.value;
    }

    @SuppressWarnings("unused")
    public void setValue(String value) {
        this.value = value;
    }
    
    public SpidInputRequirementType getType() {
        return this.type;
    }

    @SuppressWarnings("unused")
    public void setType(SpidInputRequirementType type) {
        this.type = type;
    }

    /* For debug purposes. */
    public String toString() {
        return this.getValue();
    }
    
    /* Layout validity checking methods. */
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String position) {
        boolean result = true;
        if (getType() == null) {
            errors.add(new SpidDebugError("Missing or invalid requirement type", this, position));
            result = false;
        }
        // Unlike an input item, where a blank value is only a warning, a null or whitespace-only
        // requirement value is an error and makes the result false.
        if (getValue() == null) {
            errors.add(new SpidDebugError("Missing requirement value", this, position));
            result = false;
        } else if (getValue().trim().length() == 0) {
            errors.add(new SpidDebugError("Empty requirement value", this, position));
            result = false;
        }
        return result;
    }

    /**
     * Returns the raw value through toString, so the description is null when the value is
     * missing.
     */
    public String getSpidDescription() {
        return this.toString();
    }
}
