/*
 * Base fragment for a detail screen. It keeps a model of detail rows (the sub-elements of one root
 * element), buttons, image buttons and footer notes, separate from any views. Each add, remove or
 * replace changes the model first and, only once the view exists, posts the matching view change
 * to the UI thread. onCreateMainView inflates the layout and then adds every item already held, so
 * items added before the view exists still appear. An empty view, a progress bar by default, is
 * shown while there are no rows and no buttons.
 */
package com.ei.controls.fragments.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.detail.EIDetailElement;
import com.ei.detail.EIDetailFooterNote;
import com.ei.detail.EIDetailImageButton;
import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.Vector;

public abstract class EIDetailFragmentTemplate extends EIFragment implements EIFragmentCommonInterface{
	
	//Detail vars
	private ViewGroup detailHolder;
	/**
	 * Set in onCreateMainView; until then it and detailHolder are null, and add and remove methods
	 * update only the model.
	 */
	private ViewGroup buttonHolder;
	private ViewGroup emptyViewHolder;
    /**
     * Root used only as a list holder; the order of its sub-elements is the order in which
     * onCreateMainView adds the rows to detailHolder.
     */
    private final EIDetailElement eiDetail = new EIDetailElement(null, null, 0);
    private final Vector<EIDetailElement> eiDetailButtons = new Vector<EIDetailElement>();
    private final Vector<EIDetailImageButton> eiDetailImageButtons = new Vector<EIDetailImageButton>();
    /**
     * Footer notes live in detailHolder, after the rows, but do not count toward hiding the empty
     * view.
     */
    private final Vector<EIDetailFooterNote> eiDetailFooterNotes = new Vector<EIDetailFooterNote>();
    
	public EIDetailFragmentTemplate(){
		super();
		this.emptyViewHolder = null;
	}
	
	public EIDetailElement getEiDetail(){
		return this.eiDetail;
	}
    
    public int getDetailLayout(){
    	return R.layout.lisa_detail_layout;
    }
    
    public boolean hasStickyHeader(){
    	return false;
    }
    
