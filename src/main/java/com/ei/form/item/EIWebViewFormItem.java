/*
 * Form item that wraps a WebView for display only: it exposes no value or object, never reports
 * itself empty, and ignores save and restore.
 */
package com.ei.form.item;

import android.view.View;
import android.webkit.WebView;

public class EIWebViewFormItem extends EIGenericFormItem implements EIWidgetInterface<WebView> {

   protected final WebView webView;

    public EIWebViewFormItem(WebView webView, View mainContainer) {
        super(mainContainer, null);
        this.webView = webView;
    }

    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public WebView getWidget() {
        return webView;
    }

    public void setContenu(String data, String mimeType, String encoding) {
        // Loads the given string as the page content instead of fetching a URL, passing empty
        // strings as the base and history URLs.
        webView.loadDataWithBaseURL("", data, mimeType, encoding, "");
    }

    @Override
    public void setValueFrom(EIGenericFormItem sameFormItem) {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void saveValue() {

    }

	@Override
	public Object getValue() {
		return null;
	}
}
