/*
 * A WebView with JavaScript on, which asks for focus as soon as it is built. setListener reports
 * loading progress and completion to a callback, and setRedirectPage records a page that back()
 * will not navigate past. Both install a WebViewClient, so whichever runs later replaces the
 * client set by the earlier one. The clients share the fields loadFinished, depth, firstURL and
 * listener.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class EIWebView extends WebView
{
	/**
	 * Set only once, by setRedirectPage's client on the third page start; back() returns false
	 * while the view shows this URL.
	 */
	private String firstURL;
	private boolean loadFinished = false;
	/**
	 * Counts every onPageStarted, redirects included, from the time setRedirectPage's client is
	 * installed.
	 */
	private int depth = 0;
	private WebViewLoadingListener listener = null;
	
	public interface WebViewLoadingListener
	{
		void onProgressChanged(int progress);
		void onLoadFinished();
	}
	
	public EIWebView(Context context)
	{
		super(context);
		this.getSettings().setJavaScriptEnabled(true);
		this.requestFocus(View.FOCUS_DOWN);
	}
	
	public EIWebView(Context context, AttributeSet attrSet) 
	{
		super(context, attrSet);
		this.getSettings().setJavaScriptEnabled(true);
		this.requestFocus(View.FOCUS_DOWN);
	}
	
	public void setListener(final WebViewLoadingListener webViewLoadingListener)
	{
		listener = webViewLoadingListener;
		this.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				// Progress is forwarded only until loadFinished turns true; once it is true, a
				// later 100 still triggers onLoadFinished, but other values are dropped.
				if(loadFinished == false)
					if(webViewLoadingListener!=null)webViewLoadingListener.onProgressChanged(progress);
				if(progress == 100 ){
					loadFinished = true;
					if(webViewLoadingListener!=null)webViewLoadingListener.onLoadFinished();
				}
			}
		});
		this.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning false lets the WebView load every link itself instead of passing it to
				// another app.
				return false;
			}
			
			@Override
		    public void onPageFinished(WebView view, String url)
			{
				loadFinished = true;
				if(webViewLoadingListener!=null)webViewLoadingListener.onLoadFinished();
			}
		});
	}
	
	public void setRedirectPage()
	{
		this.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The third started page is remembered as the point back() stops at
				depth++;
				// With starts 1, 2 and 3, the third URL is stored; later starts push depth past 3
				// and never overwrite it.
				if(depth==3)firstURL = url;
			}
			
			@Override
		    public void onPageFinished(WebView view, String url)
			{
				loadFinished = true;
				// Uses the listener field rather than a captured parameter, so the callback set by
				// an earlier setListener still gets told when a page finishes.
				if(listener!=null)listener.onLoadFinished();
			}
		});
	}
	
	public boolean back()
	{
		// Before the third page start firstURL is null, so every call goes back and returns true,
		// even when there is no history to go back to.
		if(firstURL!=null&&this.getUrl().equals(firstURL))return false;
		else{
			this.goBack();
			return true;
		}
	}
	
	public void setUrl(String url)
	{
		this.loadUrl(url);
	}
	
	public void setHtml(String html)
	{
		this.getSettings().setDefaultTextEncodingName("UTF-8");
		// The null base URL and null history URL mean the HTML is loaded with no base address for
		// relative links.
		this.loadDataWithBaseURL(null, html, "text/html", "UTF-8",null);
	}
	
	public void setHtml(String html, String encoding)
	{
		// The encoding becomes the default text encoding and is also the encoding for this data;
		// the one-argument overload uses UTF-8 for both.
		this.getSettings().setDefaultTextEncodingName(encoding);
		this.loadDataWithBaseURL(null, html, "text/html", encoding,null);
	}
}
