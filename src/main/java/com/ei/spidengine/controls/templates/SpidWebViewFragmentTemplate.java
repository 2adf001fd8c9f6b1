/*
 * Shows a SpidView's source link in a web view when willDisplayASpidView() is true, and otherwise
 * leaves every step to the base web view template. The SpidView is read once from the fragment
 * arguments and cached. After the base class builds the view, fillWebView finds the web view and
 * progress layout, installs the loading client and sets the URL. Back presses first walk the web
 * history. Options-menu actions and web service responses are handed to SpidFragmentCommon and
 * SpidActivity.
 */
package com.ei.spidengine.controls.templates;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ei.controls.fragments.templates.EIWebViewFragmentTemplate;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.views.EIWebView;

/**
 * Spid webview template
 */
public abstract class SpidWebViewFragmentTemplate extends EIWebViewFragmentTemplate implements SpidInheritanceInterface, SpidWebServiceListener {

    private SpidView spidView;
    private EIWebView webView;
    private ViewGroup progressBar;

    @Override
    public int getDetailLayout() {
        // In Spid mode the layout id comes from the template named by the SpidView; otherwise the
        // base detail layout is used.
        return willDisplayASpidView() ? SpidUtils.retrieveTemplateFromSpidView(getSpidView()) : super.getDetailLayout();
    }

    @Override
    protected int getErrorReloadLayoutId() {
        return 0;
    }

    /**
     * Returns null outside Spid mode or when the argument is missing; once read, the cached value
     * is reused on later calls.
     */
    private SpidView getSpidView() {
        if (!willDisplayASpidView()) {
            return null;
        } else if (spidView == null && getArguments() != null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null) {
            spidView = (SpidView) getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
        }
        return spidView;
    }

    @Override
    public boolean isDataAvailable() {
        // Outside Spid mode nothing is needed; in Spid mode a SpidView must be present in the
        // arguments.
        return !willDisplayASpidView() || getSpidView() != null;
    }

    @Override
    public void onCreateWithCache(Bundle savedInstanceState) {
        super.onCreateWithCache(savedInstanceState);
        if (willDisplayASpidView()) {
            // Resets the timer here so the logPerformance call in onCreateMainViewWithCache
            // measures the time from creation to view creation.
            SpidPerformanceWatcher.resetTimestamp(getSpidView());
        }
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View spidFragmentView = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);
        if (willDisplayASpidView()) {
            // Assumes getSpidView() is non-null here and that the view from super contains
            // holder_WV and the progress layout.
            fillWebView(spidFragmentView);
            SpidPerformanceWatcher.logPerformance("create fragment view for " + getSpidView().getTitle() + " " + getSpidView(), getSpidView());
        }
        return spidFragmentView;
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the container only supplies layout parameters.
        return willDisplayASpidView() ? inflater.inflate(getDetailLayout(), container, false) : super.onCreateMainView(inflater, container);
    }

    private void fillWebView(View spidFragmentView) {
        // These fields are read by webViewClient and onBackPressed, so they must be set before any
        // page event or back press.
        webView = (EIWebView) spidFragmentView.findViewById(R.id.holder_WV);
        progressBar = (ViewGroup) spidFragmentView.findViewById(R.id.webview_progress_PR_layout);
        webView.setWebViewClient(webViewClient);
        SpidLink link = getSpidView().getSource().getLink();
        // Only relative links receive the root; absolute links get null, and getFinalUrlToLoad
        // does not use it for them.
        webView.setUrl(getFinalUrlToLoad(link.getType() == SpidLink.SpidLinkType.RELATIVE ? getRootUrl() : null, link));
    }

    protected String getRootUrl() {
        // Subclasses that show relative links must override this; absolute links never call it.
        throw new UnsupportedOperationException("You must define a root url in subclasses.");
    }

    protected String getFinalUrlToLoad(String root, SpidLink link) {
        String url;
        if (link.getType() == SpidLink.SpidLinkType.RELATIVE) {
            // Plain concatenation with no separator added, e.g. root "a/" and link "b.html" give
            // "a/b.html".
            url = root + link.getUrl();
        } else {
            url = link.getUrl();
        }
        Log.d("Url loaded in WebView : " + url);
        return url;
    }

    /**
     * Hides the web view behind the progress layout from page start until page finish; this also
     * runs for each navigation, including goBack.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the press while web history remains; otherwise the base template
        // handles it.
        if (willDisplayASpidView() && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (willDisplayASpidView()) {
            // Spid link actions are added after the menu items from the base class.
            SpidFragmentCommon.onCreateOptionsMenu(menu, this, getSpidView());
        }
    }

    @Override
    public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebservice webservice) {
        // A response to a service started from this fragment opens a new SpidActivity, passing the
        // view that made the call.
        SpidActivity.startWithSpidResponse(spidResponse, this, webservice.getCallingView());
    }
}
