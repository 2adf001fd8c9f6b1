/*
 * Keeps a filterable item when its represented object's text, lowercased, contains the lowercased
 * constraint anywhere, so "Bar" matches "foo bar baz"; EIFilter handles sections and the empty
 * result.
 */
package com.ei.adapters.filters;

import android.annotation.SuppressLint;

import com.ei.adapters.EIListAdapter;
import com.ei.adapters.items.EIListItem;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class EIContainsFilter extends EIFilter {

    public EIContainsFilter(ArrayList<EIListItem> items, EIListAdapter adapter) {
        super(items, adapter);
    }

    @Override
    protected boolean shouldAddEIListItem(EIListItem item, CharSequence constraint) {
        return item.getRepresentedObject().toString().toLowerCase().contains(constraint.toString().toLowerCase());
    }
}
