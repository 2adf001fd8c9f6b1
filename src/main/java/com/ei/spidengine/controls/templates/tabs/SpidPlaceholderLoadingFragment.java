package com.ei.spidengine.controls.templates.tabs;

import android.os.Bundle;

import com.ei.controls.fragments.templates.EIDetailFragmentTemplate;
import com.ei.spidengine.bo.tabs.SpidTabView;

/**
 * A placeholding fragment displayed by the parent {@link SpidPagerFragmentTemplate} while the target
 * {@link com.ei.spidengine.bo.tabs.SpidTabView} is loading
 */
public abstract class SpidPlaceholderLoadingFragment extends EIDetailFragmentTemplate {

    public static String SPID_TAB_VIEW_EXTRA = "SpidTabViewExtra";
    public static String SPID_TAB_VIEW_LOADING_STATE = "SpidTabViewLoadingState";

    private SpidTabView spidTabView;
    private SpidPagerFragmentTemplate.TabLoadingState spidLoadingState;

    /**
     * Retrieve if it has not been yet, the SpidTabView passed in the arguments of the fragment
     * @return spidTabView
     */
    protected SpidTabView getSpidTabView() {
        if (spidTabView == null && getArguments() != null && getArguments().getSerializable(SPID_TAB_VIEW_EXTRA) != null) {
            spidTabView = (SpidTabView) getArguments().getSerializable(SPID_TAB_VIEW_EXTRA);
        }
        return spidTabView;
    }

    /**
     * Retrieve if it has not been yet, the {@link com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate.TabLoadingState}
     * passed in the arguments of the fragment
     * @return spidLoadingState
     */
    protected SpidPagerFragmentTemplate.TabLoadingState getLoadingState() {
        if (spidLoadingState == null && getArguments() != null && getArguments().getSerializable(SPID_TAB_VIEW_LOADING_STATE) != null) {
            spidLoadingState = (SpidPagerFragmentTemplate.TabLoadingState) getArguments().getSerializable(SPID_TAB_VIEW_LOADING_STATE);
        }
        return spidLoadingState;
    }


    @Override
    public boolean isDataAvailable() {
        // Both the tab view and its state must come from the arguments; otherwise nothing is
        // displayed or requested.
        return getLoadingState() != null && getSpidTabView() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDataAvailable()) {
            // Forcing the refresh on creation makes the placeholder ask the parent to load its
            // tab.
            updateDisplayInternal(getLoadingState(), true);
        }
    }

    /**
     * Updates the display based on the state of the target {@link com.ei.spidengine.bo.tabs.SpidTabView}
     * It may vary a lot depending on the implementation of the abstract template
     * @param newState new loading state of the target {@link com.ei.spidengine.bo.tabs.SpidTabView}
     * @param forceRefresh you can force the refresh to the {@link SpidPagerFragmentTemplate#callSpidTab(com.ei.spidengine.bo.tabs.SpidTabView)}
     */
    public void updateDisplayInternal(SpidPagerFragmentTemplate.TabLoadingState newState, boolean forceRefresh) {
        // The state is also written back into the arguments so a recreated fragment starts from
        // the latest state.
        if(newState != getLoadingState() || forceRefresh) {
            // state has changed, we update global state and display
            getArguments().putSerializable(SPID_TAB_VIEW_LOADING_STATE, newState);
            spidLoadingState = newState;

            updateDisplay(newState);

            if(forceRefresh) {
                // Ask the parent to reload the target tab view
                requestRefresh();
            }
        }
    }

    /**
     * Updates the display depending on the given state
     * @param newState which defines which kind of display we will have
     */
    protected void updateDisplay(SpidPagerFragmentTemplate.TabLoadingState newState) {
        // IDLE and LOADING look the same; only ERROR shows the reload view.
        switch(newState) {
            case LOADING:
            case IDLE:
                hideErrorReloadView();
                break;
            case ERROR:
                showErrorReloadView();
                break;
        }
    }

    @Override
    public void refresh() {
        requestRefresh();
    }


    /**
     * Ask the {@link SpidPagerFragmentTemplate#callSpidTab(com.ei.spidengine.bo.tabs.SpidTabView)} method
     * to reload the target {@link com.ei.spidengine.bo.tabs.SpidTabView}
     */
    protected void requestRefresh() {
        // The parent fragment is assumed to be the pager template; when there is no parent nothing
        // is requested.
        if (getParentFragment() != null) {
            ((SpidPagerFragmentTemplate)getParentFragment()).callSpidTab(getSpidTabView());
        }
    }
}
