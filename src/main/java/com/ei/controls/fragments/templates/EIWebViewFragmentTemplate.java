/*
 * Fragment that shows either an HTML string or a URL in an EIWebView from its inflated layout.
 * setContent and setURL called before the view exists store their argument, and onCreateMainView
 * replays it. If both were stored, only the content is loaded and the URL stays pending. A
 * finished load hides the progress view, and a custom WebViewClient sends tel:, mailto: and geo:
 * links to other apps.
 */
package com.ei.controls.fragments.templates;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.views.EIWebView;

public abstract class EIWebViewFragmentTemplate extends EIFragment implements EIFragmentCommonInterface, EIWebView.WebViewLoadingListener {

    private EIWebView webViewHolder;
    private View progressView;
    /**
     * Pending content or URL, kept until onCreateMainView creates the web view.
     */
    private String futurContent, futurURL;


    public EIWebView getWebViewHolder() {
        return webViewHolder;
    }


    public int getDetailLayout() {
        return R.layout.lisa_webview_layout;
    }

    public void setContent(String content) {
        if (webViewHolder != null) {
            webViewHolder.getSettings().setJavaScriptEnabled(true);
            webViewHolder.setBackgroundColor(Color.TRANSPARENT);
            webViewHolder.setRedirectPage();
            webViewHolder.setListener(this);
            // Loads the HTML with an empty base URL and an empty history URL.
            webViewHolder.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
        } else {
            futurContent = content;
        }
    }

    public void setURL(String url){
        if (webViewHolder != null) {
            webViewHolder.getSettings().setJavaScriptEnabled(true);
            webViewHolder.setBackgroundColor(Color.TRANSPARENT);
            webViewHolder.setRedirectPage();
            webViewHolder.setListener(this);
            webViewHolder.loadUrl(url);
        } else {
            futurURL = url;
        }
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
        View mainView = inflater.inflate(getDetailLayout(), container, false);
        webViewHolder = (EIWebView) mainView.findViewById(R.id.holder_WV);
        progressView = mainView.findViewById(R.id.webview_progress_PR_layout);

        // Content takes priority; if both were pending, futurURL is left set and not loaded.
        if (futurContent != null) {
            setContent(futurContent);
            futurContent = null;
        } else if (futurURL!=null){
            setURL(futurURL);
            futurURL = null;
        }

        // Installs the link-handling client after the pending load has been started.
        setClickable();

        return mainView;
    }

    @Override
    public void onLoadFinished() {
        // Uses the progress view found in onCreateMainView.
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    public void setClickable() {
        // Opens tel:, mailto: and geo: links in the appropriate app
        webViewHolder.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. Since this starts
                // true, every URL counts as handled while no activity is attached.
                boolean handled = true;

                if (getEIActivity() != null) {
                    // Handle tel: links by starting the dialler
                    if (url.startsWith("tel:"))
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    else if (url.startsWith("mailto:")) {
                        String email = url.replaceFirst("mailto:", "").trim();

                        // Handle mailto: links by starting an appropriate app
                        Intent i = new Intent(Intent.ACTION_SEND);
                        // EXTRA_EMAIL takes an array of addresses, so the single address is
                        // wrapped in one.
                        i.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        startActivity(i);
                    } else if (url.startsWith("geo:")) {
                        // Handle geo links by starting an appropriate app
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The geo: URI is passed unchanged for any app that can view it.
                        startActivity(i);
                    } else
                        handled = false;
                }

                return handled;
            }
        });
    }
}
