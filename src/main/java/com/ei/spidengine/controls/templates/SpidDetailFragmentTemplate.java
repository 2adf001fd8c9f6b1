package com.ei.spidengine.controls.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.EIDetailFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;

/**
 * Default implementation of a Spid DetailFragmentTemplate.
 * It handles the communication with the SpidActivity/Service via the SpidWebServiceListener implementation. It will
 * also process a SpidView Object to fill a single EIDetailView with all the SpidSections and associated SpidItem elements.
 * A subclass of this class could implement more complex operations that needs to be made directly on the main EIDetailView
 * level. This default implementation only handles operations that could be done with the correct MappingTemplate of the SpidItem.
 */
public abstract class SpidDetailFragmentTemplate extends EIDetailFragmentTemplate implements SpidWebServiceListener,SpidFragmentCommonInterface,SpidInheritanceInterface {

    /**
     * Cached copy of the SpidView read from the fragment arguments; stays null until the first
     * getSpidView() call finds one.
     */
    private SpidView spidView;

    /**
     * Will choose the correct EIDetailView to inflate, depending on the spid view if present, or
     * it will revert to the super implementation.
     * @return layout Id.
     */
    @Override
    public int getDetailLayout() {
        // The layout comes from the SpidView, so getSpidView() must already return a value here or
        // the template lookup gets null.
        return willDisplayASpidView() ?
                SpidUtils.retrieveTemplateFromSpidView(getSpidView()) : super.getDetailLayout();
    }

    /**
     * Returns null whenever willDisplayASpidView() is false, even if the arguments carry a
     * SpidView. The arguments are read only until a non-null view is cached.
     */
    protected SpidView getSpidView() {
        if(!willDisplayASpidView()){
            return null;
        }
        if(spidView==null){
            if(getArguments()!=null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA)!=null){
                spidView = (SpidView) getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
            }

        }
        return spidView;
    }

    @Override
    public boolean isDataAvailable() {
        // A fragment not showing a SpidView always counts as having data; one that shows a
        // SpidView needs it present in the arguments.
        return !willDisplayASpidView() || getSpidView() != null;
    }

    /**
     * Processes the SpidView and resets the performance logging timestamp.
     */
    @Override
    public void onCreateWithCache(Bundle savedInstanceState) {
        super.onCreateWithCache(savedInstanceState);
        if(willDisplayASpidView()) {
            // The view is processed right after the super call so it is ready before
            // onCreateMainViewWithCache fills the layout from it.
            SpidFragmentCommon.processSpidView(this, getSpidView());
            // Resetting here makes the later "create fragment view" log measure from fragment
            // creation to view creation.
            SpidPerformanceWatcher.resetTimestamp(getSpidView());
        }

    }


    /**
     * Fills the inflated EIDetailView with the SpidItems of the SpidView and adds the common view parts.
     */
    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View spidFragmentView = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);
        if(willDisplayASpidView()) {
            // Items are added before the common parts, so anything addCommonViewParts places into
            // the same layout comes after them.
            fillDetailView(spidFragmentView);
            SpidFragmentCommon.addCommonViewParts(this, spidFragmentView, getSpidView());
            // getSpidView() is assumed non-null here; a missing SpidView argument throws at this
            // point.
            SpidPerformanceWatcher.logPerformance("create fragment view for " + getSpidView().getTitle() + " " + getSpidView(), getSpidView());

        }
        return spidFragmentView;
    }

    @Override
    protected int getErrorReloadLayoutId() {
        // 0 means no error reload layout is provided.
        return 0;
    }

    @Override
    public View getEmptyView(){
        // With a SpidView there is no empty view; the content comes entirely from the SpidView.
        return willDisplayASpidView()? null : super.getEmptyView();
    }

    /**
     * Goes through all the SpidSection of the SpidView and adds the section header and items
     * to the main View.
     *
     * @param spidFragmentView layout main layout inflated.
     */
    private void fillDetailView(View spidFragmentView) {
        // Null sections or items lists are skipped, so a view with no sections leaves the holder
        // empty.
        if(getSpidView().getSections()!=null) {
            for (SpidSection section : getSpidView().getSections()) {
                // The header goes in before the section's items; a null header is dropped by
                // addItem.
                addItem(section.getSectionHeaderItem(), spidFragmentView);
                if(section.getItems()!=null) {
                    for (SpidItem item : section.getItems()) {
                        addItem(item,spidFragmentView);
                    }
                }
            }
        }
    }


    /**
     * Add a Spid Item onto the fragment main view
     *
     * @param spidItem single spidItem object to display
     */
    private void addItem(SpidItem spidItem, View spidFragmentView){
        if(spidItem!=null) {
            addEIDetailElement(this, spidFragmentView, spidItem);
        }
    }

    /**
     * Uses R.id.holder_VG as the container, so the detail layout must contain a ViewGroup with
     * that id.
     */
    public static EIDetailElement addEIDetailElement( final EIFragment spidFragment, View spidFragmentView, final SpidItem spidItem) {
        return addEIDetailElement(spidFragment, spidFragmentView, spidItem, R.id.holder_VG);
    }
