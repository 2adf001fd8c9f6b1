package com.ei.spidengine.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.spidengine.R;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.views.EITableCellView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * A {@link EITableCellView} implementation to generically fill a {@link SpidItem} into the template layout.
 * This view is generic, each view of the layout use for the fill should have an unique id association it with the item value.
 */
public class SpidTableListView extends EITableCellView
{
	/**
	 * The template fragment for this layout.
	 */
	private SpidListFragmentTemplate fragment;

	/**
	 * A mapping of the {@link TextView} contains into the template layout with their id.
	 */
	private HashMap<String, TextView> textViewsMap = new HashMap<String, TextView>();
	/**
	 * A mapping of the {@link ImageView} contains into the template layout with their id.
	 */
	private HashMap<String, ImageView> imageViewsMap = new HashMap<String, ImageView>();
	/**
	 * The {@link View} divider that can be inserted in the template to separate rows.<br>
	 * To insert a divider in a template, add a view {@link android.view.View} with the id {@code spid_technical_divider}.
	 */
	private View divider = null;


	/**
	 * Create a new instance of the template view architecture.
	 * @param context the application {@link Context}
	 * @param fragment the template fragment
	 * @param layoutId layout ID to use for this view.
	 */
	public SpidTableListView(Context context, SpidListFragmentTemplate fragment, int layoutId)
	{
		super(context, layoutId);
		// The maps are created again here, so entries always come only from this layout.
		textViewsMap = new HashMap<String, TextView>();
		imageViewsMap = new HashMap<String, ImageView>();
		// findViewById returns null when the template has no divider view, which getDivider passes
		// on.
		divider = findViewById(R.id.spid_technical_divider);
		this.fragment = fragment;

		findOutputViews(this);
	}

	/**
	 * Get the mapping of the different {@link TextView} contained in the template.<br>
	 * The ids of the {@link TextView} are associated to the value that will be set as text.
	 * @return the mapping {@link TextView} in the layout
	 */
	public HashMap<String, TextView> getTextViewsMap()
	{
		return textViewsMap;
	}
	/**
	 * Get the mapping of the different {@link ImageView} contained in the template.<br>
	 * The ids of the {@link ImageView} are associated to the value that will be set as image.
	 * @return the mapping {@link ImageView} in the layout
	 */
	public HashMap<String, ImageView> getImageViewsMap()
	{
		return imageViewsMap;
	}
	/**
	 * Get the divider that can be put between item, to use it insert a divider view with id {@code spid_technical_divider}.
	 * @return the divider, null by default
	 */
	public View getDivider()
	{
		return divider;
	}

	/**
	 * Recursive function which iterates through the views to find textviews and imageviews.
	 *
	 * @param view the top of the hierarchy
	 */
	private void findOutputViews(View view)
	{
		if (view instanceof TextView)
		{
			// The key is the view id resource name, which the template mapping matches to item
			// values; views sharing an id name overwrite each other, and a view without an id
			// makes getResourceEntryName throw.
			textViewsMap.put(getResources().getResourceEntryName(view.getId()), (TextView)view);
		}
		else if (view instanceof ImageView)
		{
			imageViewsMap.put(getResources().getResourceEntryName(view.getId()), (ImageView)view);
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				findOutputViews(((ViewGroup)view).getChildAt(i));
			}
		}
	}

	/**
	 * Objects other than SpidItem are ignored and the cell keeps its previous content.
	 */
	@Override
	public void fillWithObject(Object object)
	{
		Iterator<Entry<String, TextView>> textViewIterator;
		Iterator<Entry<String, ImageView>> imageViewIterator;
		Entry<String, TextView> textViewEntry;
		Entry<String, ImageView> imageViewEntry;

		if (object instanceof SpidItem)
		{
			/* cleaning phase */
			textViewIterator = textViewsMap.entrySet().iterator();
			while (textViewIterator.hasNext())
			{
				textViewEntry = textViewIterator.next();
				// Cleaning runs before each fill because cells are reused; without it values of
				// the previous item would show when the new item has none.
				textViewEntry.getValue().setText(null);
				if (textViewEntry.getValue().hasOnClickListeners())
				{
					// Text views that had a click listener are hidden until the fill shows them
					// again for the new item.
					textViewEntry.getValue().setOnClickListener(null);
					textViewEntry.getValue().setVisibility(View.INVISIBLE);
				}
			}
			imageViewIterator = imageViewsMap.entrySet().iterator();
			while (imageViewIterator.hasNext())
			{
				imageViewEntry = imageViewIterator.next();
				imageViewEntry.getValue().setTag(R.id.spid_technical_image_url, null);
				// A transparent drawable is loaded through Picasso so a pending load for the
				// previous item does not show its image in this cell.
				Picasso.with(getContext()).load(R.drawable.transparent).into(imageViewEntry.getValue());
			}

			SpidItem item = (SpidItem) object;
			// A subclass that returns true skips the generic mapping, but onSpidItemFilled still
			// runs.
			if (!onFillSpidItem(item))
			{
				/* generic fill */
				SpidTemplateMapping.fillCellView(fragment, this, item);
			}
			onSpidItemFilled(item);
		}
	}

	/**
	 * Can be redefined to use a custom fill technic.
	 * @param spidItem object to fill
	 * @return true if the view is filled, false otherwise (the generic fill is then used)
	 */
	protected boolean onFillSpidItem(SpidItem spidItem)
	{
		return false;
	}

	/**
	 * Used to make some post-fill to the view (like get null value to be hidden if unbindable).
	 */
	protected void onSpidItemFilled(SpidItem spidItem)
	{

	}
}
