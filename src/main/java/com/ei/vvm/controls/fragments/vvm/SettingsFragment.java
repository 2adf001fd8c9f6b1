package com.ei.vvm.controls.fragments.vvm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.activities.EIActivity;
import com.ei.views.EITableCellView;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.controls.fragments.template.SpidsterListFragmentTemplate;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.interfaces.SettingsItemEventListener;
import com.ei.vvm.models.SettingsItem;
import com.ei.vvm.views.list.settings.SettingsCellSwitchView;
import com.ei.vvm.views.list.settings.SettingsCellView;

import java.util.ArrayList;

/**
 * Custom Android Fragment class related to the Settings controller. This controller does not
 * provide any services / notifications and only handles its own layout.
 * 
 */

@SuppressWarnings("javadoc")
public class SettingsFragment extends SpidsterListFragmentTemplate
    implements SettingsItemEventListener {

  /**
   * Specifies the layout for this title cell type
   */
  private static final EIListViewType TEXT_CELL_TYPE = EIListViewType.VIEW_TYPE_1;

  /**
   * Specifies the layout for this settings cell type
   */
  private static final EIListViewType SWITCH_CELL_TYPE = EIListViewType.VIEW_TYPE_2;

  /** field value for the auto sync tag */
  private static final int AUTO_SYNC_TAG = 0;

  /** field value for the delete confirmation tag */
  private static final int DELETE_CONFIRM_TAG = 1;

  /** field value for the use tls option tag */
  private static final int USE_TLS_TAG = 2;

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(final Bundle inSavedInstanceState) {
    super.onCreate(inSavedInstanceState);
    // List first, then the sliding-menu request flag is used once and cleared, or the menu is
    // closed.
    fillList();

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
  public void onResume() {
    super.onResume();
    ((EIActivity) getActivity()).closeSlidingMenu();
  }

  /**
   * Gets the application logic instance.
   * 
   * @return The application logic instance
   */
  private ApplicationLogic getApplicationLogic() {
    return ApplicationLogic.getInstance(getActivity());
  }

  /**
   * Defines the node that contains all settings items and populate data
   *
   */
  protected void fillList() {

    ApplicationLogic applicationCtx = ApplicationLogic.getInstance(getActivity());

    ArrayList<EIListItem> lItems = new ArrayList<EIListItem>();

    // the settings item for the auto sync option
    SettingsItem itemAutoSync = new SettingsItem(getActivity(),
        getString(R.string.settings_vvm), getApplicationLogic().getAutoSync(), this);
    // Tags let onSwitch map a toggled view back to its setting; they must match the constants
    // there.
    itemAutoSync.setTag(AUTO_SYNC_TAG);

    // the settings item for the delete confirmation option
    SettingsItem itemConfirmDelete = new SettingsItem(getActivity(),
        getString(R.string.settings_deleteconfirm),
        getApplicationLogic().getDeleteConfirm(), this);
    itemConfirmDelete.setTag(DELETE_CONFIRM_TAG);

    SettingsItem itemCallVoiceMail = new SettingsItem(getActivity(),
        getString(R.string.settings_appel));

    // the settings item for use tls option
    SettingsItem itemUseTLS = new SettingsItem(getActivity(),
        getString(R.string.settings_tls), getApplicationLogic().getUseTls(), this);
    itemUseTLS.setTag(USE_TLS_TAG);

    lItems.add(new EIListItem(SWITCH_CELL_TYPE, itemAutoSync, false));
    lItems.add(new EIListItem(SWITCH_CELL_TYPE, itemConfirmDelete, false));
    // The TLS switch appears only when debug TLS display is on.
    if (applicationCtx.displayDebugTLS() == true) {
      lItems.add(new EIListItem(SWITCH_CELL_TYPE, itemUseTLS, false));
    }
    // The call row is the only selectable item; the switch rows are built non-selectable.
    lItems.add(new EIListItem(TEXT_CELL_TYPE, itemCallVoiceMail, true));

    replaceItems(lItems);
  }

  /**
   * called when a specific item is selected in the list
   * 
   * @param inItem
   *          - user selected Settings item
   */
  @Override
  public void itemWasSelected(final Object inItem) {

    SettingsItem item = (SettingsItem) inItem;
    String itemtitle = item.getTitle();

    // No row is built with the settings_sync title, so this branch needs such an item to run.
    if (itemtitle.equals(getString(R.string.settings_sync)) == true) {

      doSync();

    } else if (itemtitle.equals(getString(R.string.settings_appel)) == true) {

      // Opens the dialer with the number filled in; the user still places the call.
      makeCall(getString(R.string.repondeur));
    } else {
      super.itemWasSelected(inItem);
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EITableCellView getCellView(final EIListViewType inViewType) {

    if (inViewType.equals(TEXT_CELL_TYPE) == true) {
      return new SettingsCellView(getEIResourcesContext());

    } else {// boolean switch cell
      return new SettingsCellSwitchView(getEIResourcesContext());
    }
  }

  /**
   * make a call to specific number
   * 
   * @param number
   *          - String target number
   */
  private void makeCall(final String number) {
    try {
      Intent callIntent = new Intent(Intent.ACTION_DIAL);
      callIntent.setData(Uri.parse("tel:" + number));
      getActivity().startActivity(callIntent);
    } catch (Exception inexcep) {

    }
  }

  private void doSync() {
    ApplicationLogic.getInstance(getActivity().getApplicationContext()).manualSync();
    Intent intent = new Intent(getActivity().getApplicationContext(),
        HomeActivity.class);
    // Clears the activities above the home screen, then finishes this one so it is not kept on the
    // back stack.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    getActivity().finish();
  }

  @Override
  public void onSwitch(SettingsCellSwitchView caller, boolean newValue) {
    // The tag comes from the SettingsItem tags set in fillList; unknown tags are ignored.
    Integer tag = (Integer) caller.getTag();

    switch (tag) {
      case AUTO_SYNC_TAG:
        getApplicationLogic().setAutoSync(newValue);
        break;
      case DELETE_CONFIRM_TAG:
        getApplicationLogic().setDeleteConfirm(newValue);
        break;
      case USE_TLS_TAG:
        getApplicationLogic().setUseTls(newValue);
        break;
      default:
        break;
    }
  }

}
