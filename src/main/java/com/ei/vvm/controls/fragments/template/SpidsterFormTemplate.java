package com.ei.vvm.controls.fragments.template;

import android.view.View;

import com.ei.preferences.NullPreferencesException;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.vvm.configuration.SpidsterPreferences;
import com.ei.vvm.controls.fragments.common.SpidsterFragCommonImpl;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

/**
 * Top level from which inherit all the fragment used in the application. It inherit all the
 * functionalities supported by the {@link SpidFormFragmentTemplate} plus additional ones like,
 * handling to show error when there are communication issue with the application backend, etc.
 */
public abstract class SpidsterFormTemplate extends SpidFormFragmentTemplate {

  /**
   * One helper per fragment instance, created with it and never replaced.
   */
  private final SpidsterFragCommonImpl commonFragImpl;

  public SpidsterFormTemplate() {
    commonFragImpl = new SpidsterFragCommonImpl(this);
  }

  /*
   * (non-Javadoc)
   * @see com.ei.spidengine.controls.templates.SpidFormFragmentTemplate#
   * onValidateCancelButtonsRequested(com.ei.spidengine .bo.SpidAction,
   * com.ei.spidengine.bo.SpidAction)
   */
  @Override
  protected void onValidateCancelButtonsRequested(SpidAction validateAction,
      SpidAction cancelAction) {

  }

  /*
   * (non-Javadoc)
   * @see
   * com.ei.spidengine.controls.templates.SpidFormFragmentTemplate#updateErrorState(com.ei.
   * spidengine.bo.page .item.SpidItem, android.view.View)
   */
  @Override
  public void updateErrorState(SpidItem spidItem, View spidItemView) {

  }

  /*
   * (non-Javadoc)
   * @see
   * com.ei.spidengine.controls.templates.SpidFormFragmentTemplate#updateVisibilityState
   * (com.ei.spidengine.bo.page .item.SpidItem, android.view.View)
   */
  @Override
  public void updateVisibilityState(SpidItem spidItem, View spidItemView) {

  }

  /*
   * (non-Javadoc)
   * @see
   * com.ei.spidengine.controls.templates.SpidFormFragmentTemplate#onDynamicRefreshRunning
   * ()
   */
  @Override
  public void onDynamicRefreshRunning() {

  }

  /*
   * (non-Javadoc)
   * @see
   * com.ei.spidengine.controls.templates.SpidFormFragmentTemplate#onDynamicRefreshOver
   * ()
   */
  @Override
  public void onDynamicRefreshOver() {

  }

  /*
   * (non-Javadoc)
   * @see
   * com.ei.spidengine.controls.templates.SpidFormFragmentTemplate#onDynamicRefreshError
   * (android.view.View.OnClickListener)
   */
  @Override
  public void onDynamicRefreshError(final View.OnClickListener refreshListener) {

  }

  /**
   * The reload layout, the view check and the preferences all come from the shared helper, so the
   * three templates stay consistent when it changes.
   */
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
    // Shared error handling runs before the superclass version; swapping the two would change
    // which side reacts first to a failed web service.
    commonFragImpl.onError(error, service);
    super.onError(error, service);
  }

  @Override
  public void onServiceStarted(WebService service) {
    // Service start and finish are passed to the shared helper before the engine, matching the
    // detail and list templates.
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
    // Returns the application-specific preferences type; NullPreferencesException is passed on to
    // the caller unchanged.
    return commonFragImpl.getPreferences();
  }

}
