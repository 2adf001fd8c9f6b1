/*
 * Shows the stored audio messages in a pull-to-refresh list and handles the actions a user takes
 * on them. Each message becomes a collapsed or expanded cell, and a tutorial line or a "no
 * messages" line is added when it applies. The action bar switches between a normal mode and a
 * selection mode based on the MessageManager's selected items. onResume registers a
 * BroadcastReceiver, a proximity sensor listener and audio setup, and onPause undoes the receiver
 * and sensor registration. Broadcasts about syncing and playback come back through the receiver,
 * which rebuilds the list, stops the refresh spinner or takes and releases audio focus. While a
 * cell is playing, the proximity sensor blanks the window, and the speakerphone toggle chooses
 * between speaker and earpiece output.
 */
package com.ei.vvm.controls.fragments.vvm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ei.adapters.items.EIListItem;
import com.ei.adapters.items.EIListViewType;
import com.ei.controls.activities.EIActivity;
import com.ei.views.EITableCellView;
import com.ei.vvm.R;
import com.ei.vvm.controls.activities.FirstLaunchActivity;
import com.ei.vvm.controls.fragments.template.SpidsterListFragmentTemplate;
import com.ei.vvm.core.ApplicationLogic;
import com.ei.vvm.core.MessageData;
import com.ei.vvm.core.MessageManager;
import com.ei.vvm.dialog.CustomDialog;
import com.ei.vvm.dialog.DeleteConfirmDialog;
import com.ei.vvm.enums.ApplicationStatus;
import com.ei.vvm.helpers.IntentsHelper;
import com.ei.vvm.helpers.NetworkHelper;
import com.ei.vvm.helpers.NotificationHelper;
import com.ei.vvm.interfaces.CustomDialogEventListener;
import com.ei.vvm.interfaces.DeleteConfirmDialogEventListener;
import com.ei.vvm.interfaces.Removable;
import com.ei.vvm.providers.AppFileProvider;
import com.ei.vvm.views.list.home.HomeItemTextView;
import com.ei.vvm.views.list.home.HomeItemTutorialView;
import com.ei.vvm.views.list.home.HomeItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment that also acts as the refresh listener for its SwipeRefreshLayout, the proximity sensor
 * listener, and the callback target that every HomeItemView receives in getCellView.
 */
public class HomeFragment extends SpidsterListFragmentTemplate implements SwipeRefreshLayout.OnRefreshListener,SensorEventListener{

    /**
     * List view types: collapsed message, expanded message, plain text line and tutorial line.
     * getCellView sends both message types to its else branch, so each becomes a HomeItemView.
     */
    private static final EIListViewType HOME_ITEM_CELL_TYPE = EIListViewType.VIEW_TYPE_1;
    private static final EIListViewType HOME_ITEM_CELL_EXPANDED_TYPE = EIListViewType.VIEW_TYPE_2;
    private static final EIListViewType HOME_ITEM_CELL_TEXT = EIListViewType.VIEW_TYPE_3;
    private static final EIListViewType HOME_ITEM_CELL_TUTORIAL = EIListViewType.VIEW_TYPE_4;

    private SwipeRefreshLayout swipeContainer;

    /**
     * Holds every HomeItemView built by getCellView. cleanRemovables calls remove() on each one,
     * and fillList empties the set before the list is rebuilt.
     */
    protected Set<Removable> myRemovableItems = new HashSet<Removable>();

    /* AudioManager */
    private AudioManager audioManager;
    private int audioManagerPreviousMode;
    /* AudioManagerListener */
    private AudioManager.OnAudioFocusChangeListener audioManagerListener;

    /**
     * Looked up on every call rather than cached, through the ApplicationLogic instance for the
     * current activity.
     */
    private MessageManager getMessageManager() {
        return ApplicationLogic.getInstance(getActivity()).getMessageManager();
    }

    private ApplicationLogic getApplicationLogic() {
        return ApplicationLogic.getInstance(getActivity());
    }

    @Override
    public int getListLayout() {
        // This layout holds the view with id swipeContainer that onResume looks up.
        return R.layout.holder_list_swiperefresh;
    }

