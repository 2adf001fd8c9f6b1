package com.ei.vvm.controls.fragments.vvm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.activities.EIActivity;
import com.ei.views.EITableCellView;
import com.ei.vvm.R;
import com.ei.vvm.controls.fragments.template.SpidsterListFragmentTemplate;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.models.InfosItem;
import com.ei.vvm.views.list.info.InfoCell;

import java.io.File;
import java.util.ArrayList;

/**
 * Custom Android Fragment class related to the Informations fragment. This controller does not
 * provide any services / notifications and only handles its own layout.
 */
public class InfosFragment extends SpidsterListFragmentTemplate {
  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(final Bundle inSavedInstanceState) {
    super.onCreate(inSavedInstanceState);
    getActivity().setTitle(R.string.infos_title);
    // The title is set before filling, and the list is built only once per creation.
    fillList();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume() {
    super.onResume();
    ((EIActivity) getActivity()).closeSlidingMenu();
  }

  protected void fillList() {
    ArrayList<EIListItem> lItems = new ArrayList<EIListItem>();

    ApplicationLogic fApplicationLogic = ApplicationLogic.getInstance(getActivity());

    InfosItem itemFAQ = new InfosItem();
    itemFAQ.setTitle(getString(R.string.infos_faq));
    itemFAQ.setValue(null);

    InfosItem itemTutoriel = new InfosItem();
    itemTutoriel.setTitle(getString(R.string.infos_tutoriel));
    itemTutoriel.setValue(null);

    InfosItem itemEULA = new InfosItem();
    itemEULA.setTitle(getString(R.string.infos_eula));
    itemEULA.setValue(null);

    InfosItem itemVersion = new InfosItem();
    itemVersion.setTitle(getString(R.string.infos_version));
    itemVersion.setValue(getApplicationVersion());

    // Tutorial and FAQ appear only when enabled, then EULA and version always, in that order; the
    // version row cannot be selected.
    if (fApplicationLogic.isTutorialEnabled() == true)
      lItems.add(new EIListItem(EIListViewType.VIEW_TYPE_1, itemTutoriel, true));
    if (fApplicationLogic.isFAQEnabled() == true)
      lItems.add(new EIListItem(EIListViewType.VIEW_TYPE_1, itemFAQ, true));
    lItems.add(new EIListItem(EIListViewType.VIEW_TYPE_1, itemEULA, true));
    lItems.add(new EIListItem(EIListViewType.VIEW_TYPE_1, itemVersion, false));

    replaceItems(lItems);

    if (fApplicationLogic.getShouldOpenSlidingMenu() == true) {
      fApplicationLogic.setShouldOpenSlidingMenu(false);
    } else {
      ((EIActivity) getActivity()).closeSlidingMenu();
    }
  }

  /**
   * called when a specific item is selected in the list
   * 
   * @param inItem
   *          - user selected Infos item
   */
  @Override
  public void itemWasSelected(final Object inItem) {

    // Selection is matched by title, so every title must stay distinct across the string
    // resources.
    InfosItem lItem = (InfosItem) inItem;

    if (lItem.getTitle().equals(getString(R.string.infos_faq)) == true) {
      // we call the FAQs URL
      displayWebView(getString(R.string.info_faq_url));
    }

    if (lItem.getTitle().equals(getString(R.string.infos_tutoriel)) == true) {
      // we call the tutorial URL
      displayWebView(getString(R.string.info_tutorial_url));
    }

    if (lItem.getTitle().equals(getString(R.string.infos_eula)) == true) {
      // we call the EULA URL
      displayWebView(getString(R.string.eula_url));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EITableCellView getCellView(final EIListViewType inViewType) {
    return new InfoCell(getEIResourcesContext());
  }

  /**
   * Return application version from Android manifest
   * 
   * @return - String
   */
  private String getApplicationVersion() {
    final ApplicationLogic fApplicationLogicCtx = ApplicationLogic.getInstance(getActivity());
    String version = null;

    try {
      String ourpackageName = getActivity().getPackageName();
      PackageInfo packageInfo =
          getActivity().getPackageManager().getPackageInfo(ourpackageName, 0);
      // If the lookup fails the version stays null, and the debug prefix may then produce
      // "<environment> null".
      version = packageInfo.versionName;
    } catch (Exception e) {

    }

    // In debug-environment mode the version is prefixed with the environment label and a space.
    if (fApplicationLogicCtx.displayDebugEnvironement() == true) {
      String envFrom = getEIString(R.string.environment) + " ";
      version = envFrom + version;
    }

    return version;
  }

  /**
   * Get Application size in MB
   * 
   * @param context
   *          - Context - context reference
   * @param packagename
   *          - String - the name of the package
   * @return size in MB
   */
  private float getApplicationSizeInMb(final Context context, final String packagename) {
    float size = -1;

    try {
      File f = new File(context.getPackageManager().
          getApplicationInfo(packagename, 0).publicSourceDir);
      // Integer division truncates: a 5,767,168-byte file (5.5 MiB) gives 5.0, and anything under
      // 1 MiB gives 0. Returns -1 when the lookup fails.
      size = f.length() / (1024 * 1024);
    } catch (Exception inExcept) {

    }
    return size;
  }

  /**
   * Display a webview with a specific URL
   * 
   * @param target URL of the web view
   */
  private void displayWebView(String target) {
    try {
      WebViewFragment wb = new WebViewFragment();
      Bundle b = new Bundle();
      // The key "url" must match the one WebViewFragment reads in onCreate.
      b.putString("url", target);
      wb.setArguments(b);
      // The web view is added or replaced as a single fragment; any failure is swallowed.
      getEIActivity().addOrReplaceSingleFragment(wb, true);
    } catch (Exception e) {

    }
  }

}