/**
     * Inflate the correct layout for the passed item, search for the holder container in the main
     * fragment view and add it there. When added, call the SpidTemplateMapping fillView() on it.
     * If the item is clickable, a click on the element is handled by SpidUtils.handleItemClick().
     *
     * @param spidFragment the fragment the element is added to
     * @param spidItem the spidItem from which we fill this detailElement
     */
    public static EIDetailElement addEIDetailElement( final EIFragment spidFragment, View spidFragmentView, final SpidItem spidItem, int holder) {
        // The element is built from the item's own layout, not the page's layout.
        final EIDetailElement eiDetailElement = new EIDetailElement(null, SpidUtils.retrieveTemplateFromSpidView(spidItem.getLayout()), null);
        // findViewById returns null if the holder id is missing, and the addView call below would
        // then throw.
        ViewGroup groupHolder = (ViewGroup) spidFragmentView.findViewById(holder);
        eiDetailElement.inflateAndFillView(LayoutInflater.from(spidFragmentView.getContext()), groupHolder);
        groupHolder.addView(eiDetailElement.getInflatedView());
        // Filled only after being attached to the holder, so fillView works on a view that is
        // already in the hierarchy.
        fillElement(spidFragment, eiDetailElement, spidItem);
        if(spidItem.isClickable()){
            eiDetailElement.setClickable(true);
            eiDetailElement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpidUtils.handleItemClick(spidItem, spidFragment, v);
                }
            });

        }

        // The hook runs for any fragment that implements the interface, including fragments that
        // are not Spid templates.
        if(spidFragment instanceof  SpidFragmentCommonInterface){
            ((SpidFragmentCommonInterface) spidFragment).onDetailElementAdded(spidItem,eiDetailElement);
        }

        return eiDetailElement;
    }

    protected static void fillElement(EIFragment fragment, EIDetailElement detailElement, SpidItem spidItem) {
        // Items without outputs stay as the bare inflated layout.
        if(spidItem.getOutputs()!=null){
            SpidTemplateMapping.fillView(fragment, detailElement.getInflatedView(), spidItem);
        }
    }

    /**
     * Empty by default; subclasses override it to adjust each element after it has been added and
     * filled.
     */
    @Override
    public void onDetailElementAdded(SpidItem spidItem, EIDetailElement eiDetailElement) {

    }

    @Override
    public boolean drawDividerForLastItemInSection() {
        return false;
    }

    /**
     * This allow the customisation of the Menu if any global option to the fragment is wanted.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater The layout inflater we will use.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(willDisplayASpidView()) {
            SpidFragmentCommon.onCreateOptionsMenu(menu, this, getSpidView());
        }
    }

    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebservice service) {
        // Every service response opens a new SpidActivity from the view that started the call.
        SpidActivity.startWithSpidResponse(spidResponse, this, service.getCallingView());
    }


}
