/*
 * Static helpers shared by the Spid fragment templates. addCommonViewParts inserts a SpidView's
 * header and footer items. instantiateSpidViewFragment builds the template fragment for a SpidView
 * from its type. onCreateOptionsMenu turns LINK actions into menu items. processSpidView sets each
 * item's divider flag before the items are drawn. The class keeps no state, and each method works
 * only from its arguments.
 */
package com.ei.spidengine.controls.templates.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ei.EIApplication;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;

public class SpidFragmentCommon {

    /**
     * Each part is added only when present: the header goes into spid_technical_header and the
     * footer into spid_technical_footer.
     */
    public static void addCommonViewParts(EIFragment fragment, View rootView, SpidView spidView) {
        if (spidView.getHeaderItem() != null) {
            SpidDetailFragmentTemplate.addEIDetailElement(fragment, rootView, spidView.getHeaderItem(), R.id.spid_technical_header);
        }
        if (spidView.getFooterItem() != null) {
            SpidDetailFragmentTemplate.addEIDetailElement(fragment, rootView, spidView.getFooterItem(), R.id.spid_technical_footer);
        }
    }

    public static Fragment instantiateSpidViewFragment(SpidView spidView) {
        Fragment fragment;
        Bundle arguments = new Bundle();
        // Templates read the SpidView back from SPID_VIEW_EXTRA, as getSpidView does in the web
        // view template.
        arguments.putSerializable(SpidActivity.SPID_VIEW_EXTRA, spidView);

        // For each type, the application picks the template class from the view and the arguments,
        // and Fragment.instantiate creates it with those arguments.
        switch (spidView.getType()) {
            case DETAIL:
                Class<? extends Fragment> fragmentClass = SpidApplication.getSpidApplication().getSpidDetailFragmentTemplateClass(spidView, arguments);
                fragment = Fragment.instantiate(SpidApplication.getResourcesContext(), fragmentClass.getName(), arguments);
                break;
            case LIST:
                fragmentClass = SpidApplication.getSpidApplication().getSpidListFragmentTemplateClass(spidView, arguments);
                fragment = Fragment.instantiate(SpidApplication.getResourcesContext(), fragmentClass.getName(), arguments);
                break;
            case FORM:
                fragmentClass = SpidApplication.getSpidApplication().getSpidFormFragmentTemplateClass(spidView, arguments);
                fragment = Fragment.instantiate(SpidApplication.getResourcesContext(), fragmentClass.getName(), arguments);
                break;
            case WEB_VIEW:
                fragmentClass = SpidApplication.getSpidApplication().getSpidWebViewFragmentTemplateClass(spidView, arguments);
                fragment = Fragment.instantiate(SpidApplication.getResourcesContext(), fragmentClass.getName(), arguments);
                break;
            default:
                // Any other type gives null, so callers must handle a missing fragment.
                fragment = null;
        }
        return fragment;
    }

    public static void onCreateOptionsMenu(Menu menu, final EIFragment fragment, SpidView spidView) {
        // A null view logs a warning and a view with no actions logs at debug level; in both cases
        // the menu is left unchanged.
        if(spidView == null) {
            Log.w("No spidView found when creating option menu. " + fragment);
        } else if (spidView.getActions() != null && !spidView.getActions().isEmpty()) {
            for (final SpidAction spidAction : spidView.getActions()) {
                // Only LINK actions become menu items; the others are skipped.
                if (spidAction.getType() == SpidAction.SpidActionType.LINK) {
                    MenuItem item = menu.add(spidAction.getTitle());
                    if (spidAction.getIcon() != null) {
                        if (spidAction.getIcon().startsWith("local://")) {
                            item.setIcon(ResourcesUtils.getDrawableId(EIApplication.getResourcesContext(), spidAction.getIcon().substring("local://".length())));
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        } else {
                            Log.w("Ignoring icon for item " + spidAction.getTitle() + ". Not a local image. " + spidAction.getIcon());
                        }
                    }
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The click passes the fragment's current view when it happens;
                            // returning true marks the click as handled.
                            SpidUtils.handleLinkClick(spidAction.getLink(), null, fragment, fragment.getView());
                            return true;
                        }
                    });
                }
            }
        } else {
            Log.d("No menu found for spidView. " + fragment);
        }
    }

    /**
     * Every item starts with a divider. Only the last item of a section can lose it, and only when
     * the template's drawDividerForLastItemInSection() returns false. Sections with null items are
     * skipped and keep their flags.
     */
    public static void processSpidView(SpidFragmentCommonInterface spidTemplate, SpidView spidView) {
        if (spidView != null && spidView.getSections() != null && !spidView.getSections().isEmpty()) {
            final int sectionsCount = spidView.getSections().size();
            for (int sectionNumber = 0; sectionNumber < sectionsCount; sectionNumber++) {
                final SpidSection spidSection = spidView.getSections().get(sectionNumber);
                if (spidSection.getItems() != null && spidSection.getItems() != null) {
                    final int itemsCount = spidSection.getItems().size();
                    for (int spidItemNumber = 0; spidItemNumber < itemsCount; spidItemNumber++) {
                        final SpidItem spidItem = spidSection.getItems().get(spidItemNumber);
                        boolean drawDivider = true;

                        // If the divider is at the last position of the section, we draw it only
                        // if the template specify it and it is not the last section
                        if (spidItemNumber == itemsCount - 1 && !spidTemplate.drawDividerForLastItemInSection()) {
                            if (sectionNumber < sectionsCount - 1 ) {
                                // If the section is not the last one, we hide the divider always if the next section has a flashy header
                                SpidSection nextSection = spidView.getSections().get(sectionNumber + 1);
                                if (nextSection.getSectionHeaderItem() != null){
                                    drawDivider = false;
                                }
                            } else {
                                // The last item of the last section has no divider
                                drawDivider = false;
                            }
                        }
                        spidItem.setDrawDivider(drawDivider);
                    }
                }
            }
        }
    }
}
