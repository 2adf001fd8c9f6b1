/*
 * Extends the engine's list fragment template with a fixed list layout. The error-reload layout,
 * the spid-view flag, the preferences and the web service callbacks go to a shared helper bound to
 * this fragment. Subclasses inherit these and supply their own items and cells.
 */
package com.ei.vvm.controls.fragments.template;

import com.ei.preferences.NullPreferencesException;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.vvm.R;
import com.ei.vvm.configuration.SpidsterPreferences;
import com.ei.vvm.controls.fragments.common.SpidsterFragCommonImpl;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

/**
 * Extension of standard {@link SpidListFragmentTemplate} and which provides some common
 * functionalities and overrides in the sub classes.
 */
public abstract class SpidsterListFragmentTemplate extends SpidListFragmentTemplate {

  /**
   * Created once in the constructor with this fragment passed in, so the helper acts on the
   * fragment it serves.
   */
  private final SpidsterFragCommonImpl commonFragImpl;

  public SpidsterListFragmentTemplate() {
    commonFragImpl = new SpidsterFragCommonImpl(this);
  }

  @Override
  public int getListLayout() {
    return R.layout.holder_list_default;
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
    // The helper handles the error before the base template does; service start and finish keep
    // the same order.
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
