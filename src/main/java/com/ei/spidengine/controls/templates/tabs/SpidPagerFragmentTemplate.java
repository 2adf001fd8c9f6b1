package com.ei.spidengine.controls.templates.tabs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ei.controls.fragments.templates.EIPagerFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.HashMap;

/**
 * Pager template whose tabs are Spid views, either inline or loaded on demand, with a placeholder
 * shown while a tab loads.
 */
public abstract class SpidPagerFragmentTemplate extends EIPagerFragmentTemplate implements SpidWebServiceListener, SpidFragmentCommonInterface, SpidInheritanceInterface {

    /**
     * Defines the differents states of a tab during its loading process
     */
    public enum TabLoadingState {
        IDLE,
        LOADING,
        ERROR;
    }

    /**
     * Cached from the arguments on first use; getCount and getFragment assume it is present.
     */
    private SpidTabs spidTabs;

    /**
     * Map of tab views to their loading state
     */
    private HashMap<SpidTabView,TabLoadingState> loadingTabViews = new HashMap<SpidTabView, TabLoadingState>();
    /**
     * Map of the SpidTabViews that are fully loaded and their respective SpivView
     */
    private HashMap<SpidTabView,SpidView> loadedTabViews = new HashMap<SpidTabView, SpidView>();

    /**
     * Lazily initializes and retrieve the spidTabs from the arguments
     * @return the {@link com.ei.spidengine.bo.tabs.SpidTabs} in the arguments
     */
    protected SpidTabs getSpidTabs() {
        if (spidTabs == null) {
            // Fails with a null pointer if the fragment has no arguments.
            spidTabs = (SpidTabs) getArguments().getSerializable(SpidActivity.SPID_TABS_EXTRA);
        }
        return spidTabs;
    }

    @Override
    protected int getLayoutId() {
        return willDisplayASpidView() ? SpidUtils.retrieveTemplateFromSpidTabs(getSpidTabs()) : super.getLayoutId();
    }

    @Override
    public boolean isDataAvailable() {
        return !willDisplayASpidView() || getSpidTabs() != null;
    }

    @Override
	protected int getErrorReloadLayoutId() {
		return 0;
	}

	@Override
	public Drawable getViewPagerDrawableSeparator() {
		return null;
	}

    @Override
    public int getCount() {
        // The tab count is fixed by the tab list; loading state never changes it.
        return getSpidTabs().getTabViews().size();
    }

    @Override
    public Fragment getFragment(int position) {
        return getFragmentFromSource(getSpidTabs().getTabViews().get(position));
    }

    /**
     * Builds the fragment displaying the given {@link com.ei.spidengine.bo.tabs.SpidTabView}
     * @param spidTabView to be displayed
     * @return the fragment of the loaded view, or a placeholder fragment while it is loading
     */
    private Fragment getFragmentFromSource(SpidTabView spidTabView) {
        final Fragment fragment;
        // Order matters: an inline view wins, then a cached loaded view; only otherwise is a load
        // started and a placeholder returned.
        if (spidTabView.getSource().getView() != null) {
            // Inline view
            fragment = SpidFragmentCommon.instantiateSpidViewFragment(spidTabView.getSource().getView());
        } else if (loadedTabViews.get(spidTabView) != null) {
            // Previously loaded view
            fragment = SpidFragmentCommon.instantiateSpidViewFragment(loadedTabViews.get(spidTabView));
        } else {
            // Target view not loaded yet
            loadSource(spidTabView);

            // Displaying a placeholder fragment
            final Bundle arguments = new Bundle();
            arguments.putSerializable(SpidPlaceholderLoadingFragment.SPID_TAB_VIEW_EXTRA, spidTabView);
            arguments.putSerializable(SpidPlaceholderLoadingFragment.SPID_TAB_VIEW_LOADING_STATE, loadingTabViews.get(spidTabView));
            Class<? extends Fragment> fragmentClass = SpidApplication.getSpidApplication().getSpidTabLoadingFragmentTemplateClass(spidTabView, arguments);
            fragment = Fragment.instantiate(SpidApplication.getResourcesContext(), fragmentClass.getName(), arguments);
        }
        return fragment;
    }

