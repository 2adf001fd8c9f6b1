/*
 * Keeps the checked state of a recycler list whose items must all implement Checkable, with at
 * most one optional select-all item. checkableItems tracks every item handed to the adapter and
 * checkedItems the ones currently checked. Each add, replace, clear or remove override updates
 * both lists before delegating to the parent adapter. Toggling a row or the select-all row updates
 * the lists and the select-all state, then refreshes the view.
 */
package com.ei.adapters;

import android.widget.Checkable;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.views.recycler.RecyclerViewType;

import java.util.ArrayList;

public class EICheckableRecyclerViewAdapter extends EIRecyclerViewAdapter {
    /**
     * Never holds the select-all item from setCheckedAllItems, so its size counts only real rows
     * once everything is checked.
     */
    private ArrayList<RecyclerItem> checkedItems = new ArrayList<>();
    /**
     * Includes the select-all item, which is why handleCheckAllItemState compares against the
     * checked count plus one.
     */
    private ArrayList<RecyclerItem> checkableItems = new ArrayList<>();
    private RecyclerItem checkAllItem;

    public EICheckableRecyclerViewAdapter(EIRecyclerAdapterListener adapterListener) {
        super(adapterListener);
    }

    @Override
    public void replaceItems(ArrayList<RecyclerItem> recyclerItems, boolean notifyDataSetChanged) {
        checkedItems = new ArrayList<>();
        checkableItems = new ArrayList<>(recyclerItems);
        checkAllItem = null;
        // Validation must run before fillCheckedItems, which reads checkAllItem to decide whether
        // everything starts checked.
        init();
        fillCheckedItems(recyclerItems);
        super.replaceItems(recyclerItems, notifyDataSetChanged);
    }

    @Override
    public void addItems(ArrayList<RecyclerItem> recyclerItems) {
        checkableItems.addAll(recyclerItems);
        // Revalidates the whole list, so adding a second select-all item throws even though the
        // first is already known.
        init();
        fillCheckedItems(recyclerItems);
        super.addItems(recyclerItems);
    }

    @Override
    public void addItem(RecyclerItem recyclerItem) {
        checkableItems.add(recyclerItem);
        addCheckableItem(recyclerItem);
        super.addItem(recyclerItem);
    }

    @Override
    public void clearItems() {
        checkableItems.clear();
        checkedItems.clear();
        checkAllItem = null;
        super.clearItems();
    }

    @Override
    public void removeItem(RecyclerItem recyclerItem) {
        checkableItems.remove(recyclerItem);
        checkedItems.remove(recyclerItem);
        if(recyclerItem.getViewType() == RecyclerViewType.VIEW_TYPE_SELECT_ALL){
            checkAllItem = null;
        }
        super.removeItem(recyclerItem);
    }

    /**
     * Records the first select-all item and throws on any other select-all item or any item that
     * is not Checkable, so later casts to Checkable cannot fail.
     */
    private void init(){
        for(RecyclerItem recyclerItem : checkableItems){
            if(recyclerItem.getViewType() == RecyclerViewType.VIEW_TYPE_SELECT_ALL && checkAllItem == null){
                checkAllItem = recyclerItem;
            }else if(recyclerItem.getViewType() == RecyclerViewType.VIEW_TYPE_SELECT_ALL && recyclerItem != checkAllItem){
                throw new IllegalArgumentException("The list can contain only one item with viewType VIEW_TYPE_SELECT_ALL.");
            }

            if(!(recyclerItem instanceof Checkable)){
                throw new IllegalArgumentException("RecyclerItems in your checkable list need to implement Checkable.");
            }
        }
    }

    /**
     * A checked select-all item forces every item checked; otherwise each item's own state is kept
     * and the select-all state is recomputed.
     */
    private void fillCheckedItems(ArrayList<RecyclerItem> recyclerItems){
        if(shouldCheckAllItems()){
            setCheckedAllItems(true);
        }else{
            for(RecyclerItem recyclerItem : recyclerItems){
                addCheckableItem(recyclerItem);
            }

            handleCheckAllItemState(true);
        }

    }

    /**
     * Keeps checkedItems in step with the item's current state, removing it when unchecked.
     */
    private void addCheckableItem(RecyclerItem recyclerItem){
        Checkable checkableItem = (Checkable) recyclerItem;
        if(checkableItem.isChecked()){
            checkedItems.add(recyclerItem);
        }else{
            checkedItems.remove(recyclerItem);
        }
    }

    public void toggleSelection(RecyclerItem recyclerItem, int position) {
        Checkable checkableItem = (Checkable) recyclerItem;
        checkableItem.toggle();
        addCheckableItem(recyclerItem);

        // With a select-all row, that row may change too, so the whole list is refreshed instead
        // of one position.
        if(hasCheckAllItem()){
            handleCheckAllItemState(checkableItem.isChecked());
            notifyDataSetChanged();
        }else{
            notifyItemChanged(position);
        }
    }

    public void toggleAll(RecyclerItem checkAllItem){
        Checkable checkableAllitem = (Checkable) checkAllItem;
        checkableAllitem.toggle();
        setCheckedAllItems(checkableAllitem.isChecked());
        notifyDataSetChanged();
    }

    private void handleCheckAllItemState(boolean afterAdditionToCheckedItems){
        if(hasCheckAllItem()){
            Checkable checkable = (Checkable) checkAllItem;
            // Example: five items including select-all, with four checked, gives 5 == 4 + 1, so
            // select-all becomes checked. Passing false, as when a row is unchecked, always clears
            // it.
            checkable.setChecked(afterAdditionToCheckedItems && checkableItems.size() == getCheckedItemsCount() + 1);
        }
    }

    private void setCheckedAllItems(boolean isCheck){
        checkedItems.clear();
        for(RecyclerItem singleItem : checkableItems){
            Checkable singleCheckableItem = (Checkable) singleItem;
            singleCheckableItem.setChecked(isCheck);

            if(isCheck && singleItem.getViewType() != RecyclerViewType.VIEW_TYPE_SELECT_ALL){
                checkedItems.add(singleItem);
            }
        }
    }

    private boolean shouldCheckAllItems(){
        return hasCheckAllItem() && ((Checkable) checkAllItem).isChecked();
    }

    private boolean hasCheckAllItem(){
        return checkAllItem != null;
    }

    /**
     * Returns the live list, so callers see later toggles.
     */
    public ArrayList<RecyclerItem> getCheckedItems(){
        return checkedItems;
    }

    public int getCheckedItemsCount() {
        return checkedItems.size();
    }
}
