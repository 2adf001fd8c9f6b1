/*
 * Builds a list screen from a SpidView passed in the fragment arguments. On creation the view is
 * processed; when the main view is created, every section's header and items are flattened into
 * list items, and the common view parts are added. Each distinct layout and clickability pair gets
 * a recyclable list view type. getCellView later maps that type back to a layout and picks a
 * visibility-aware cell class if any item of that type asked for one. Row clicks go to SpidUtils
 * and service responses to SpidActivity; most hooks fall back to the superclass when
 * willDisplayASpidView is false.
 */
package com.ei.spidengine.controls.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.fragments.templates.EIListFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.list.SpidListItem;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.views.SpidGonePositionTableListView;
import com.ei.spidengine.views.SpidTableListView;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.views.EITableCellView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;

public abstract class SpidListFragmentTemplate extends EIListFragmentTemplate implements SpidWebServiceListener,SpidFragmentCommonInterface,SpidInheritanceInterface {

    /**
     * Appended to a layout name to build the recycling key, so a clickable and a non-clickable
     * item sharing one layout get separate view types, e.g. "cell_a" becomes
     * "cell_a_spid_technical_clickable".
     */
    private static final String TYPE_CLICKABLE_SUFFIX = "_spid_technical_clickable";
    /**
     * Recycling key (layout plus optional clickable suffix) to assigned view type; rebuilt on each
     * fillList.
     */
    private HashMap<String, EIListViewType> recycleTemplateMapping;
    /**
     * Reverse lookup from view type to the plain layout name, used by getCellView to inflate the
     * cell.
     */
    private HashMap<EIListViewType, String> recycleTypeMapping;
    /**
     * Pool of view types handed out to item layouts; section headers use VIEW_TYPE_SECTION
     * instead.
     */
    private final EnumSet<EIListViewType> recycleTypes =
            EnumSet.of(EIListViewType.VIEW_TYPE_1,
                    EIListViewType.VIEW_TYPE_2,
                    EIListViewType.VIEW_TYPE_3,
                    EIListViewType.VIEW_TYPE_4,
                    EIListViewType.VIEW_TYPE_5,
                    EIListViewType.VIEW_TYPE_6,
                    EIListViewType.VIEW_TYPE_7,
                    EIListViewType.VIEW_TYPE_8,
                    EIListViewType.VIEW_TYPE_9,
                    EIListViewType.VIEW_TYPE_10,
                    EIListViewType.VIEW_TYPE_11,
                    EIListViewType.VIEW_TYPE_12,
                    EIListViewType.VIEW_TYPE_13
            );

    /**
     * View types for which at least one item reported being visibility aware.
     */
    private HashSet<EIListViewType> visibilityAwareTypes = new HashSet<>();

    private SpidView spidView;

    /**
     * Uses the layout named by the SpidView when one is displayed.
     */
    public int getListLayout(){
        return willDisplayASpidView() ?
                SpidUtils.retrieveTemplateFromSpidView(getSpidView()) : super.getListLayout();
    }

    /**
     * Lazily reads the SpidView from the arguments and caches it; stays null if the argument is
     * absent.
     */
    private SpidView getSpidView() {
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

    /**
     * Not displaying a SpidView counts as having data; otherwise the view must be present in the
     * arguments.
     */
    @Override
    public boolean isDataAvailable() {
        return !willDisplayASpidView() || getSpidView() != null;
    }

    /**
     * Processes the SpidView and resets the performance logging timestamp.
     */
    @Override
    public void onCreateWithCache(Bundle savedInstanceState) {
        super.onCreateWithCache(savedInstanceState);
        if(willDisplayASpidView()) {
            SpidFragmentCommon.processSpidView(this, getSpidView());
            SpidPerformanceWatcher.resetTimestamp(getSpidView());
        }

    }

    /**
     * Will fill a list after having created the main view.
     */
    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View spidFragmentView =  super.onCreateMainViewWithCache(inflater, container,savedInstanceState);
        // fillList needs recycleTypeMapping to be built before the list asks for cells.
        if(willDisplayASpidView()) {
            fillList();
            SpidFragmentCommon.addCommonViewParts(this, spidFragmentView, getSpidView());
            SpidPerformanceWatcher.logPerformance("create fragment view for " + getSpidView().getTitle() + " " + getSpidView(), getSpidView());

        }
        return spidFragmentView;
    }

    /**
     * Returning 0 means no error reload layout is supplied.
     */
    @Override
    protected int getErrorReloadLayoutId() {
        return 0;
    }

    @Override
    public View getEmptyView(){
        // A SpidView screen shows no empty view.
        return willDisplayASpidView()? null : super.getEmptyView();
    }

