/*
 * Holds a parsed service response whose content is either a single view or a set of tabs, with
 * getContent picking whichever is present.
 */
package com.ei.spidengine.webservice;

import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.webservice.WebServiceResponse;

public class SpidResponse extends WebServiceResponse {

    private SpidView view;
    private SpidTabs tabs;
    
    public SpidView getView() {
        return view;
    }

    public void setView(SpidView view) {
        this.view = view;
    }

    public SpidTabs getTabs() {
        return tabs;
    }

    public void setTabs(SpidTabs tabs) {
        this.tabs = tabs;
    }

    /**
     * The view wins when both are set; if neither is set, the result is null.
     */
    public SpidNavigableContent getContent() {
    	return (getView()!=null) ?  getView() : getTabs();
    }
 
    
}
