package com.ei.vvm.controls.fragments.vvm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.activities.EIActivity;
import com.ei.views.EITableCellView;
import com.ei.vvm.R;
import com.ei.vvm.controls.fragments.template.SpidsterListFragmentTemplate;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.views.list.googleplay.GooglePlayCell;

import java.util.ArrayList;

/**
 * Custom Android Fragment class related to the Google Play we only and UI component that is with
 * no business logic. User is able to redirect his interest to rate the VVM or to launch the
 * master application. the Google Play is built based on a list. The {@link GooglePlayCell} has
 * picture and HTML text. The list and whith the cell are build internally from the
 * {@link SpidsterListFragmentTemplate} which already handle the logic of the fragment life cycle.
 */

@SuppressWarnings("javadoc")
public class GooglePlayFragment extends SpidsterListFragmentTemplate {

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(final Bundle inSavedInstanceState) {
    super.onCreate(inSavedInstanceState);
    // The list is built only once, at creation; onResume closes the menu but does not refill.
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

    lItems.add(new EIListItem(EIListViewType.VIEW_TYPE_1,
        getString(R.string.googleplay_rateapp), true));

    // Only the rate entry is listed, so the master-app branch in itemWasSelected is reached only
    // if a matching item is added.
    replaceItems(lItems);

    // A pending request to keep the sliding menu open is used once and then cleared; otherwise the
    // menu is closed.
    if (ApplicationLogic.getInstance(getEIActivity()).getShouldOpenSlidingMenu() == true) {
      ApplicationLogic.getInstance(getEIActivity()).setShouldOpenSlidingMenu(false);
    } else {
      ((EIActivity) getActivity()).closeSlidingMenu();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void itemWasSelected(final Object inItem) {
    // Items carry their title string, so selection is matched against the same string resources
    // used to build them.
    String fItemTitle = (String) inItem;
    if (fItemTitle.equals(getString(R.string.googleplay_rateapp)))
      rateVVM();
    if (fItemTitle.equals(getString(R.string.googleplay_masterapp)))
      launchMasterApp();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EITableCellView getCellView(final EIListViewType inViewType) {
    return new GooglePlayCell(getEIResourcesContext());
  }

  /**
   * Rating the application. To rate the application we start a new intent in order to visit the
   * proper URL.
   */
  private void rateVVM() {
    try {
      // The store link is built from this application's own package name.
      final String appPackageName = getActivity().getApplicationContext().getPackageName();
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
      startActivity(i);

    } catch (Exception inExcept) {

    }
  }

  /**
   * Launch the master application if installed, otherwise open its page in the application store.
   */
  private void launchMasterApp() {
    try {
      String fAppPackageName = getString(R.string.googleplay_masterapppackage);
      // Launch the app if it is installed, otherwise open its store page.
      if (isPackageInstalled(fAppPackageName)) {
        Intent i =
            getActivity().getPackageManager().getLaunchIntentForPackage(fAppPackageName);
        startActivity(i);
      } else {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id="
            + fAppPackageName));
        startActivity(i);
      }
    } catch (Exception inExcept) {

    }
  }

  /**
   * Check if the application is installed. As the name suggest the aim here id to find if the
   * application is install on the mobile
   * 
   * @param packagename
   *          - String - The name of the package used to check
   * @return
   *         - True - if this application defined by the package name is installed on the phone
   *         - False - if this application defined by the package name is NOT installed on the
   *         phone
   */
  private boolean isPackageInstalled(String packagename) {
    Context context = getActivity();
    PackageManager pm = context.getPackageManager();
    try {
      // Only existence matters; NameNotFoundException means the package is not installed.
      pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

}
