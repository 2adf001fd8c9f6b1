/*
 * Adds a position to an inherited action and validates it. A missing or blank icon only yields a
 * warning. A missing link or an empty position is an error and makes the check return false.
 */
package com.ei.spidengine.bo.page.item;

import android.text.TextUtils;

import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

public class SpidItemAction extends SpidAction implements Serializable,
        SpidGrammarChecker {

    private String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors,
                                     ArrayList<SpidDebugWarning> warnings, String itemPosition) {
        boolean isValid = true;
        // Icon problems go only to warnings and leave isValid untouched.
        if (getIcon() == null) {
            warnings.add(new SpidDebugWarning("Missing action icon", this,
                    itemPosition));
        } else if (getIcon().trim().length() == 0) {
            warnings.add(new SpidDebugWarning("Empty action icon", this,
                    itemPosition));
        }
        if (getLink() == null) {
            errors.add(new SpidDebugError("Missing action link", this,
                    itemPosition));
            isValid = false;
        } else {
            // The link reports its problems under the action's own path, with no suffix added.
            isValid &= getLink().checkSpidValidity(errors, warnings,
                    itemPosition);
        }
        // Unlike the icon, the position is not trimmed, so a position made only of spaces passes.
        if (TextUtils.isEmpty(getPosition())) {
            errors.add(new SpidDebugError("Missing or invalid position", this,
                    itemPosition));
            isValid = false;
        }
        return isValid;
    }
}
