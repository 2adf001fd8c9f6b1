package com.ei.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ei.adapters.items.EIListViewType;
import com.ei.views.EITableCellView;

/**
 * What an {@link EIListAdapter} asks of the screen that owns it: the cells, the disclosure icon
 * and the sticky section header.
 */
public interface EIListAdapterInterface {

    /**
     * @return the activity that runs the list updates on its UI thread, or null when detached
     */
    Activity getActivity();

    /**
     * @return a new cell for rows of the given type
     */
    EITableCellView getCellView(EIListViewType viewType);

    /**
     * @return the icon added to clickable rows whose cell has no disclosure drawable, or null
     */
    Drawable getDisclosureIcon();

    boolean useStickySections();

    View getStickyHeaderView();

    void setStickyHeaderView(View stickyHeaderView);

    /**
     * @param offsetInPixels how far the next section row pushes the sticky header up
     */
    void setStickyHeaderViewOffset(int offsetInPixels);

    Class<?> getFilterClass();
}
