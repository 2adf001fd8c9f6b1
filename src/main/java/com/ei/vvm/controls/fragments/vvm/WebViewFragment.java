package com.ei.vvm.controls.fragments.vvm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.fragments.templates.EIWebViewFragmentTemplate;

/**
 * {@link WebViewFragment} implement providing a web view fragment
 * 
 * The URL to display is passed in the "url" argument.
 */

public class WebViewFragment extends EIWebViewFragmentTemplate {

  /**
   * {@inheritDoc}
   */
  @Override
  protected int getErrorReloadLayoutId() {
    // Zero means this fragment supplies no reload layout.
    return 0;
  }

  /*
   * (non-Javadoc)
   * @see com.ei.controls.fragments.templates.EIWebViewFragmentTemplate#setURL(java.lang.String)
   */
  @Override
  public void setURL(String url) {
    super.setURL(url);
  }

  /*
   * (non-Javadoc)
   * @see com.ei.controls.fragments.templates.
   * EIWebViewFragmentTemplate#onCreateMainView(android.view .LayoutInflater,
   * android.view.ViewGroup)
   */
  @Override
  public View onCreateMainView(LayoutInflater inInflater, ViewGroup inContainer) {
    return super.onCreateMainView(inInflater, inContainer);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(final Bundle inSavedInstanceState) {
    super.onCreate(inSavedInstanceState);
    // Reads the "url" argument set by the caller; a fragment created without arguments will fail
    // here.
    setURL(getArguments().getString("url"));
  }

}
