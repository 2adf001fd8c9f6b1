/*
 * Dialog that shows a loading message from its title in the layout's loading_message view, without
 * buttons. It can also hold a WebService reference through its getter and setter.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;
import com.ei.webservice.WebService;

public class EILoadingDialog extends EIDialog
{
    public WebService getLoadingWebservice() {
        return loadingWebservice;
    }

    public void setLoadingWebservice(WebService loadingWebservice) {
        this.loadingWebservice = loadingWebservice;
    }

    /**
     * Kept only in this field and not written to saved state.
     */
    private WebService loadingWebservice;

    public static EILoadingDialog newInstance(String loadingText, int layout)
    {
        EILoadingDialog frag = new EILoadingDialog();

        // The loading text is stored as the title, so the base class saves and restores it.
        frag.setTitle(loadingText);
        frag.setLayoutId(layout);


        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        ViewGroup layout = (ViewGroup) inflater.inflate(layoutId, container);

        if (title != null) {
            ((TextView) layout.findViewById(R.id.loading_message)).setText(title);
        }

        // The dummy view lets the base class run its attach-and-visibility check for this dialog
        // too.
        addDummyView((ViewGroup) layout.findViewById(R.id.dialog_root));

        return layout;
    }
}
