/*
 * Shows a block of HTML as a detail element by inflating a layout that holds a WebView and loading
 * the stored markup into it. Callers construct it with the HTML and a layout id, then call
 * inflateAndFillView, which builds the view, configures the WebView, loads the content and then
 * notifies any inflate listener. The inflated view is kept so getInflatedView returns it
 * afterwards.
 */
package com.ei.detail;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ei.R;

public class EIDetailWebView extends EIDetailElement
{
    protected String htmlContent;
    protected int layoutId;
    protected View inflatedView;

    /**
     * The superclass gets null for its first two arguments; this class keeps its own copies of the
     * layout id and HTML, and getLayoutId reads the local copy.
     */
    public EIDetailWebView(String htmlContent, int layoutId)
    {
        super(null, null, layoutId);
        this.htmlContent = htmlContent;
        this.layoutId = layoutId;
    }

    @Override
    public int getLayoutId()
    {
        return layoutId;
    }

    @Override
    public void setLayoutId(int layoutId)
    {
        this.layoutId = layoutId;
    }

    @Override
    public View getInflatedView()
    {
        return inflatedView;
    }

    public String getHtmlContent()
    {
        return htmlContent;
    }

    private static final int DEFAULT_FONT_SIZE = 16;

    /**
     * Subclasses override this to change the WebView's default text size; the base value is 16.
     */
    protected Integer getDefaultFontSize() {
        return DEFAULT_FONT_SIZE;
    }

    @Override
    public View inflateAndFillView(LayoutInflater layoutInflater, ViewGroup itemViewHolder)
    {
        // attachToRoot is false, so the returned view is not added to itemViewHolder here and the
        // caller must add it.
        inflatedView = layoutInflater.inflate(getLayoutId(), itemViewHolder, false);
        // The layout must contain a WebView with id content_WV, or the cast or the calls below
        // fail.
        WebView wv = (WebView) inflatedView.findViewById(R.id.content_WV);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.getSettings().setDefaultFontSize(getDefaultFontSize());
        // The HTML string is loaded directly as UTF-8 text/html with an empty base URL instead of
        // being fetched.
        wv.loadDataWithBaseURL("", htmlContent, "text/html", "utf-8", "");
        if (onInflateListener != null) {
            onInflateListener.onElementInflated(this, inflatedView);
        }
        return inflatedView;
    }
}