    /* Activity Life Cycle */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Acquire a reference to the system Sensor Manager
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        // Volume keys adjust the voice call stream, the same stream used for audio focus and solo
        // in requestAudioFocus.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Must run before invalidateOptionsMenu below. Rebuilding the menu calls
        // isPlayingOnSpeaker, which reads audioManager.
        initAudio();

        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);

        // Looked up again on every resume in the activity's view tree, so onRefresh,
        // onSyncFinished and onResyncNeeded all use the current container.
        swipeContainer = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(this);

        NotificationHelper.hideMessagesHaveBeenSynced(getActivity());

        // The receiver is registered before syncMessages starts a sync, so its SYNC_FINISHED and
        // MESSAGES_HAVE_BEEN_SYNCED broadcasts reach this fragment.
        registerBroadCasters();
        getActivity().invalidateOptionsMenu();

        // When the app is not Ready, FirstLaunchActivity is started on top, but the list is still
        // filled and a sync is still attempted below.
        if(getApplicationLogic().getCurrentApplicationStatus() != ApplicationStatus.Ready){
            Intent intent = new Intent(getActivity(), FirstLaunchActivity.class);
            startActivity(intent);
        }
        fillList();

        syncMessages();
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // The flag is used once. When it is set, it is cleared and the sliding menu is left as it
        // is. When it is clear, the menu is closed. The cast requires the host to be an
        // EIActivity.
        if(getApplicationLogic().getShouldOpenSlidingMenu())
            getApplicationLogic().setShouldOpenSlidingMenu(false);
        else
            ((EIActivity)getActivity()).closeSlidingMenu();

    }

    /**
     * With no network, only the connection dialog is shown and no sync starts. With network,
     * abroad and no Wi-Fi, the roaming dialog is shown and the automatic sync still runs. With
     * network at home, only the sync runs.
     */
    private void syncMessages() {
        if(!NetworkHelper.isNetworkAvailable(getActivity()))
            displayConnectionFailed();
        else{
            if(NetworkHelper.isAbroad(getActivity()) && !NetworkHelper.isWifiAvailible(getActivity()))
                displayAbroad();
            getApplicationLogic().automaticSync(false);
        }
    }

    @Override
    public void onPause() {
        // Undoes the registrations made in onResume. Clearing the selection means the action bar
        // is back in normal mode when the fragment returns.
        super.onPause();
        mSensorManager.unregisterListener(this);
        getMessageManager().clearSelected();
        unregisterBroadcasters();
        cleanRemovables();
    }

    @Override
    public boolean onBackPressed() {
        cleanRemovables();
        getActivity().finish();
        return true;
    }

    /**
     * Calls remove() on each tracked cell but leaves the set itself unchanged. fillList clears the
     * set right after calling this.
     */
    private void cleanRemovables(){
        if(myRemovableItems != null){
            for(Removable removable:myRemovableItems)
                removable.remove();

        }
    }

    /* Helpers */
    protected void fillList() {
        // Rebuilds the whole adapter content from the MessageManager. Old cells are released
        // first, because getCellView adds new ones to myRemovableItems as the list is re-rendered.
        ArrayList<EIListItem> items = new ArrayList<EIListItem>();

        // clear previous view
        cleanRemovables();
        myRemovableItems.clear();

        // While the manager is working, the still-empty list is pushed at once, and the view is
        // blank until the final replaceItems call below.
        if(getMessageManager().isWorking()) {
            replaceItems(items);
        }

        ArrayList<MessageData> messages = getMessageManager().getAllMessages();

        if (messages.size() > 0) {


            // The tutorial line is added only above a non-empty message list, and only until the
            // tutorial is marked done.
            if(!getApplicationLogic().getTutorialDone()) {
                items.add(new EIListItem(HOME_ITEM_CELL_TUTORIAL, getResources().getString(R.string.home_item_tutorial), false));
            }


            boolean first = true;
            boolean autoPlay = getApplicationLogic().getAutoPlay();

            // With auto play on, only the first message is forced expanded and flagged to auto
            // play. Example with three messages: the first becomes an expanded cell, and the other
            // two become collapsed cells whatever their stored expanded state is. With auto play
            // off, each message keeps its own getIsExpanded state.
            for (MessageData d : messages) {
                if (autoPlay) {
                    if (first) {
                        first = false;
                        // The expanded state is written to the manager as well, so the first
                        // message stays expanded after onClearAutoPlay turns auto play off.
                        getMessageManager().setExpanded(d.getHashedUid(), true);
                        d.setAutoPlay(true);
                        items.add(new EIListItem(HOME_ITEM_CELL_EXPANDED_TYPE, d, false));
                    } else {
                        d.setAutoPlay(false);
                        items.add(new EIListItem(HOME_ITEM_CELL_TYPE, d, false));
                    }
                } else {
                    d.setAutoPlay(false);
                    if (d.getIsExpanded())
                        items.add(new EIListItem(HOME_ITEM_CELL_EXPANDED_TYPE, d, false));
                    else
                        items.add(new EIListItem(HOME_ITEM_CELL_TYPE, d, false));
                }


            }
        } else {
            // An empty message list produces a single text line instead of message cells.
            items.add(new EIListItem(HOME_ITEM_CELL_TEXT, getResources().getString(R.string.home_item_no_messages_text), false));
        }

        replaceItems(items);

    }

    @Override
    public void onRefresh() {
        // When manualSync returns false, the spinner is stopped right away. Otherwise it keeps
        // spinning until onSyncFinished or onResyncNeeded stops it through a broadcast.
        if(!getApplicationLogic().manualSync()){
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public EITableCellView getCellView(EIListViewType viewType) {
        EITableCellView view = null;
        if(viewType == HOME_ITEM_CELL_TEXT){
            view = new HomeItemTextView(getEIResourcesContext());
        }else if(viewType == HOME_ITEM_CELL_TUTORIAL){
            view = new HomeItemTutorialView(getEIResourcesContext());
        }else{
            // The fragment is passed in so the cell can call back into the on* methods below. The
            // cast to Removable relies on HomeItemView implementing it.
            view = new HomeItemView(getEIResourcesContext(),this);
            myRemovableItems.add((Removable) view);
        }



        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Guarded because getResources and the action bar need the fragment attached to an
        // activity.
        if(isAdded()) {
            String title;
            // Any selected item switches to selection mode: secondary color, a count title and
            // both delete entries. Example: with 3 selected, "{0}" in home_selected_multiple is
            // replaced by "3". With 1 selected, the singular string is used.
            int selectedItems = getMessageManager().getSelectedItems().length;

            ColorDrawable colorDrawable;

            if (selectedItems > 0) {
                colorDrawable = new ColorDrawable(getResources().getColor(R.color.action_bar_secondary_mode));
                if (selectedItems == 1)
                    title = getResources().getString(R.string.home_selected_one);
                else
                    title = getResources().getString(R.string.home_selected_multiple).replace("{0}", Integer.toString(selectedItems));

                menu.add(R.id.home_menu_delete_group, R.id.home_menu_delete_selected, 0, R.string.home_menu_delete_selected);
                menu.add(R.id.home_menu_delete_group, R.id.home_menu_delete_all, 0, R.string.home_menu_delete_all);
            } else {
                colorDrawable = new ColorDrawable(getResources().getColor(R.color.primary));
                title = getResources().getString(R.string.home_title);

                // The item shows the current output as its icon, while its label names the other
                // state. Both ids lead to the same toggleSpeaker call.
                if (isPlayingOnSpeaker()) {
                    menu.add(R.id.home_menu_volume_group, R.id.home_menu_volume_on, 0, R.string.home_menu_volume_off);
                    menu.findItem(R.id.home_menu_volume_on).setIcon(R.drawable.ic_volume_up_white_24dp);
                    menu.findItem(R.id.home_menu_volume_on).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    menu.add(R.id.home_menu_volume_group, R.id.home_menu_volume_off, 0, R.string.home_menu_volume_on);
                    menu.findItem(R.id.home_menu_volume_off).setIcon(R.drawable.ic_volume_off_white_24dp);
                    menu.findItem(R.id.home_menu_volume_off).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }

                menu.add(R.id.home_menu_delete_group, R.id.home_menu_delete_all, 0, R.string.home_menu_delete_all);
            }
            setActionBarTitle(title);
            setActionBarColor(colorDrawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, including after falling back to the superclass for ids not handled
        // here.
        int i = item.getItemId();
        if (i == R.id.home_menu_volume_off || i == R.id.home_menu_volume_on) {
            toggleSpeaker();
            getActivity().invalidateOptionsMenu();
        } else if (i == R.id.home_menu_delete_selected) {
            if (getMessageManager().getSelectedItems().length > 0)
                deleteMessages(getMessageManager().getSelectedItems());
        } else if (i == R.id.home_menu_delete_all) {
            // Collects the hashed uid of every message in list order. Example: 2 messages give a
            // 2-element array that goes to deleteMessages. With no messages, nothing happens.
            ArrayList<MessageData> md = getMessageManager().getAllMessages();
            if (md.size() > 0) {
                String[] toDelete = new String[md.size()];
                for (int i1 = 0; i1 < md.size(); i1++)
                    toDelete[i1] = md.get(i1).getHashedUid();
                deleteMessages(toDelete);
            }
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }



    /* CallBacks */
    public void onSelectedChanged(HomeItemView sender, boolean selected) {
        // The menu is rebuilt so the selection count and the mode colors follow the new selection,
        // and the list is refilled to show the change.
        getMessageManager().setSelected(sender.getUid(), selected);
        getActivity().invalidateOptionsMenu();
        fillList();
    }

    public void onExpandChanged(HomeItemView sender, boolean expanded) {
        getMessageManager().setExpanded(sender.getUid(), expanded);
        // Expanding or collapsing a cell leaves selection mode by clearing every selection.
        getMessageManager().clearSelected();
        getActivity().invalidateOptionsMenu();
        fillList();
    }

    public void onExecuteOverActivity(HomeItemView sender, Runnable execute) {
        // Runs the given work on the activity's UI thread, so a cell can post view changes from
        // any thread.
        getActivity().runOnUiThread(execute);
    }

    public void onDialNumber(HomeItemView sender, String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        Uri number = Uri.fromParts("tel", phoneNumber, null);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);
    }

    public void onDialSms(HomeItemView sender, String phoneNumber) {
        // An sms: URI with ACTION_VIEW opens a messaging app addressed to the number.
        Uri number = Uri.fromParts( "sms", phoneNumber, null);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, number);
        startActivity(smsIntent);
    }

    public void onViewContact(HomeItemView sender, String phoneNumber) {
        // SHOW_OR_CREATE_CONTACT shows the matching contact, or offers to create one if none
        // matches the number.
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT);
        intent.setData(Uri.fromParts("tel", phoneNumber, null));
        startActivity(intent);
    }

    public void onAddContact(HomeItemView sender, String phoneNumber) {
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT);
        intent.setData(Uri.fromParts("tel", phoneNumber, null));
        startActivity(intent);
    }

    /**
     * Lets onActivityResult recognise the result of the share chooser.
     */
    private final static int REQUEST_CODE_SHARE = 0;

    public void onShareFile(HomeItemView sender, String hashedUid) {

        try {
            // When the manager returns no file, an alert is shown and nothing is shared.
            File fileToShare = getMessageManager().getFileForSharing(getActivity(), hashedUid);
            if(fileToShare == null){
               new AlertDialog.Builder(getActivity())
                        .setTitle("Erreur du partage")
                        .setMessage("Impossible de partager le fichier")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }else {
                final String packageName = getEIActivity().getPackageName();
                // FileProvider needs the authority of a configured provider. Here it is the
                // package name followed by AppFileProvider's suffix.
                Uri uri = FileProvider.getUriForFile(getEIActivity(), packageName + AppFileProvider.PROVIDER_AUTHORITY_SUFFIX, fileToShare);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/amr");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The target the user will pick in the chooser is not known in advance, so the URI
                // permission is granted to every activity that can handle this send intent.
                List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String p = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(p, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                Intent chooser = Intent.createChooser(shareIntent, getResources().getText(R.string.share_with));
                startActivityForResult(chooser, REQUEST_CODE_SHARE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the result carries the shared URI back in its extras, its read permission is
        // revoked. A missing extra is caught as a NullPointerException and ignored.
        if (requestCode == REQUEST_CODE_SHARE) {
            if (data != null && data.getExtras() != null) {
                try {
                    Uri shareUri = (Uri) data.getExtras().get(Intent.EXTRA_STREAM);
                    getActivity().revokeUriPermission(shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (NullPointerException e) {
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void onDeleteRequest(HomeItemView sender, String hashedUid) {
        // Wraps the single uid in an array so it goes through the same confirmation path as bulk
        // deletes. The cells are released first.
        String[] toDelete =  new String[] {hashedUid};
        cleanRemovables();
        deleteMessages(toDelete);
    }


    public void onHasBeenReadChanged(HomeItemView sender, String hashedUid, boolean hasBeenRead) {
        // An automatic sync is started only when setHasBeenRead returns true.
        if (getMessageManager().setHasBeenRead(getActivity(),hashedUid, hasBeenRead))
            getApplicationLogic().automaticSync(false);
    }

    public void onClearAutoPlay(HomeItemView sender) {
        // Turns the auto play preference off, so the next fillList keeps each message's own
        // expanded state.
        getApplicationLogic().setAutoPlay(false);
    }

    public void onResyncNeeded() {
        // Called when a sync has produced new data. It stops the spinner and rebuilds the list
        // from the manager.
        swipeContainer.setRefreshing(false);
        fillList();
    }

    public void displayConnectionFailed(){



        Activity activity = getActivity();
        // The first button only dismisses the dialog. The second opens the dialer with the number
        // from the repondeur string resource, then dismisses.
        CustomDialogEventListener actionCallback = new CustomDialogEventListener() {
            @Override
            public void onFirstAction(Dialog dialog) {
                dialog.dismiss();
            }
            @Override
            public void onSecondAction(Dialog dialog) {
                Uri number = Uri.fromParts("tel", getResources().getString(R.string.repondeur), null);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
                dialog.dismiss();
            }
        };
        // The null leaves out the fourth text line, which displayAbroad fills.
        Dialog dialog =  CustomDialog.makeInfoDialog(
                activity,
                activity.getString(R.string.data_connection_failed_title),
                activity.getString(R.string.data_connection_failed_text),
                activity.getString(R.string.data_connection_failed_text2),
                activity.getString(R.string.data_connection_failed_text3),
                null,
                activity.getString(R.string.data_connection_failed_btnok),
                activity.getString(R.string.data_connection_failed_btncall),
                actionCallback);
        dialog.show();
        // The list is rebuilt after the dialog is shown, so it shows whatever messages are already
        // stored locally.
        fillList();
    }

    public void displayAbroad(){

        Activity activity = getActivity();
        // The first button opens the system data roaming settings as a new task. The second only
        // dismisses.
        CustomDialogEventListener actionCallback = new CustomDialogEventListener() {
            @Override
            public void onFirstAction(Dialog dialog) {
                final Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                dialog.dismiss();
            }
            @Override
            public void onSecondAction(Dialog dialog) {
                dialog.dismiss();
            }
        };
        Dialog dialog =  CustomDialog.makeInfoDialog(
                activity,
                activity.getString(R.string.data_etranger_popupinfo_title),
                activity.getString(R.string.data_etranger_popupinfo_text),
                activity.getString(R.string.data_etranger_popupinfo_text2),
                activity.getString(R.string.data_etranger_popupinfo_text3),
                activity.getString(R.string.data_etranger_popupinfo_text4),
                activity.getString(R.string.data_etranger_popupinfo_btnreglages),
                activity.getString(R.string.data_etranger_popupinfo_btnok),
                actionCallback);
        dialog.show();
        fillList();

    }

    public void onSyncFinished() {
        // Stops the spinner started by a manual pull-to-refresh.
        swipeContainer.setRefreshing(false);
    }



    private void deleteMessages(final String[] hashedUids){

        // When delete confirmation is on, nothing is deleted until the dialog's second action. The
        // first action cancels. Ticking the "never display" option turns confirmation off for
        // later deletes.
        if (getApplicationLogic().getDeleteConfirm()) {
            Dialog dialog = DeleteConfirmDialog.getDeleteConfirmDialog(getActivity(), new DeleteConfirmDialogEventListener() {
                @Override
                public void onFirstAction(Dialog dialog, boolean neverDisplayChecked) {
                    dialog.dismiss();
                }

                @Override
                public void onSecondAction(Dialog dialog, boolean neverDisplayChecked) {
                    dialog.dismiss();
                    if (neverDisplayChecked)
                        getApplicationLogic().setDeleteConfirm(false);

                    // Same steps as the no-confirmation branch: clear the selection, rebuild the
                    // menu, refill the list, then ask ApplicationLogic to delete the given uids.
                    getMessageManager().clearSelected();
                    getActivity().invalidateOptionsMenu();
                    fillList();
                    getApplicationLogic().deleteMessages(hashedUids);
                }
            });
            dialog.show();


        } else {
            getMessageManager().clearSelected();
            getActivity().invalidateOptionsMenu();
            fillList();
            getApplicationLogic().deleteMessages(hashedUids);
        }

    }


    /* Actionbar */
    public void setActionBarTitle(String title) {
        // Does nothing when the host activity has no support action bar.
        ActionBar ab = getEIActivity().getSupportActionBar();
        if (ab != null)
            ab.setTitle(title);
    }

    public void setActionBarColor(Drawable color) {
        ActionBar ab = getEIActivity().getSupportActionBar();
        if (ab != null)
            ab.setBackgroundDrawable(color);
    }

    /* Display Receiver */
    ReceiveMessages myReceiver = null;
    /**
     * Stops onResume from creating and registering a second receiver while one is already
     * registered. It is reset in unregisterBroadcasters.
     */
    boolean myReceiverIsRegistered = false;

    /**
     * Creating the receiver is enough to register it, because ReceiveMessages registers itself in
     * its constructor.
     */
    private void registerBroadCasters() {
        if (!myReceiverIsRegistered) {
            myReceiver = new ReceiveMessages(this);
            myReceiverIsRegistered = true;
        }
    }

    private void unregisterBroadcasters() {
        if (myReceiverIsRegistered) {
            // Unregisters from the activity, then drops the reference so the next onResume
            // registers a new receiver.
            myReceiver.finish();
            myReceiverIsRegistered = false;
            myReceiver = null;
        }
    }

    /**
     * Registers itself on the fragment's activity for six actions when constructed, forwards each
     * action to a fragment method, and unregisters in finish.
     */
    class ReceiveMessages extends BroadcastReceiver {

        private HomeFragment listener;

        public ReceiveMessages(HomeFragment listener) {
            this.listener = listener;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(IntentsHelper.MESSAGES_HAVE_BEEN_SYNCED);
            intentFilter.addAction(IntentsHelper.MESSAGE_MANAGER_READY);
            intentFilter.addAction(IntentsHelper.CONNECTION_FAILED);
            intentFilter.addAction(IntentsHelper.SYNC_FINISHED);
            intentFilter.addAction(IntentsHelper.MEDIA_PLAY);
            intentFilter.addAction(IntentsHelper.MEDIA_STOP);

            listener.getActivity().registerReceiver(this, intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(IntentsHelper.MESSAGES_HAVE_BEEN_SYNCED)){
                listener.onResyncNeeded();
            }else if (intent.getAction().equals(IntentsHelper.MESSAGE_MANAGER_READY)){
                // The manager is marked ready before syncing so that the sync and the list rebuild
                // that follow see it as ready.
                getApplicationLogic().setMessageManagerReady(true);
                syncMessages();
                listener.onResyncNeeded();
            }else if (intent.getAction().equals(IntentsHelper.CONNECTION_FAILED)){
                listener.displayConnectionFailed();
            }else if (intent.getAction().equals(IntentsHelper.SYNC_FINISHED)){
                listener.onSyncFinished();
            }else if (intent.getAction().equals(IntentsHelper.MEDIA_PLAY)){
                listener.requestAudioFocus();
            }else if (intent.getAction().equals(IntentsHelper.MEDIA_STOP)){
                listener.abandonAudioFocus();
            }



        }

        public void finish() {
            listener.getActivity().unregisterReceiver(this);
        }
    }

    /* Sensors */
    private SensorManager mSensorManager;
    private Sensor mProximity;
    private HomeItemView playingItem;

    /**
     * Required by SensorEventListener. Accuracy changes are not used.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // values[0] is the reported distance, and 0 means something is close. Example: during
        // playback, a phone held to the ear reads 0 and the window is blanked. A later reading of
        // 5 restores it. A reading of 0 with nothing playing changes nothing.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            float distance = event.values[0];
            if (distance == 0) {
                if (playingItem != null && playingItem.isPlaying())
                    turnOffScreen();
            }else{
                turnOnScreen();
            }
        }
    }

    /**
     * isScreenActive stops turnOffScreen and turnOnScreen from running twice in a row. The two
     * fields below hold the state saved by turnOffScreen for turnOnScreen to restore.
     */
    private boolean isScreenActive = true;
    private int uiDecorVisibilityFlags;
    private Drawable backroundDrawable;
    /**
     * Restores the system UI flags and window background saved by turnOffScreen, removes the
     * fullscreen flag and shows the content root again.
     */
    private void turnOnScreen() {
        if(!isScreenActive){
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams lAttrs = window.getAttributes();
            View decorView = window.getDecorView();
            View view = (((ViewGroup) window.getDecorView().findViewById(android.R.id.content)).getChildAt(0));

            decorView.setSystemUiVisibility(uiDecorVisibilityFlags);
            lAttrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN; view.setVisibility(View.VISIBLE);

            window.setBackgroundDrawable(backroundDrawable);
            window.setAttributes(lAttrs);
            isScreenActive = true;
        }
    }

    /**
     * Imitates a screen-off state: the content root is hidden over a black window with the system
     * bars hidden. The theme's window background is saved first, as a ColorDrawable when the theme
     * gives a color and as the resource drawable otherwise.
     */
    @SuppressLint("InlinedApi")
    private void turnOffScreen() {

        if(isScreenActive) {
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams lAttrs = window.getAttributes();
            View decorView = window.getDecorView();
            View view = (((ViewGroup) window.getDecorView().findViewById(android.R.id.content)).getChildAt(0));
            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                int color = typedValue.data;
                backroundDrawable = new ColorDrawable(color);
            } else {
                backroundDrawable = getActivity().getResources().getDrawable(typedValue.resourceId);
            }

            // The current flags are saved before the immersive flags replace them, so turnOnScreen
            // can put the previous state back.
            uiDecorVisibilityFlags = decorView.getSystemUiVisibility();
            int uiDecorVisibilityFlagsToApply = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            lAttrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiDecorVisibilityFlagsToApply);
            window.setBackgroundDrawableResource(R.color.black);
            view.setVisibility(View.INVISIBLE);

            window.setAttributes(lAttrs);

            isScreenActive = false;
        }

    }

    /* Audio */
    private int volume = 0;
    /**
     * Runs only while audioManager is still null, so the mode is set to normal once for this
     * fragment.
     */
    private void initAudio() {
        if(audioManager == null){
            audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
    }

    /**
     * The item is remembered so onSensorChanged can check whether it is still playing before
     * blanking the screen.
     */
    public void onStartPlaying(HomeItemView playingItem) {
        requestAudioFocus();
        this.playingItem = playingItem;
    }

    /**
     * A non-null listener means focus is held. Calls from onStartPlaying and from the MEDIA_PLAY
     * broadcast therefore lead to a single request. Exclusive transient focus on the voice call
     * stream is requested, then that stream is made solo.
     */
    private void requestAudioFocus() {
        if (audioManagerListener == null) {
            int flag = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;

            audioManagerListener = new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };

            audioManager.requestAudioFocus(audioManagerListener, AudioManager.STREAM_VOICE_CALL, flag);
            audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, true);
        }
    }

    private void abandonAudioFocus() {
        // Clearing the listener lets the next requestAudioFocus request focus again. The solo set
        // on the voice call stream is undone.
        audioManager.abandonAudioFocus(audioManagerListener);
        audioManagerListener = null;
        audioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);
    }

    /* Audio Output */
    public void playOnEarphones() {
        // With speakerphone off, the voice call stream plays through the earpiece.
        audioManager.setSpeakerphoneOn(false);
    }

    public void playOnSpeaker() {
        audioManager.setSpeakerphoneOn(true);
    }

    public boolean isPlayingOnSpeaker() {
        return audioManager.isSpeakerphoneOn();
    }

    public void toggleSpeaker() {
        // Flips the current speakerphone state. onOptionsItemSelected rebuilds the menu afterwards
        // so the icon matches.
        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
    }

}
