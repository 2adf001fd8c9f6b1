/*
 * Checks that the alphabetic section indexer adapter gives each row its view type, maps each
 * section to a first row, and builds a filled cell for a row. A minimal owner supplies the
 * activity and the same one-TextView cell for every view type, so a row's text can be read back
 * from the cell's first child. The adapter is built over three items: a title that starts with a
 * digit, then a lower-case name and an upper-case name.
 */
package com.ei.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.views.EIDisclosureTableCellView;
import com.ei.views.EITableCellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EIListAlphabeticSectionIndexerAdapterTest {

    /**
     * Cell used for every row. Its only child, a TextView at index 0, is what fillWithObject
     * writes and what the test reads back.
     */
    private static class TextCell extends EITableCellView {
        TextCell(Context context) {
            super(context);
            addView(new TextView(context));
        }

        @Override
        public void fillWithObject(Object object) {
            ((TextView) getChildAt(0)).setText(String.valueOf(object));
        }
    }

    /**
     * Owner that the adapter asks for its activity, cells and disclosure icon. Sticky sections are
     * turned off and no filter class is given.
     */
    private static class Owner implements EIListAdapterInterface {
        private final Activity activity;

        Owner(Activity activity) {
            this.activity = activity;
        }

        @Override public Activity getActivity() { return activity; }
        /**
         * A new cell on every call, whatever the view type, so no two rows share a cell.
         */
        @Override public EITableCellView getCellView(EIListViewType viewType) { return new TextCell(activity); }
        @Override public Drawable getDisclosureIcon() { return new ColorDrawable(Color.GRAY); }
        @Override public boolean useStickySections() { return false; }
        @Override public View getStickyHeaderView() { return null; }
        @Override public void setStickyHeaderView(View stickyHeaderView) { }
        @Override public void setStickyHeaderViewOffset(int offsetInPixels) { }
        @Override public Class<?> getFilterClass() { return null; }
    }

    @Test
    public void rowsGetTheirViewTypeSectionAndFilledCell() {
        // A fully set-up activity gives the owner and its cells a real context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<EIListItem> items = new ArrayList<>();
        items.add(new EIListItem(EIListViewType.VIEW_TYPE_2, "7 Seas", false));
        items.add(new EIListItem(EIListViewType.VIEW_TYPE_1, "alice", true));
        items.add(new EIListItem(EIListViewType.VIEW_TYPE_1, "Carl", false));
        EIListAlphabeticSectionIndexerAdapter adapter = new EIListAlphabeticSectionIndexerAdapter(items, new Owner(activity));

        // getItemViewType returns the ordinal of the item's EIListViewType, so the two types give
        // two different values.
        assertEquals(EIListViewType.VIEW_TYPE_2.ordinal(), adapter.getItemViewType(0));
        assertEquals(EIListViewType.VIEW_TYPE_1.ordinal(), adapter.getItemViewType(1));
        // "#" holds the digits, letters match in any case, and an empty "B" falls back to "A".
        assertEquals(0, adapter.getPositionForSection(0));
        // Worked through: section 1 starts at row 1 ("alice"), section 2 has no row and also
        // answers 1, and section 3 starts at row 2 ("Carl").
        assertEquals(1, adapter.getPositionForSection(1));
        assertEquals(1, adapter.getPositionForSection(2));
        assertEquals(2, adapter.getPositionForSection(3));

        // A clickable row gets the disclosure icon around its cell; the cell shows the row's object.
        View row = adapter.getView(1, null, null);
        // Row 1 was built with true, so getView returns the disclosure wrapper, and the cell is
        // taken out of it.
        EITableCellView cell = ((EIDisclosureTableCellView) row).getEiTableCellView();
        assertEquals("alice", cell.getCurrentObject());
        assertEquals("alice", ((TextView) cell.getChildAt(0)).getText().toString());
        // Row 2 was built with false, so getView returns the owner's TextCell itself, with no
        // wrapper.
        assertTrue(adapter.getView(2, null, null) instanceof TextCell);
    }
}