    /**
     * Returns the element that was added, or null when the sticky-header rule rejects it.
     */
    public EIDetailElement addEIDetailElement(final EIDetailElement eiDetailElement){
    	// With a sticky header only one element is allowed; the model is counted, so this also
    	// holds before the view exists.
    	if(hasStickyHeader() && eiDetail.getSubElements().size()!=0){
    		Log.w("Trying to add multiple EIDetailElements to a Detail view with sticky header.");
    		return null;
    	}else{
	        eiDetail.addSubElement(eiDetailElement);
	        // Skipped before onCreateMainView; the later replay there adds the view instead. The
	        // view work is posted to the UI thread, so callers may run on other threads.
	        if(detailHolder != null && getEIActivity() != null){
		        getEIActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						detailHolder.addView(eiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
					}
				});
	        }
	        displayOrHideEmptyView();
	    	return eiDetailElement;
    	}
    }
    
    /**
     * position indexes both the sub-element list and detailHolder's children; an index outside
     * 0..size makes ArrayList.add throw IndexOutOfBoundsException.
     */
    public void addEIDetailElement(final EIDetailElement eiDetailElement, final int position){
    	// When rejected, this overload only logs; it returns nothing to tell the caller.
    	if(hasStickyHeader() && eiDetail.getSubElements().size()!=0){
    		Log.w("Trying to add multiple EIDetailElements to a Detail view with sticky header.");
    	}else{
	    	eiDetail.getSubElements().add(position, eiDetailElement);
	        if(detailHolder != null && getEIActivity() != null){
		        getEIActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						detailHolder.addView(eiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder), position);
					}
				});
	        }
	        displayOrHideEmptyView();
	    }
    }
    
    
    public void removeEIDetailElement(final EIDetailElement eiDetailElement){
    	eiDetail.getSubElements().remove(eiDetailElement);
        if(detailHolder != null && getEIActivity() != null){
	        getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Removes whatever view the element last returned as its inflated view.
					detailHolder.removeView(eiDetailElement.getInflatedView());
				}
			});
        }
    	displayOrHideEmptyView();
    }
    
    public void replaceEIDetailElement(final EIDetailElement oldeiDetailElement, final EIDetailElement neweiDetailElement){
    	// The new element takes the old one's list slot; for example, old at index 2 gives new at
    	// index 2. If the old element is not in the list, indexOf gives -1 and the add at 102
    	// throws.
    	int position = eiDetail.getSubElements().indexOf(oldeiDetailElement);
    	eiDetail.getSubElements().remove(oldeiDetailElement);
    	eiDetail.getSubElements().add(position, neweiDetailElement);
        if(detailHolder != null && getEIActivity() != null){
	        getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The slot is read from the holder's children rather than reused from the list
					// index, so the new view lands exactly where the old view was.
					int position = detailHolder.indexOfChild(oldeiDetailElement.getInflatedView());
					detailHolder.removeView(oldeiDetailElement.getInflatedView());
					detailHolder.addView(neweiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder), position);
				}
			});
        }
    	displayOrHideEmptyView();
    }
    
    public void removeAllEIDetailElement(){
    	ArrayList<EIDetailElement> subElements = eiDetail.getSubElements();
    	// Walks backward because each call removes from this same list; with 3 items it removes
    	// indices 2, 1, then 0, so no remaining index shifts.
    	for(int i = subElements.size() - 1; i>=0; i--){
    		removeEIDetailElement(subElements.get(i));
    	}
    }
    
    public void addEIDetailFooterNote(final EIDetailFooterNote eiDetailFooterNote){
        eiDetailFooterNotes.add(eiDetailFooterNote);
        if(detailHolder != null && getEIActivity() != null){
	        getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					detailHolder.addView(eiDetailFooterNote.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
				}
			});
        }
    	displayOrHideEmptyView();
    }
    
    public void removeEIDetailFooterNote(final EIDetailFooterNote eiDetailFooterNote){
    	eiDetailFooterNotes.remove(eiDetailFooterNote);
        if(detailHolder != null && getEIActivity() != null){
	        getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					detailHolder.removeView(eiDetailFooterNote.getInflatedView());
				}
			});
        }
    	displayOrHideEmptyView();
    }
    
    public void removeAllEIDetailFooterNote(){
    	// Backward for the same reason: each call shrinks eiDetailFooterNotes.
    	for(int i = eiDetailFooterNotes.size() - 1; i>=0; i--){
    		removeEIDetailFooterNote(eiDetailFooterNotes.get(i));
    	}
    }
    
    /**
     * Buttons, unlike image buttons, count toward hiding the empty view.
     */
    public void addEIDetailButton(final EIDetailElement eiDetailButton){
        eiDetailButtons.add(eiDetailButton);
        if(buttonHolder != null && getEIActivity() != null){
        	getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					buttonHolder.addView(eiDetailButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
				}
			});
        }
    	displayOrHideEmptyView();
    }
    
    public void removeEIDetailButton(final EIDetailElement eiDetailButton){
    	eiDetailButtons.remove(eiDetailButton);
        if(buttonHolder != null && getEIActivity() != null){
        	getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					buttonHolder.removeView(eiDetailButton.getInflatedView());
				}
			});
        }
    	displayOrHideEmptyView();
    }
    
    public void removeAllEIDetailButton(){
    	// Backward because each call shrinks eiDetailButtons.
    	for(int i = eiDetailButtons.size() - 1; i>=0; i--){
    		removeEIDetailButton(eiDetailButtons.get(i));
    	}
    }
    
    public void addEIDetailImageButton(final EIDetailImageButton eiDetailButton){
        eiDetailImageButtons.add(eiDetailButton);
        if(buttonHolder != null && getEIActivity() != null){
        	getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					buttonHolder.addView(eiDetailButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
				}
			});
        }
    	displayOrHideEmptyView();
    }
    
    public void removeEIDetailImageButton(final EIDetailImageButton eiDetailButton){
    	eiDetailImageButtons.remove(eiDetailButton);
        if(buttonHolder != null && getEIActivity() != null){
        	getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					buttonHolder.removeView(eiDetailButton.getInflatedView());
				}
			});
        }
    	displayOrHideEmptyView();
    }
    
    public void removeAllEIDetailImageButton(){
    	// Backward because each call shrinks eiDetailImageButtons.
    	for(int i = eiDetailImageButtons.size() - 1; i>=0; i--){
    		removeEIDetailImageButton(eiDetailImageButtons.get(i));
    	}
    }

    /**
     * The layout from getDetailLayout must contain holder_VG and button_holder_VG for the replay
     * loops to add any held items; empty_holder_VG is optional.
     */
    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container){
        View mainView = inflater.inflate(getDetailLayout(), container, false);
        detailHolder = (ViewGroup) mainView.findViewById(R.id.holder_VG);
        buttonHolder = (ViewGroup)mainView.findViewById(R.id.button_holder_VG);
        emptyViewHolder = (ViewGroup)mainView.findViewById(R.id.empty_holder_VG);
        
        View emptyView = getEmptyView();
        if(emptyViewHolder != null && emptyView != null){
        	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,
        																ViewGroup.LayoutParams.MATCH_PARENT);
        	
        	emptyViewHolder.addView(emptyView, params);
        	
        	// Runs before the replay loops, which is fine because the show-or-hide decision reads
        	// the model, not the holders.
        	displayOrHideEmptyView();
        }
        
        // Adds the elements, footer notes, buttons and image buttons held before the view
        // existed.
        for(EIDetailElement eiDetailElement: eiDetail.getSubElements()){
            detailHolder.addView(eiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
        }
        for(EIDetailFooterNote eiDetailFooterNote: eiDetailFooterNotes){
            detailHolder.addView(eiDetailFooterNote.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
        }
        for(EIDetailElement eiDetailButton: eiDetailButtons){
            buttonHolder.addView(eiDetailButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
        }
        for(EIDetailImageButton eiDetailImageButton: eiDetailImageButtons){
            buttonHolder.addView(eiDetailImageButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
        }
        return mainView;
    }
    
    /**
     * Subclasses may return null, in which case no empty view is attached and showing or hiding it
     * changes nothing.
     */
    protected View getEmptyView(){
    	return getActivity().getLayoutInflater().inflate(R.layout.lisa_progressbar, null);
    }
    
    /**
     * Posted to the UI thread and skipped when there is no activity. Example: one footer note and
     * no rows or buttons still shows the empty view.
     */
    private void displayOrHideEmptyView() {
    	
    	if(getEIActivity() != null){
    	
	    	getEIActivity().runOnUiThread(new Runnable(){
				public void run() {
					if (eiDetail.getSubElements().isEmpty() && eiDetailButtons.isEmpty()){
				    	showEmptyView();
				    }else{
				    	hideEmptyView();
				    }
				}
			});
    	}
	}
    
    /**
     * Null before onCreateMainView, or when the layout has no empty holder.
     */
    private void hideEmptyView(){
    	if(this.emptyViewHolder != null){
    		this.emptyViewHolder.setVisibility(View.GONE);
    	}
    }
    
    private void showEmptyView(){
    	if(this.emptyViewHolder != null){
    		this.emptyViewHolder.setVisibility(View.VISIBLE);
    	}
    }
	
}
