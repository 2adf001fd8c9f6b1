package com.ei.vvm.controls.fragments.vvm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.bo.EIMenuEntry;
import com.ei.views.EITableCellView;
import com.ei.vvm.R;
import com.ei.vvm.configuration.MenuConfiguration;
import com.ei.vvm.controls.activities.HomeActivity;
import com.ei.vvm.controls.fragments.template.SpidsterListFragmentTemplate;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.models.MenuItem;
import com.ei.vvm.views.list.menu.MenuCell;
import com.ei.vvm.views.list.menu.MenuHeader;

import java.util.ArrayList;

/**
 * Android Fragment class implementation related to the left menu.
 * The menu entries are displayed using {@link MenuCell}
 * 
 * The list items are built using two factors : 
 * - Setup from {@link MenuConfiguration#getMenuEntries(Context)} build the list items 
 * - first item of the list is a special item associated to the class 
 * {@link MenuHeader} and represented by the class {@link MenuItem}
 * 
 * When the list items are set for the main target item selection we use the code 
 * {@link #itemWasSelected(Object)}
 * The target Activity is defined in the extras of the menu entry so we switch to this Activity.
 * Notes : if we are on the home page and go to another page we keep the home activity,
 * otherwise we finish the current activity in order to switch to the new one
 */

@SuppressWarnings("javadoc")
public class MenuFragment extends SpidsterListFragmentTemplate {

  /** 15154 is the selected image identifier */
  private static final int SELECT_IMAGE = 15154;

  /**
   * Specifies the layout for this action cell type
   */
  private static final EIListViewType MENU_CELL_TYPE = EIListViewType.VIEW_TYPE_1;

  /**
   * Specifies the layout for this header cell type
   */
  private static final EIListViewType HEADER_CELL_TYPE = EIListViewType.VIEW_TYPE_2;

  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume() {
    super.onResume();
    // Refilled on every resume so the selected entry, phone number and avatar are current after
    // returning from other screens.
    fillList();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Defines the node that contains all menu items and populate the list.
   * 
   * The list is composed of two type of cells
   * - A custom cell view that represent an entry form the menu
   * - A header view that displays the menu title and the user's number
   * 
   * The filling of the list is a 2 steps process
   * - First step is to create the header item
   * - Second step is to add the menu entries, marking as selected the one of the current activity
   */
  protected void fillList() {
    ArrayList<EIListItem> lItems = new ArrayList<EIListItem>();

    // First we create the header and its content
    MenuItem menu = new MenuItem();
    menu.setTitle(getString(R.string.menu_title));
    menu.setSubttitle(ApplicationLogic.getInstance(getActivity()).getPrettyMsisdn());
    menu.setSrcBackground(R.drawable.menu_background);
    menu.setMenuFragment(this);

    // as we use a specific type for the header we don't decline it.
    lItems.add(new EIListItem(HEADER_CELL_TYPE, menu, false));

    // Then we create all the menu entries and their content
    Class<?> currentActivity = getActivity().getClass();

    // create all the menu items
    for (EIMenuEntry entry : MenuConfiguration.getMenuEntries(getEIResourcesContext())) {
      // The target activity class is read from the "single_extra" extra; identity comparison marks
      // the current screen selected.
      Class<?> targetClass = (Class<?>) entry.getExtras().get(EIMenuEntry.singleExtraKey);
      entry.setSelected(currentActivity == targetClass);

      lItems.add(new EIListItem(MENU_CELL_TYPE, entry, true));
    }

    replaceItems(lItems);
  }

  /*
   * (non-Javadoc)
   * @see com.ei.controls.fragments.EIFragment#itemWasSelected(java.lang.Object)
   */
  @Override
  public void itemWasSelected(Object inItem) {
    if (inItem instanceof EIMenuEntry) {
      // Update the menu data and start the new activity
      EIMenuEntry entry = (EIMenuEntry) inItem;

      // start corresponding activity
      Class<?> targetClass = (Class<?>) entry.getExtras().get(EIMenuEntry.singleExtraKey);
      // The target comes from the same "single_extra" extra used in fillList; the entry's flags
      // (CLEAR_TOP for home) go with it.
      Intent intent = new Intent(getActivity(), targetClass).addFlags(entry.getFlags());
      startActivity(intent);

      // do not finish if we are in Launcher and want to start another activity
      boolean currentIsHome = (getActivity() instanceof HomeActivity);
      boolean targetIsHome = targetClass.equals(HomeActivity.class);
      // The current activity is finished unless it is the home screen opening another screen;
      // going to home always finishes the current one.
      if ((currentIsHome == false) || (targetIsHome == true)) {
        getActivity().finish();
      }
    }
  }

  /**
   * @param inViewType
   * @return the cell view that represent an entry form the menu
   */
  @Override
  public EITableCellView getCellView(final EIListViewType inViewType) {
    // The header type gets the header view; every other type gets a menu cell.
    if (inViewType == HEADER_CELL_TYPE) {
      return new MenuHeader(getEIResourcesContext());
    } else {
      return new MenuCell(getEIResourcesContext());
    }
  }

  /**
   * Opens the image picker so the user can choose an avatar image.
   */
  public void getLibraryImage() {
    // The request code must match the check in onActivityResult.
    startActivityForResult(new Intent(Intent.ACTION_PICK,
        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), MenuFragment.SELECT_IMAGE);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onActivityResult(int inRequestCode, int inResultCode, Intent inData) {
    super.onActivityResult(inRequestCode, inResultCode, inData);

    // Only a successful pick for this request is handled. The flag keeps the sliding menu open on
    // the next screen fill.
    if (inRequestCode == MenuFragment.SELECT_IMAGE && inResultCode == Activity.RESULT_OK) {
      Uri selectedImage = inData.getData();
      ApplicationLogic.getInstance(getEIResourcesContext()).setAvatarUri(selectedImage);
      ApplicationLogic.getInstance(getEIResourcesContext()).setShouldOpenSlidingMenu(true);
    }
  }
}
