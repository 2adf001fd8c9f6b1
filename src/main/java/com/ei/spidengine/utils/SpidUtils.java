package com.ei.spidengine.utils;

import android.view.View;

import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.ResourcesUtils;
import com.ei.webservice.WebServiceCallPolicy;

import java.util.HashMap;

/**
 * Layout lookups and link dispatch for Spid items.
 */
public class SpidUtils {
    /**
     * Find and get the layout for this spidView
     *
     * @param spidView an object having a "layout"
     * @return a layout id
     */
    public static Integer retrieveTemplateFromSpidView(SpidView spidView) {
        return SpidUtils.retrieveTemplateFromSpidView(spidView.getLayout());
    }

    /**
     * Find and get the layout for this spidTab
     *
     * @param spidTabs an object having a "layout"
     * @return a layout id
     */
    public static Integer retrieveTemplateFromSpidTabs(SpidTabs spidTabs) {
        return SpidUtils.retrieveTemplateFromSpidView(spidTabs.getLayout());
    }

    /**
     * Find and get the layout for this layoutName
     *
     * @param layoutName a named layout
     * @return a layout id
     */
    public static Integer retrieveTemplateFromSpidView(String layoutName) {
        // Null when layoutName is null; otherwise whatever ResourcesUtils returns.
        Integer layoutId = null;

        if (layoutName != null) {
            layoutId = ResourcesUtils.getLayout(SpidApplication.getResourcesContext(), layoutName);
        }

        return layoutId;
    }

    /**
     * Defaults mainCall to true.
     */
    public static SpidWebservice callSpidWebServiceFromFragment(EIFragment spidFragment, SpidLink spidLink, HashMap<String, Object> parameters, SpidWebServiceListener spidWebServiceListener, View callingView) {
        return callSpidWebServiceFromFragment(spidFragment, spidLink, parameters, spidWebServiceListener, callingView, true);
    }

    /**
     * The webservice is returned even when mocked, so callers can keep a handle to it.
     */
    public static SpidWebservice callSpidWebServiceFromFragment(EIFragment spidFragment, SpidLink spidLink, HashMap<String, Object> parameters, SpidWebServiceListener spidWebServiceListener, View callingView, boolean mainCall) {
        SpidWebservice spidWebservice = SpidApplication.getSpidApplication().getSpidWebservice(spidLink, parameters, spidWebServiceListener);

        SpidPerformanceWatcher.resetTimestamp(spidWebservice);

        spidWebservice.setCallingView(callingView);

        // If mocking call, load the mock data instead of calling the server.
        if (spidLink.getType() != null && spidLink.getType().equals(SpidLink.SpidLinkType.FILE)) {
            SpidMocker.mockServiceCall(spidWebservice, spidLink.getUrl());
        }
        else {
            // Only a non-dynamic main call goes through callMainWebService, handling loading and
            // errors without the reload view; dynamic or secondary calls use callWebService.
            if(!spidWebservice.isDynamicLoading() && mainCall) {
                spidFragment.callMainWebService(spidWebservice, WebServiceCallPolicy.HANDLE_LOADING | WebServiceCallPolicy.HANDLE_ERRORS | WebServiceCallPolicy.IGNORE_RELOAD_VIEW);
            }
            else {
                spidFragment.callWebService(spidWebservice);
            }
        }

        return spidWebservice;
    }

    /**
     * Embedded next content takes precedence over the item's link.
     */
    public static void handleItemClick(SpidItem item, EIFragment spidFragment, View clickedView) {
        // If there is some data in item nextContent then prepare and open it directly, ignore the spidItem link.
        if (item.getNextContent() != null) {
            SpidActivity.startWithSpidResponse(item.getNextContent(), spidFragment, clickedView);
        }
        else {
            // Find out what to do with this link (native function or web service call)
            handleLinkClick(item.getLink(), null, spidFragment, clickedView);
        }
    }

    /**
     * Null links do nothing. Non-native links need spidFragment to implement
     * SpidWebServiceListener, or the cast throws ClassCastException.
     */
    public static void handleLinkClick(SpidLink spidLink, HashMap<String, Object> parameters, EIFragment spidFragment, View clickedView) {
        if (spidLink != null) {
            // Find out what to do with this link (native function or web service call)
            if (spidLink.getType() == SpidLink.SpidLinkType.NATIVE) {
                SpidLink.SpidNativeFunction function = SpidApplication.getSpidApplication().getNativeFunctionSupport(spidLink);

                // No supported function means the application is told it was requested; otherwise
                // it is handled with the function found.
                if (function == null) {
                    SpidApplication.getSpidApplication().nativeFunctionRequested(spidFragment, spidLink, clickedView);
                }
                else {
                    SpidApplication.getSpidApplication().nativeFunctionHandled(spidFragment, spidLink, clickedView, function);
                }
            }
            else {
                callSpidWebServiceFromFragment(spidFragment, spidLink, parameters, (SpidWebServiceListener) spidFragment, clickedView);
            }
        }
    }
}
