/*
 * Maps list items to alphabetical sections for fast scrolling, using the first character of each
 * item's toString text. Sections are '#' for items starting with a digit, then A to Z matched
 * without regard to case. The section list, the section-to-position lookup and the static
 * getIndexLetter all share the SECTIONS string, so the section index the widget passes is a
 * position in that string.
 */
package com.ei.adapters;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import com.ei.adapters.items.EIListItem;

import java.util.ArrayList;

/**
 * Extension of the array adapter with indexing with firstItem letter of object string
 */
public class EIListAlphabeticSectionIndexerAdapter extends EIListAdapter implements SectionIndexer {

    /**
     * Index 0 ('#') is for a leading digit and indexes 1 to 26 are the letters.
     */
    static private final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public EIListAlphabeticSectionIndexerAdapter(ArrayList<? extends EIListItem> listItems, EIListAdapterInterface listAdapterInterface) {
        super(listItems, listAdapterInterface);
    }

    /**
     * For section 3 ('C') with no C items but some B items, the scan falls back to index 2 and
     * returns the first B position.
     */
    @Override
    public int getPositionForSection(int section) {

        // Section 0 stands for items starting with a digit; walk back to earlier sections if empty
        for (int index = section; index >= 0; index--) {

            for (int pos = 0; pos < getCount(); pos++) {

                Object item = getItem(pos);
                if (item == null) continue;

                String objectName = getItem(pos).toString();

                if (TextUtils.isEmpty(objectName)) continue;

                if (index == 0) {
                    // If number
                    for (int i = 0; i <= 9; i++) {
                        if (objectName.charAt(0) == String.valueOf(i).charAt(0))
                            return pos;
                    }

                } else {
                    // compare lower case letters
                    if (Character.toLowerCase(objectName.charAt(0)) ==
                            Character.toLowerCase(SECTIONS.charAt(index)))
                        return pos;
                }
            }
        }
        // No match in the requested or any earlier section gives position 0.
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Every position reports section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[SECTIONS.length()];

        for (int i = 0; i < SECTIONS.length(); i++) {
            sections[i] = String.valueOf(SECTIONS.charAt(i));
        }
        return sections;
    }

    public static Character getIndexLetter(String objectName) {

        for (int i = 0; i < SECTIONS.length(); i++) {

            if (i == 0) {
                // If number
                for (int y = 0; y <= 9; y++) {
                    if (objectName.charAt(0) == String.valueOf(y).charAt(0))
                        return SECTIONS.charAt(0);
                }
            } else {
                if (Character.toLowerCase(objectName.charAt(0)) ==
                        Character.toLowerCase(SECTIONS.charAt(i))) {
                    return SECTIONS.charAt(i);
                }
            }
        }

        // A first character that is neither a digit nor A to Z, such as '-', maps to '#'.
        return SECTIONS.charAt(0);
    }

}