    /**
     * recycleTypeMapping is only set in fillList, so cells can be requested only after fillList
     * has run.
     */
    @Override
    public EITableCellView getCellView(EIListViewType viewType) {
        boolean isVisibilityAware = visibilityAwareTypes.contains(viewType);
        Log.v("Retrieving cell for type "+viewType.name()+" layout "+recycleTypeMapping.get(viewType)+ " visibilityAware : "+isVisibilityAware);
        return isVisibilityAware?
                new SpidGonePositionTableListView(getEIResourcesContext(),this, SpidUtils.retrieveTemplateFromSpidView(recycleTypeMapping.get(viewType))):
                new SpidTableListView(getEIResourcesContext(),this, SpidUtils.retrieveTemplateFromSpidView(recycleTypeMapping.get(viewType)));
    }

    @Override
    public void itemWasSelected(Object object) {
    }

    /**
     * For a SpidView, each row's represented object is the SpidItem wrapped by addSpidItem, so the
     * cast holds for rows built here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        if(!willDisplayASpidView()){
            super.onItemClick(adapterView, view,pos,id);
        }else {
            EIListItem listItem = (EIListItem) adapterView.getItemAtPosition(pos);
            SpidItem item = (SpidItem) listItem.getRepresentedObject();
            SpidUtils.handleItemClick(item, this, view);
        }
    }

    /**
     * Create all the EIListItem of the view and calls the super class to fill the list.
     */
    private void fillList(){

        // Fresh maps per fill so types from a previous SpidView do not carry over.
        recycleTemplateMapping = new HashMap<>();
        recycleTypeMapping = new HashMap<>();
        ArrayList<EIListItem> items = new ArrayList<>();
        if(getSpidView().getSections()!=null) {
            for (SpidSection section : getSpidView().getSections()) {
                // All section headers share VIEW_TYPE_SECTION; the type maps to the layout of the
                // last header seen.
                if (section.getSectionHeaderItem() != null) {
                    recycleTemplateMapping.put(section.getSectionHeaderItem().getLayout(), EIListViewType.VIEW_TYPE_SECTION);
                    recycleTypeMapping.put(EIListViewType.VIEW_TYPE_SECTION, section.getSectionHeaderItem().getLayout());
                    addSpidItem(section.getSectionHeaderItem(), items, EIListViewType.VIEW_TYPE_SECTION);
                }
                if (section.getItems() != null) {
                    for (SpidItem item : section.getItems()) {
                        addSpidItem(item, items);
                    }
                }
            }
            // The list is only replaced when the view has sections; a null section list leaves it
            // untouched.
            replaceItems(items);
        }
    }


    /**
     * Items other than section headers get their view type from their recycling key.
     */
    private void addSpidItem(SpidItem spidItem, ArrayList<EIListItem> items) {
        EIListViewType type = getTypeForTemplate(spidItem);
        addSpidItem(spidItem, items, type);
    }

    /**
     * Wraps the SpidItem in a SpidListItem and records its type as visibility aware if the item
     * needs it.
     */
    private void addSpidItem(SpidItem spidItem, ArrayList<EIListItem> items, EIListViewType type) {
        SpidListItem newItem = new SpidListItem(type, spidItem);
        if(newItem.isVisibilityAware()){
            visibilityAwareTypes.add(type);
        }
        items.add(newItem);
    }

    /**
     * Reuses the type already mapped to the item's recycling key; otherwise assigns types from
     * recycleTypes that are not yet used as map values.
     */
    private EIListViewType getTypeForTemplate(SpidItem item) {
        String template = getRecyclingType(item);
        EIListViewType type = recycleTemplateMapping.get(template);
        // If all thirteen pool types are already mapped, no type is found and null is returned.
        if(type==null){
            for(EIListViewType newType : recycleTypes){
                if(!recycleTemplateMapping.containsValue(newType)){
                    recycleTemplateMapping.put(template, newType);
                    recycleTypeMapping.put(newType,item.getLayout());
                    type = newType;
                }
            }
        }
        return type;
    }

    /**
     * Key is the layout alone for non-clickable items and the layout plus the clickable suffix
     * otherwise.
     */
    private String getRecyclingType(SpidItem spidItem) {
        return spidItem.getLayout()+(spidItem.isClickable()? TYPE_CLICKABLE_SUFFIX : "");
    }

    /**
     * No extra handling per detail element in the list template.
     */
    @Override
    public void onDetailElementAdded(SpidItem spidItem, EIDetailElement eiDetailElement) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(willDisplayASpidView()) {
            SpidFragmentCommon.onCreateOptionsMenu(menu, this, getSpidView());
        }
    }

    /**
     * Suppresses the divider after the last row of each section.
     */
    @Override
    public boolean drawDividerForLastItemInSection() {
        return false;
    }

    /**
     * Opens the response in SpidActivity, passing the view that issued the call.
     */
    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebservice service) {
        SpidActivity.startWithSpidResponse(spidResponse,this,service.getCallingView());
    }
}
