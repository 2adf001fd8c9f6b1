/*
 * Keeps a filterable item when its represented object's text, lowercased, begins with the
 * lowercased constraint, so "ba" matches "Bar" but not "foo bar"; EIFilter handles sections and
 * the empty result.
 */
package com.ei.adapters.filters;

import android.annotation.SuppressLint;

import com.ei.adapters.EIListAdapter;
import com.ei.adapters.items.EIListItem;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class EIStartsWithFilter extends EIFilter {

    public EIStartsWithFilter(ArrayList<EIListItem> items, EIListAdapter adapter) {
        super(items, adapter);
    }

    @Override
    protected boolean shouldAddEIListItem(EIListItem item, CharSequence constraint) {
        return item.getRepresentedObject().toString().toLowerCase().startsWith(constraint.toString().toLowerCase());
    }
}
