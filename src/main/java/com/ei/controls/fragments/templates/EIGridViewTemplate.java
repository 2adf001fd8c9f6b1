/*
 * Base fragment for a grid screen. It lazily builds one EIListAdapter from getItems() and uses it
 * as both the grid's adapter and its scroll listener. Each item change goes through that adapter
 * and then calls the onItemsSet hook with the adapter's current items. A click passes the clicked
 * item's represented object to itemWasSelected. The sticky-section, filter and disclosure hooks
 * answer false or null, or do nothing.
 */
package com.ei.controls.fragments.templates;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ei.R;
import com.ei.adapters.EIListAdapter;
import com.ei.adapters.EIListAdapterInterface;
import com.ei.adapters.items.EIListItem;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.listener.EIListListener;
import com.ei.utils.Log;

import java.util.ArrayList;

public abstract class EIGridViewTemplate extends EIFragment implements EIListAdapterInterface, AdapterView.OnItemClickListener {
	
	//GridView vars
	private EIListAdapter adapter;
	private ImageView imgView;
	private GridView gridView;
	public EIGridViewTemplate(){
		super();
	}
	
	public int getGridLayout(){
		return R.layout.lisa_grid_layout;
	}
	
	public GridView getGridView(){
		return this.gridView;
	}
	
	public ImageView getImgView(){
		return this.imgView;
	}
	
	/**
	 * The first call fixes the starting items from getItems() and fires onItemsSet once; later
	 * overrides of getItems() have no effect on an existing adapter.
	 */
	public EIListAdapter getGridAdapter() {
		if(adapter == null){
			adapter = new EIListAdapter(getItems(), this);
			onItemsSet(adapter.getItems());
		}
		return adapter;
	}

	public ArrayList<? extends EIListItem> getItems(){
		return new ArrayList<EIListItem>();
	}
	
	/**
	 * Any exception from the adapter is logged and swallowed; onItemsSet is then not called.
	 */
	public void addItems(ArrayList<EIListItem> items){
		try{
			EIListAdapter adapter = getGridAdapter();
			adapter.addItems(items);
			onItemsSet(getGridAdapter().getItems());
		}catch(Exception e){
			Log.e("Unable to add items.");
		}
	}
	
	public void clearItems(){
		try{
			EIListAdapter adapter = getGridAdapter();
			adapter.clearItems();
			onItemsSet(getGridAdapter().getItems());
		}catch(Exception e){
			Log.e("Unable to add items.");
		}
	}
	
	public void addItem(EIListItem item){
		try{
			EIListAdapter adapter = getGridAdapter();
			adapter.addItem(item);
			onItemsSet(getGridAdapter().getItems());
		}catch(Exception e){
			Log.e("Unable to add items.");
		}
	}
	
	public void removeItem(EIListItem item){
		try{
			EIListAdapter adapter = getGridAdapter();
			adapter.removeItem(item);
			onItemsSet(getGridAdapter().getItems());
		}catch(Exception e){
			Log.e("Unable to remove items.");
		}
	}
	
	public void replaceItems(ArrayList<EIListItem> items){
		try{
			EIListAdapter adapter = getGridAdapter();
			adapter.setItems(items);
			onItemsSet(getGridAdapter().getItems());
		}catch(Exception e){
			Log.e("Unable to replace items.");
		}
	}
	
	public void notifyDataSetChanged(){
		getGridAdapter().notifyDataSetChanged();
	}
	
	/**
	 * The notify call makes the grid redraw so the new pagination state shows.
	 */
	public void setPaginationOnErrorMode(String errorMessage){
		getGridAdapter().setPaginationOnErrorMode(errorMessage);
		getGridAdapter().notifyDataSetChanged();
	}

	public void restorePagination(){
		getGridAdapter().restorePagination();
		getGridAdapter().notifyDataSetChanged();
	}
	
	public void setEIListListener(EIListListener listener){
		getGridAdapter().setListener(listener);
	}
	
	protected void onItemsSet(ArrayList<EIListItem> items){
		
	}
	
	@Override
	public boolean useStickySections(){
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position,
			long id) {
		// The adapter's items must be EIListItem instances, or the cast throws ClassCastException.
		EIListItem listItem = (EIListItem) a.getItemAtPosition(position);
		this.itemWasSelected(listItem.getRepresentedObject());
	}

	public abstract void itemWasSelected(Object o);

	@Override
	public Class<?> getFilterClass() {
		return null;
	}

	@Override
	public Drawable getDisclosureIcon() {
		return null;
	}

	/**
	 * l goes to the adapter, which onCreateMainView set as the grid's scroll listener.
	 * getGridAdapter creates the adapter when needed, so the check passes on every return.
	 */
	public boolean setOnScrollListener(AbsListView.OnScrollListener l) {
		
		boolean toReturn = false;
		if(getGridAdapter() != null){
			getGridAdapter().setOnScrollListener(l);
			toReturn = true;
		}
		return toReturn;
	}

	@Override
	public View getStickyHeaderView() {
		return null;
	}

	@Override
	public void setStickyHeaderView(View view) {
		
	}

	@Override
	public void setStickyHeaderViewOffset(int offset) {
		
	}
	
	@Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container){
        View mainView = inflater.inflate(getGridLayout(), container, false);
        imgView = (ImageView)mainView.findViewById(R.id.main_IV);
        gridView = (GridView)mainView.findViewById(R.id.main_GV);
        // The adapter may already hold items added before this view was created; the grid shows
        // them at once.
        gridView.setAdapter(getGridAdapter());
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(getGridAdapter());
        return mainView;
    }
}
