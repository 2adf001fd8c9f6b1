/*
 * Wraps an EITableCellView in an inflated layout that places a disclosure image beside the cell.
 * The cell goes into the holder_cell frame, and the image can be hidden while still taking up its
 * space. When the cell has exactly one child, that child's background moves onto this wrapper.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ei.R;

public class EIDisclosureTableCellView extends RelativeLayout
{
    /**
     * The wrapped cell, returned unchanged by getEiTableCellView.
     */
    private final EITableCellView eiTableCellView;

    public EIDisclosureTableCellView(final Context context,
            final EITableCellView eiTableCellView, final Drawable disclosureDrawable)
    {
        // The disclosure icon is shown by default.
        this(context, eiTableCellView, disclosureDrawable, false);
    }

    public EIDisclosureTableCellView(final Context context,
            final EITableCellView eiTableCellView, final Drawable disclosureDrawable, final boolean hideDisclosureIcon)
    {
        super(context);
        this.eiTableCellView = eiTableCellView;

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The layout is inflated with this view as its root, so the findViewById calls below
        // search inside it.
        layoutInflater.inflate(R.layout.lisa_listitem_disclosure, this);
        final ImageView disclosure = (ImageView) findViewById(R.id.disclosure);
        final FrameLayout cell = (FrameLayout) findViewById(R.id.holder_cell);

        // addView throws if the cell already has a parent, so each cell can be wrapped only once.
        cell.addView(eiTableCellView);

        disclosure.setImageDrawable(disclosureDrawable);

        if (hideDisclosureIcon)
        {
            // INVISIBLE keeps the icon's space in the layout, so hidden and shown rows line up.
            disclosure.setVisibility(INVISIBLE);
        } else
        {
            disclosure.setVisibility(VISIBLE);
        }

        // With zero children or more than one, every background stays where it is.
        if(eiTableCellView.getChildCount() == 1)
        {
            // move the single child's background onto this wrapper
            setBackgroundDrawable(eiTableCellView.getChildAt(0).getBackground());
            // The child's background is cleared so it is not drawn under the wrapper's copy.
            eiTableCellView.getChildAt(0).setBackgroundDrawable(null);
        }
        requestLayout();
    }

    public EITableCellView getEiTableCellView()
    {
        return eiTableCellView;
    }
}
