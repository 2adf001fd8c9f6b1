package com.ei.spidengine.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.spidengine.R;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;

public class SpidGonePositionTableListView extends SpidTableListView
{
	public SpidGonePositionTableListView(Context context, SpidListFragmentTemplate fragment, int templateLayoutId)
	{
		super(context, fragment, templateLayoutId);
	}

	/**
	 * Runs after the fill, so the text views left empty by it are removed from layout instead of
	 * keeping their space.
	 */
	@Override
	protected void onSpidItemFilled(SpidItem spidItem)
	{
		for (TextView textView : getTextViewsMap().values())
		{
			if (textView.getText().length() == 0)
			{
				// Views with text are not set back to VISIBLE here: the fill already did so when it
				// set their text.
				textView.setVisibility(GONE);
			}
		}

		for (ImageView imageView : getImageViewsMap().values())
		{
			// An image view is shown only when the fill stored an image URL in its tag, which the
			// cleaning phase reset to null.
			imageView.setVisibility(imageView.getTag(R.id.spid_technical_image_url) != null ? VISIBLE : GONE);
		}
	}
}
