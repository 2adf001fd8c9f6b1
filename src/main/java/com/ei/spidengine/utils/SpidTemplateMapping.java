/*
 * Binds a SpidItem's outputs and actions onto Android views. fillView works on an inflated item
 * view and looks children up through resource ids resolved from each output's position name.
 * fillCellView instead uses the position-keyed TextView and ImageView maps of a SpidTableListView.
 * Both route each output by type to the label, image or amount mappers, whose overloads narrow
 * from a parent view and position name, to a resource id, to a single child view. Actions become
 * visible TextViews whose clicks pass the action's link to SpidUtils.handleLinkClick.
 */
package com.ei.spidengine.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.containers.Amount;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.common.SpidAmountTextOutput;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.item.SpidItemAction;
import com.ei.spidengine.views.SpidTableListView;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SpidTemplateMapping {
    /**
     * Prefix marking an image value as a bundled drawable rather than a URL; the text after the
     * prefix is the drawable's resource name.
     */
    public static final String LOCAL_IMAGE = "local://";

    public static void fillView(EIFragment spidFragment, View view, SpidItem spidItem) {
        // Display the view divider
        if (view != null) {
            View divider = view.findViewById(R.id.spid_technical_divider);
            if (divider != null) {
                // INVISIBLE rather than GONE keeps the divider's space, so rows keep the same
                // height whether or not the divider is drawn.
                divider.setVisibility(spidItem.isDrawDivider() ? View.VISIBLE : View.INVISIBLE);
            }
        }

        // A null view skips the divider and the actions, but still reaches this call, which then
        // only logs a warning.
        fillView(view, spidItem.getOutputs());
        // Actions are mapped even when there are no outputs; a null view maps none.
        if (view != null) {
            mapActions(spidFragment, view, spidItem);
        }
    }

    /**
     * Outputs whose type is none of LABEL, IMAGE or AMOUNT are skipped. A null list or a null view
     * only logs a warning.
     */
    public static void fillView(View view, ArrayList<SpidOutput> spidOutputs) {
        if (spidOutputs != null && view != null) {
            for (SpidOutput spidOutput : spidOutputs) {
                switch (spidOutput.getType()) {
                    case LABEL:
                        SpidTemplateMapping.mapLabelToView(view, spidOutput.getValue(), spidOutput.getPosition());
                        break;
                    case IMAGE:
                        SpidTemplateMapping.mapImageToView(view, spidOutput.getValue(), spidOutput.getPosition());
                        break;
                    case AMOUNT:
                        SpidTemplateMapping.mapAmountToView(view, spidOutput.getValue(), spidOutput.getPosition());
                        break;
                }
            }
        }
        else {
            Log.w("Nothing to map");
        }
    }

    public static void fillCellView(EIFragment spidFragment, SpidTableListView cellView, SpidItem item) {
        // Unlike fillView, a null outputs list here also skips the divider and the actions, not
        // just the outputs.
        if (item.getOutputs() != null && cellView != null) {
            // Display the view divider
            View divider = cellView.getDivider();
            if (divider != null) {
                divider.setVisibility(item.isDrawDivider() ? View.VISIBLE : View.INVISIBLE);
            }

            for (SpidOutput spidOutput : item.getOutputs()) {
                switch (spidOutput.getType()) {
                    case LABEL:
                        // The maps are keyed by the position string. A missing key yields null,
                        // which the single-view overloads ignore without logging.
                        SpidTemplateMapping.mapLabelToView(cellView.getTextViewsMap().get(spidOutput.getPosition()), spidOutput.getValue());
                        break;
                    case IMAGE:
                        SpidTemplateMapping.mapImageToView(cellView.getImageViewsMap().get(spidOutput.getPosition()), spidOutput.getValue());
                        break;
                    case AMOUNT:
                        SpidTemplateMapping.mapAmountToView(cellView.getTextViewsMap().get(spidOutput.getPosition()), spidOutput.getValue());
                        break;
                }
            }
            mapActions(spidFragment, cellView, item);
        }
        else {
            Log.w("Nothing to map");
        }
    }

    /**
     * The actions group is looked up on both kinds of view. It is collapsed with GONE when the
     * item has no actions, so it then takes no space.
     */
    private static void mapActions(EIFragment spidFragment, View view, SpidItem spidItem) {
        View actionsLayout = view.findViewById(R.id.spid_technical_item_actions_viewgroup);
        boolean withActions = spidItem.getActions() != null && !spidItem.getActions().isEmpty();
        if (actionsLayout != null) {
            actionsLayout.setVisibility(withActions ? View.VISIBLE : View.GONE);
        }

        if (withActions) {
            // Cell views resolve action positions through their text view map; other views resolve
            // them as resource id names.
            if (view instanceof SpidTableListView) {
                mapCellActions(spidFragment, (SpidTableListView) view, spidItem.getActions());
            } else {
                mapViewActions(spidFragment, view, spidItem.getActions());
            }
        }
    }

    private static void mapCellActions(final EIFragment spidFragment, final SpidTableListView cellView, ArrayList<SpidItemAction> actions) {
        for (SpidItemAction action : actions) {
            // An action whose position matches no TextView is skipped. A blank title still leaves
            // the view visible and clickable, but with its old text.
            final TextView actionTextView = cellView.getTextViewsMap().get(action.getPosition());
            if (actionTextView != null) {
                actionTextView.setVisibility(View.VISIBLE);
                SpidTemplateMapping.mapLabelToView(actionTextView, action.getTitle());
                actionTextView.setOnClickListener(getActionListener(spidFragment, action));
            }
        }
    }

    private static void mapViewActions(final EIFragment spidFragment, final View itemView, ArrayList<SpidItemAction> actions) {
        for (SpidItemAction action : actions) {
            // The position is a resource id name resolved at runtime against the item view's
            // context.
            final TextView actionTextView = itemView.findViewById(ResourcesUtils.getId(itemView.getContext(), action.getPosition()));
            if (actionTextView != null) {
                actionTextView.setVisibility(View.VISIBLE);
                SpidTemplateMapping.mapLabelToView(actionTextView, action.getTitle());
                actionTextView.setOnClickListener(getActionListener(spidFragment, action));
            }
        }
    }

    /**
     * A new listener is built for each action and holds that action, so each TextView follows only
     * its own link.
     */
    private static View.OnClickListener getActionListener(final EIFragment spidFragment, final SpidItemAction action) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action links use no parameters.
                SpidUtils.handleLinkClick(action.getLink(), null, spidFragment, v);
            }
        };
    }

    public static void mapImageToView(View view, String imageUrlOrPath, String position) {
        // The view must be non-null here, because its context is read before any check.
        mapImageToView(view, imageUrlOrPath, ResourcesUtils.getId(view.getContext(), position));
    }

    public static void mapImageToView(View view, String imageUrlOrPath, int position) {
        // A child at that id that is not an ImageView makes this cast throw ClassCastException.
        ImageView imageView = (ImageView) view.findViewById(position);
        if (imageView != null) {
            SpidTemplateMapping.mapImageToView(imageView, imageUrlOrPath);
        }
        else {
            Log.w("Found no item at position "+position+" to set "+imageUrlOrPath);
        }
    }

    public static void mapImageToView(ImageView view, String imageUrlOrPath) {
        // A null URL or path leaves the view untouched, including its visibility.
        if (view != null && imageUrlOrPath != null) {
            view.setVisibility(View.VISIBLE);
            view.setTag(R.id.spid_technical_image_url, imageUrlOrPath);

            if (imageUrlOrPath.startsWith(LOCAL_IMAGE)) {
                int resId = ResourcesUtils.getDrawableId(view.getContext(), imageUrlOrPath.substring(LOCAL_IMAGE.length()));
                if (resId > 0) {
                    Picasso.with(view.getContext()).load(resId).into(view);
                }
                else {
                    Log.w("Did not found image "+imageUrlOrPath+" in local memory");
                }
            }
            else {
                // A measured size of 0 means layout has not run yet. Resizing is then skipped
                // rather than asking Picasso for a zero-sized image.
                Integer width = view.getMeasuredWidth() > 0 ? view.getMeasuredWidth() : null;
                Integer height = view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : null;

                // Resize only when the view has already been measured.
                if (width != null && height != null) {
                    Picasso.with(view.getContext()).load(imageUrlOrPath).resize(width, height).into(view);
                }
                else {
                    Picasso.with(view.getContext()).load(imageUrlOrPath).into(view);
                }
            }
        }
    }

    public static void mapLabelToView(View view, String label, String position) {
        mapLabelToView(view, label, ResourcesUtils.getId(view.getContext(), position));
    }

    public static void mapLabelToView(View view, String label, int position) {
        TextView textView = (TextView) view.findViewById(position);
        if (textView != null) {
            SpidTemplateMapping.mapLabelToView(textView, label);
        }
        else {
            Log.w("Found no item at position "+position+" to set "+label);
        }
    }

    public static void mapLabelToView(TextView textView, String label) {
        // A null or empty label leaves both the text and the visibility as they were, so a view
        // hidden in the layout stays hidden.
        if (textView != null && !TextUtils.isEmpty(label)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(label);

            // Amount-aware text views are also notified when plain text is set on them, including
            // the raw fallback from mapAmountToView.
            if (textView instanceof SpidAmountTextOutput) {
                ((SpidAmountTextOutput) textView).onTextSet(label);
            }
        }
    }

    public static void mapAmountToView(View view, String amount, String position) {
        mapAmountToView(view, amount, ResourcesUtils.getId(view.getContext(), position));
    }

    public static void mapAmountToView(View view, String amount, int position) {
        TextView textView = (TextView) view.findViewById(position);
        if (textView != null) {
            SpidTemplateMapping.mapAmountToView(textView, amount);
        }
        else {
            Log.w("Found no item at position "+position+" to set "+amount);
        }
    }

    /**
     * As with labels, an empty amount leaves the view untouched. Otherwise the view is made
     * visible before either branch, so even the fallback paths show it.
     */
    public static void mapAmountToView(TextView textView, String amount) {
        if (textView != null && !TextUtils.isEmpty(amount)) {
            textView.setVisibility(View.VISIBLE);


            if (textView instanceof SpidAmountTextOutput) {
                Amount amountObject = Amount.parse(amount);
                // Amount.parse returns null for text it cannot read. The string is then shown as a
                // plain label instead of being dropped.
                if (amountObject != null) {
                    ((SpidAmountTextOutput) textView).setAmount(amountObject);
                }
                else {
                    Log.w("Unable to format amount "+amount+". Amount used as raw text.");
                    mapLabelToView(textView, amount);
                }
            }
            else {
                // A plain TextView at an amount position still receives the value, as raw text.
                Log.w("Item does not conform to SpidAmountTextOutput. Amount used as raw text.");
                mapLabelToView(textView, amount);
            }
        }
    }
}
