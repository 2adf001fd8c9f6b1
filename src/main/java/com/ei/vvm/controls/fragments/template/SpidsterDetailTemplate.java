/*
 * Adapts the engine's detail fragment template. The error-reload layout, the spid-view flag, the
 * preferences and the web service start, finish and error callbacks all go to a shared helper
 * created for this fragment. For the three service callbacks the helper runs first and the base
 * template's handling follows.
 */
package com.ei.vvm.controls.fragments.template;

import com.ei.preferences.NullPreferencesException;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.vvm.configuration.SpidsterPreferences;
import com.ei.vvm.controls.fragments.common.SpidsterFragCommonImpl;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

public class SpidsterDetailTemplate extends SpidDetailFragmentTemplate {

  /**
   * Helper built in the constructor with this fragment; being final, one instance serves the
   * fragment for its whole life.
   */
  private final SpidsterFragCommonImpl commonFragImpl;

  public SpidsterDetailTemplate() {
    commonFragImpl = new SpidsterFragCommonImpl(this);
  }

  @Override
  public int getErrorReloadLayoutId() {
    return commonFragImpl.getErrorReloadLayoutId();
  }

  @Override
  public boolean willDisplayASpidView() {
    return commonFragImpl.willDisplayASpidView();
  }

  @Override
  public void onError(WebServiceException error, WebService service) {
    commonFragImpl.onError(error, service);
    super.onError(error, service);
  }

  @Override
  public void onServiceStarted(WebService service) {
    commonFragImpl.onServiceStarted(service);
    super.onServiceStarted(service);
  }

  @Override
  public void onServiceFinished(WebService service) {
    commonFragImpl.onServiceFinished(service);
    super.onServiceFinished(service);
  }

  @Override
  public SpidsterPreferences getPreferences() throws NullPreferencesException {
    return commonFragImpl.getPreferences();
  }

}