    /**
     * Load the given view. We not allow here parallel loading of the same
     * {@link com.ei.spidengine.bo.tabs.SpidTabView}
     *
     * @param tabView to be loaded
     */
    private synchronized void loadSource(SpidTabView tabView) {
        // A tab seen for the first time is recorded as IDLE. Only IDLE starts a call, so a tab
        // that is LOADING or in ERROR is not reloaded from here; reload goes through callSpidTab
        // directly.
        TabLoadingState loadingState = loadingTabViews.get(tabView);

        if(loadingState == null) {
            loadingState = TabLoadingState.IDLE;
            loadingTabViews.put(tabView, loadingState);
        }

        switch(loadingState) {
            case IDLE:
                callSpidTab(tabView);
                break;
            default:
                // Do nothing and wait !
                break;
        }
    }

    /**
     * Call this method when a new view has been loaded and display updates are needed
     */
    private void invalidateDisplay() {
        // Refresh the viewPager
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Updates the state of the spidTabView and notify the state changed to the placeholding fragment
     * @param spidTabView for which the state has to be updated
     * @param newState new state of this tabview
     */
    private void updateTabViewState(SpidTabView spidTabView, TabLoadingState newState) {
        // Unchanged states are ignored, so the placeholder is notified only on a real transition.
        if(newState != loadingTabViews.get(spidTabView)) {
            loadingTabViews.put(spidTabView, newState);
            notifyPlaceHolderFragment(spidTabView);
        }
    }

    /**
     * We notify the fragment displaying this {@link com.ei.spidengine.bo.tabs.SpidTabView} state has
     * changed
     * @param spidTabView that change state.
     */
    private void notifyPlaceHolderFragment(SpidTabView spidTabView) {
        // Only a placeholder still shown at that position is updated; a tab already replaced by
        // its real fragment is left alone.
        final int index = getSpidTabs().getTabViews().indexOf(spidTabView);
        final Fragment instantiatedFragment = getInstantiatedFragment(index);
        if (instantiatedFragment != null && instantiatedFragment instanceof SpidPlaceholderLoadingFragment) {
            ((SpidPlaceholderLoadingFragment) instantiatedFragment).updateDisplayInternal(loadingTabViews.get(spidTabView), false);
        }
    }

    /**
     * Loads the content of the given tab view.
     *
     * @param spidTabView to be loaded
     */
    public void callSpidTab(final SpidTabView spidTabView) {
        // Updating view's state the fragment displayed by the viewPager can react
        updateTabViewState(spidTabView, TabLoadingState.LOADING);
        SpidWebServiceListener spidWebServiceListener = new SpidWebServiceListener() {
            @Override
            public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebservice webservice) {
                if (!(spidResponse.getContent() instanceof SpidView)) {
                    // Only SpidView contents can be displayed in tabs
                    throw new RuntimeException("Unsupported content type in tabs");
                }
                // The result is cached before the loading state is removed, so the next
                // getFragment call for this tab builds the real fragment.
                loadedTabViews.put(spidTabView, (SpidView) spidResponse.getContent());

                // Display the view
                loadingTabViews.remove(spidTabView);
                invalidateDisplay();
            }

            @Override
            public void onServiceStarted(WebService webService) {
            }

            @Override
            public void onError(WebServiceException webServiceError, WebService webService) {
                Log.e(webServiceError);
                // Updating view's state the fragment displayed by the viewPager can react
                updateTabViewState(spidTabView, TabLoadingState.ERROR);
            }

            @Override
            public void onServiceFinished(WebService webService) {
            }
        };
        // Called with this fragment as context and a private listener, so tab loads do not go
        // through onSpidServiceResponse below, which opens a new screen.
        SpidUtils.callSpidWebServiceFromFragment(this, spidTabView.getSource().getLink(), null, spidWebServiceListener, null, false);
    }

    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebservice webservice) {
        SpidActivity.startWithSpidResponse(spidResponse, this, webservice.getCallingView());
    }

    /**
     * Tabs never draw a divider after the last item of a section.
     */
    @Override
    public boolean drawDividerForLastItemInSection() {
        return false;
    }

    @Override
    public void onDetailElementAdded(SpidItem spidItem, EIDetailElement eiDetailElement) {
        // No new customization for now
    }
}
