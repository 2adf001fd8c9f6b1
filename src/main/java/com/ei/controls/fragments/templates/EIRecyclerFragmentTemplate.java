/*
 * Base fragment that inflates a layout holding a RecyclerView and attaches a lazily created
 * EIRecyclerViewAdapter to it. The adapter calls back into this class, which hands cell creation
 * and clicks to the subclass's getCellView and onItemClick. Each item change (clear, replace, add,
 * remove) goes to the adapter, then recounts section rows to choose a separator policy, then
 * updates an optional empty view. The empty view only takes effect after onCreateMainView has
 * found it. Subclasses tune layout ids, layout manager, stable ids and separator policies by
 * overriding hook methods.
 */
package com.ei.controls.fragments.templates;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.controls.fragments.templates.listener.EIRecyclerListener;
import com.ei.utils.Log;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

public abstract class EIRecyclerFragmentTemplate extends EIFragment implements EICommonInterface, EIFragmentCommonInterface,
        EIRecyclerAdapterListener {

    public enum SeparatorPolicy {
        ALWAYS, NEVER, IF_CLICKABLE
    }

    public static final int NO_EMPTY_ID = 0;


    protected EIRecyclerViewAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Number of items whose view type is VIEW_TYPE_SECTION. It is reset to zero on clear and
     * replace, rises by one per section added and falls by one per section removed. While it is
     * above zero, sectionSeparatorPolicy is used instead of the default.
     */
    private int sectionCount = 0;

    /**
     * Per default, separators are placed only if there is no section. This can be overridden by
     * getDefaultSeparatorPolicy and getSectionSeparatorPolicy.
     */
    private SeparatorPolicy defaultSeparatorPolicy;
    /**
     * Both policies are read from their getters on the first updateSeparatorPolicy call and
     * cached, so later changes in what those getters return have no effect.
     */
    private SeparatorPolicy sectionSeparatorPolicy;

    /**
     * Stays null unless getEmptyViewId returns something other than NO_EMPTY_ID.
     */
    private View mEmptyView;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected int getRecyclerViewId(){
        return R.id.recycler_view;
    }

    public int getRecyclerLayout(){
        return R.layout.lisa_recycler_layout;
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(getRecyclerLayout(), container, false);

        recyclerView = (RecyclerView) v.findViewById(getRecyclerViewId());
        recyclerView.setLayoutManager(getLayoutManager());

        // getRecyclerAdapter creates the adapter on its first call and returns the same instance
        // afterwards, so this local and the field refer to one adapter.
        EIRecyclerViewAdapter adapter = getRecyclerAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                getRecyclerAdapter().onScrolled(recyclerView, dx, dy);
            }
        });

        // Runs after the layout manager, adapter and scroll listener are attached, but before the
        // empty view is looked up.
        onAdapterSet();

        if(getEmptyViewId() != NO_EMPTY_ID){
            mEmptyView = v.findViewById(getEmptyViewId());
            // Sets the initial visibility from the current item count, so items added to the
            // adapter before the view existed are reflected.
            updateEmptyView();
        }

        return v;
    }

    public int getEmptyViewId(){
        return NO_EMPTY_ID;
    }

    /**
     * Additional method to extend if needed, called once the adapter is set on the RecyclerView.
     */
    protected void onAdapterSet(){}

    public EIRecyclerViewAdapter getRecyclerAdapter() {
        if (adapter==null) {
            adapter = new EIRecyclerViewAdapter(this);
            // hasStableIds is read only here, when the adapter is created, before it is attached
            // to the RecyclerView.
            adapter.setHasStableIds(hasStableIds());
        }
        return adapter;
    }

    /**
     * Return the LayoutManager used by the RecyclerView. The LayoutManager can be override in order to customize it.
     * By default, LinearLayoutManager do work fine with no extra modifications.
     */
    public RecyclerView.LayoutManager getLayoutManager()
    {
        return new LinearLayoutManager(getEIResourcesContext());
    }

    @Override
    public EIRecyclerCellView getCellViewInternal(int viewType) {
        return getCellView(viewType);
    }

    @Override
    public void onItemClickInternal(Object target, EIRecyclerViewHolder v, RecyclerItem item) {
        // A click on the loading-error row first restores pagination; the subclass still receives
        // the click afterwards.
        if(v.getItemViewType()== RecyclerViewType.VIEW_TYPE_LOADING_ERROR){
            getRecyclerAdapter().restorePagination();
        }
        onItemClick(target, v, item);
    }




    public void clearItems()
    {
        try {
            getRecyclerAdapter().clearItems();
            sectionCount = 0;
            updateSeparatorPolicy(null, null, null);
        } catch (Exception e) {
            Log.e("Unable to add items.");
        }
        // Runs even if clearing threw, so visibility matches whatever the adapter now holds.
        updateEmptyView();
    }

    public void replaceItems(ArrayList<RecyclerItem> items)
    {
        replaceItems(items, true);
    }

    public void replaceItems(ArrayList<RecyclerItem> items, boolean notifyDataSetChanged)
    {
        // A null list is handled as a clear, and notifyDataSetChanged is ignored in that case;
        // clearItems updates the empty view itself.
        if(items == null) {
            clearItems();
            sectionCount = 0;
        } else {
            try {
                getRecyclerAdapter().replaceItems(items, notifyDataSetChanged);
                // The count is reset before the new list is counted. For example, replacing a list
                // with two sections by one with a single section leaves sectionCount at 1.
                sectionCount = 0;
                updateSeparatorPolicy(null, null, items);
            } catch (Exception e) {
                Log.e("Unable to replace items");
                Log.e(e);
            }

            updateEmptyView();
        }
    }

    public void addItems(ArrayList<RecyclerItem> items)
    {
        try {
            getRecyclerAdapter().addItems(items);
            // Sections in the added list are added to the existing count: with a count of 1 and
            // two new section rows, the count becomes 3.
            updateSeparatorPolicy(null, null, items);
        } catch (Exception e) {
            Log.e("Unable to add items.");
            Log.e(e);
        }
        updateEmptyView();
    }

    public void addItem(RecyclerItem item){
        try {
            getRecyclerAdapter().addItem(item);
            updateSeparatorPolicy(item, null, null);
        } catch (Exception e) {
            Log.e("Unable to add items.");
            Log.e(e);
        }
        updateEmptyView();
    }

    public void removeItem(RecyclerItem item){
        try {
            getRecyclerAdapter().removeItem(item);
            // Removing a section row lowers the count; going from 1 to 0 switches back to the
            // default policy.
            updateSeparatorPolicy(null, item, null);
        } catch (Exception e) {
            Log.e("Unable to remove items.");
            Log.e(e);
        }

        updateEmptyView();
    }



    public abstract EIRecyclerCellView getCellView(int viewType);

    public abstract void onItemClick(Object target, EIRecyclerViewHolder v, RecyclerItem item);

    private void updateEmptyView(){
        if(getEmptyViewId() != NO_EMPTY_ID && getRecyclerView()!=null && mEmptyView!=null){
            // INVISIBLE is used rather than GONE, so the hidden view still keeps its layout space.
            boolean isEmpty = getRecyclerAdapter().getItemCount()==0;

            recyclerView.setVisibility(isEmpty? View.INVISIBLE:View.VISIBLE);
            mEmptyView.setVisibility(isEmpty? View.VISIBLE:View.INVISIBLE);
        }
    }

    public void notifyDataSetChanged(){
        getRecyclerAdapter().notifyDataSetChanged();
    }

    public boolean hasStableIds()
    {
        return false;
    }

    public long getIdForItem(RecyclerItem item){
        return RecyclerView.NO_ID;
    }

    public void setEIListListener(EIRecyclerListener listener)
    {
        getRecyclerAdapter().setListener(listener);
    }

    public void setPaginationOnErrorMode(String paginationErrorText)
    {
        getRecyclerAdapter().setPaginationOnErrorMode(paginationErrorText);
    }



    protected boolean drawFirstItemSeparatorIfSection(){
        return false;
    }

    /**
     * Only the first non-null argument is examined, in the order newElem, removedElem, newElems.
     * When all three are null (from clearItems), the count is unchanged and the policy is only
     * reapplied. With the defaults, adding one section row to a list with none raises the count to
     * 1 and switches the policy from ALWAYS to NEVER.
     */
    private void updateSeparatorPolicy(RecyclerItem newElem, RecyclerItem removedElem, ArrayList<RecyclerItem> newElems){

        if(defaultSeparatorPolicy == null)
            defaultSeparatorPolicy = getDefaultSeparatorPolicy();

        if(sectionSeparatorPolicy == null)
            sectionSeparatorPolicy = getSectionSeparatorPolicy();

        SeparatorPolicy applyPolicy = defaultSeparatorPolicy;

        if(newElem!=null){
            if(newElem.getViewType() == RecyclerViewType.VIEW_TYPE_SECTION)
                sectionCount++;
        }else if(removedElem!=null){
            if(removedElem.getViewType() == RecyclerViewType.VIEW_TYPE_SECTION)
                sectionCount--;
        }else if(newElems!=null){
            for(RecyclerItem elem : newElems){
                if(elem.getViewType() == RecyclerViewType.VIEW_TYPE_SECTION)
                    sectionCount++;
            }
        }

        if(sectionCount > 0){
            applyPolicy = sectionSeparatorPolicy;
        }

        // The policy is reapplied on every change, together with the subclass's choice about a
        // separator before the first item.
        getRecyclerAdapter().applySeparatorPolicy(applyPolicy, drawFirstItemSeparatorIfSection());
    }

    public SeparatorPolicy getSectionSeparatorPolicy(){
        return SeparatorPolicy.NEVER;
    }

    public SeparatorPolicy getDefaultSeparatorPolicy(){
        return SeparatorPolicy.ALWAYS;
    }
}
