package com.ei.spidengine.bo.page.section;

import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section is a way to group related items, with an optional header item.
 */
public class SpidSection implements Serializable, SpidGrammarChecker {
    /** The items within the section. */
    private ArrayList<SpidItem> items;
    /**
     * The item able to hold or display data related to the section's title (not mandatory).
     */
    private SpidItem sectionHeaderItem;

    /* Accessors */
    /**
     * @return the items
     */
    public ArrayList<SpidItem> getItems() {
        return this.items;
    }

    /**
     * @param items
     *            the items to set
     */
    @SuppressWarnings("unused")
    public void setItems(ArrayList<SpidItem> items) {
        this.items = items;
    }
    
    /**
     * @return the sectionHeaderItem
     */
    public SpidItem getSectionHeaderItem() {
        return this.sectionHeaderItem;
    }

    /**
     * @param sectionHeaderItem the sectionHeaderItem to set
     */
    @SuppressWarnings("unused")
    public void setSectionHeaderItem(SpidItem sectionHeaderItem) {
        this.sectionHeaderItem = sectionHeaderItem;
    }

    public String getSpidDescription() {
        return "Item: section";
    }

    /* Layout validity checking methods. */
    /**
     * Check the header item and each of the section items.
     */
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String position) {
        // The result only goes from true to false, so every child is still checked and every error
        // collected even after a failure.
        boolean result = true;
        if (getSectionHeaderItem() != null) {
            // The position is extended with each child's path so reported problems point at the
            // exact nested element.
            result &= getSectionHeaderItem().checkSpidValidity(errors, warnings, position + "/sectionHeaderItem");
        }
        // A null or empty item list is accepted without error.
        if (getItems() != null && !getItems().isEmpty()) {
            for (int i = 0; i < getItems().size(); i++) {
                SpidItem spidItem = getItems().get(i);
                if (spidItem == null) {
                    // A null entry is reported at its own index and does not stop checking of the
                    // following items.
                    errors.add(new SpidDebugError("The item at index is empty or its JSON syntax is incorrect.", this, position + "/items[" + i + "]"));
                    result = false;
                } else {
                    result &= spidItem.checkSpidValidity(errors, warnings, position + "/items[" + i + "]");
                }
            }
        }

        return result;
    }
}
