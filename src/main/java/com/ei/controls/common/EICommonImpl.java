/*
 * Shared helper that an activity or fragment hands work to: starting web services, showing dialogs
 * one at a time, reacting to service and dialog callbacks, and saving annotated state into a
 * Bundle. The constructor sets either fragment or activity, and getEIActivity derives the host
 * EIActivity from whichever is set. A main-service call turns a flags bitmask into policy fields,
 * which later callbacks read to hide the loading dialog, show an error dialog, free the UI or go
 * back. A new dialog waits until the previous one is attached to its window, and work requested
 * while the host is paused is replayed in onResume.
 */
package com.ei.controls.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ei.EIApplication;
import com.ei.adapters.items.RecyclerItem;
import com.ei.annotations.Save;
import com.ei.cache.EICache;
import com.ei.containers.Date;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIPrivateDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;
import com.ei.utils.ObserverService;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Set;

/**
 * The DefaultLocale suppression covers the locale-less toUpperCase calls used to build getter and
 * setter names during state saving and restoring.
 */
@SuppressLint("DefaultLocale")
public class EICommonImpl implements EICommonInterface, EIPrivateDialogListener, ObserverService.ObserverInterface {

	/**
	 * Tag passed to every save and restore log line, so those lines can be filtered apart from the
	 * others.
	 */
	private static final String TAG = "LISA_SAVE";

	/**
	 * Exactly one of these two is non-null, depending on the constructor used; getEIActivity and
	 * the save/restore code check fragment first.
	 */
	private Fragment fragment = null;
	private Activity activity = null;

	//////////
	// Web Services

	/**
	 * Main Web Service (displays loading dialogs, etc).
	 */
	private WebService mainWebService;

	/**
	 * Secondary Web Service
	 */
	private final ArrayList<WebService> webServices = new ArrayList<WebService>();

	/**
	 * Set per main call from the flags; dialogWasDismissed and onServiceFinished only treat the
	 * loading dialog as tied to the service while it is true.
	 */
	private boolean shouldHandleLoadingDialog = false;

	/**
	 * When true, onError shows the default info dialog for errors of the main service only.
	 */
	private boolean shouldHandleErrorMessages = false;

	/**
	 * Flag defining if loading WS should block UI.
	 */
	private boolean shouldBlockUI = false;

	/**
	 * When true, onError pops the back stack on a worker thread once the error dialog has been
	 * dismissed.
	 */
	private boolean shouldDoBackOnError = false;

	/**
	 * ignore reload screens and do callWSs in background if there is an error
	 */
	private boolean ignoreReloadView = false;

	//////////
	// Dialogs

	private EIDialog defaultLoadingDialog;

	/**
	 * The service the default loading dialog was shown for. A user dismissal interrupts it only if
	 * the dialog still points at this same instance, and onServiceFinished hides the dialog only
	 * when the finished service is this one.
	 */
	private WebService loadingWebService;

	/**
	 * Fetched lazily from the host in onError and then reused. It is also the monitor that
	 * waitForErrorDialogDismissed waits on and dialogWasDismissed notifies.
	 */
	private EIInfoDialog defaultInfoDialog;

	/**
	 * The last dialog that was displayed.
	 */
	private EIDialog dialogFragment;
	
	/**
	 * The dialog waiting to be displayed once the last one is attached to its window.
	 */
	private EIDialog nextDialogFragment;
	
	/**
	 * False from the moment a dialog is shown until its view reports being attached. While it is
	 * false and the current dialog is not yet visible, showDialog queues new dialogs instead of
	 * showing them.
	 */
	private boolean hasDisplayedLastDialog = true;
	/**
	 * Flag defining if there was a dialog to hide when the activity is resumed.
	 * @see {@link #onResume()}
	 * @see {@link #hasDisplayedLastDialog} 
	 */
	private boolean hideDialogOnResume = false;
	
	/**
	 * Flag defining if next dialog to display is shown on resume or not.
	 * @see {@link #onResume()}
	 */
	private boolean showDialogOnResume = false;
	
	/**
	 * Only the latest request made while paused is kept; an earlier one is overwritten.
	 */
	private EIDialog dialogToDisplayOnResume = null;

	
	//////////
	// Loading
	

	private boolean ignoreNextLoadingDismissCallback = false;



	//////////
	// Methods

	public EICommonImpl(Activity pActivity) {
		this.activity = pActivity;
	}

	/**
	 * With a fragment, the host activity is looked up on every call, so it becomes null once the
	 * fragment is detached.
	 */
	public EICommonImpl(Fragment pFragment) {
		this.fragment = pFragment;
	}

	/**
	 * Utils
	 */
	
	public EIActivity getEIActivity() {

		// Fragment.getActivity returns null for a detached fragment, which is why callers check
		// the result for null. The cast throws ClassCastException if the host is not an
		// EIActivity.
		if(fragment != null)
			return (EIActivity) fragment.getActivity();
		else
			return (EIActivity) activity;
	}

	
	
	/**
	 * WebServices
	 */

	@Override
	public void callMainWebService(WebService ws) {
		// Only one main service runs at a time: a new call interrupts the previous one before
		// replacing it.
		if(mainWebService != null)
			mainWebService.interrupt();
		// The one-argument overload keeps whatever policy flags the previous handleMainWSFlags
		// call left behind.
		mainWebService = ws;
		startWebService(mainWebService);
	}
	
	/**
	 * The guard compares classes, not instances. For example, while one instance of a service
	 * class holds the UI block, a new instance of that same class is dropped, while a service of
	 * another class still goes through.
	 */
	@Override
	public void callMainWebService(WebService ws, int flags) {
		// Refuse a second blocking call while the UI is still blocked by a call of the same class.
		if(EIApplication.isUiBlocked() && EIApplication.getUiBlockedObject().getClass().equals(ws.getClass())) {
			Log.w("Call to ws : " + ws + " cancelled. UI blocked by previous call of same class.");
			return;
		}
		// Flags are applied before starting, so the UI block and the loading dialog are in place
		// before the service can report back.
		handleMainWSFlags(ws, flags);
		callMainWebService(ws);
	}
	
	/**
	 * Loading and error flags are stored before the same-class guard. If the guard returns, the
	 * UI-block, back-on-error and reload flags keep their previous values and no loading dialog is
	 * shown.
	 */
	@Override
	public void handleMainWSFlags(WebService ws, int flags) {
		// Handle loading dialog
		shouldHandleLoadingDialog = WebServiceCallPolicy.handleLoading(flags);

		// Handle error messages
		shouldHandleErrorMessages = WebServiceCallPolicy.handleErrors(flags);

		// Handle UI Freeze
		boolean previousValue = shouldBlockUI;
		// The previous value is kept so that a call which no longer blocks releases a block left
		// by the last one. For example, previous true and new false leads to freeUI.
		shouldBlockUI = WebServiceCallPolicy.blockUI(flags);
		
		if(EIApplication.isUiBlocked() && EIApplication.getUiBlockedObject().getClass().equals(ws.getClass())) {
			Log.w("Call to ws : " + ws + " cancelled. UI blocked by previous call of same class.");
			return;
		}

		/*
		 * If UI is blocked and that the flag has changed, we free the UI
		 */
		if(shouldBlockUI)
			EIApplication.blockUI(ws, getEIActivity());
		else if(previousValue == true)
			EIApplication.freeUI(getEIActivity());

		// back pressed on error
		shouldDoBackOnError = WebServiceCallPolicy.doBackOnError(flags);
		
		// ignore reload screens and do callWSs in background if there is an error
		ignoreReloadView = WebServiceCallPolicy.ignoreReloadView(flags);

		// Show loading dialog
		if(shouldHandleLoadingDialog) {
			// Remembered so that a user dismissing this dialog interrupts exactly this service.
			loadingWebService = ws;
			defaultLoadingDialog = getEIActivity().getDefaultLoadingDialog();
			if(defaultLoadingDialog != null) {
				// While the UI is blocked the user cannot dismiss the dialog. Otherwise a user
				// dismissal interrupts the service through dialogWasDismissed.
				defaultLoadingDialog.setDialogDismissable(!shouldBlockUI);
				((EILoadingDialog)defaultLoadingDialog).setLoadingWebservice(loadingWebService);
				// Routes the dismiss and attach callbacks to this object; showDialogImmediately
				// sets the listener again when the dialog is actually shown.
				defaultLoadingDialog.setPrivateDialogListener(this);
				showDialog(defaultLoadingDialog);
			}
			else
				Log.e("Unable to display loading dialog because (maybe) getDefaultLoadingDialog() has not been overriden.");
		}
	}
	
	/**
	 * Exposes the error-handling flag set by the most recent handleMainWSFlags call.
	 */
	public boolean isShouldHandleErrorMessages() {
		return shouldHandleErrorMessages;
	}

	@Override
	public void callWebService(WebService ws) {
		// Secondary services are added to the list and not removed here. They always start with
		// ignoreReloadView set to true, whatever the current policy says.
		webServices.add(ws);
		startWebService(ws, true);
	}

	/**
	 * Returns the field itself, so callers share and can change the same list.
	 */
	@Override
	public ArrayList<WebService> getWebServices() {
		return webServices;
	}

	/**
	 * Synchronized on this object, the same monitor used by showDialog and the hide methods.
	 */
	@Override
	public synchronized WebService getMainWebService() {
		return mainWebService;
	}

	/**
	 * Uses the reload policy from the last flags call.
	 */
	private void startWebService(WebService ws) {
		startWebService(ws, ignoreReloadView);
	}
	
	/**
	 * Services that need authentication are not started when the session is gone.
	 */
	private void startWebService(WebService ws, boolean ignoreReloadView) {
		// Check if session is still active
		if(ws.needsAuthentication()) {
			try {
				// If the preferences say the user is no longer authenticated, the listener gets a
				// SessionException instead of a start. When that listener is this object, onError
				// disconnects the user.
				if(!getEIActivity().getPreferences().isAuthenticated()) {
					if(ws.getWsListener() != null)
						ws.getWsListener().onError(new SessionException(), ws);
					return;
				}
			} catch(NullPreferencesException e) {
				// With the preferences object gone, the service is simply not started and no
				// listener is called.
				Log.d("Preferences object has been cleaned.");
				return;
			}
		}
		ws.start(ignoreReloadView);

	}
	
	/**
	 * Life cycle
	 */
	
	public void onResume() {
		
		// A pending hide runs first. A pending show then goes through showDialog, so it can still
		// be queued if the last dialog has not attached yet.
		if (hideDialogOnResume) {
			hideMainAndLoadingDialogs();
		}
		
		if (showDialogOnResume) {
			showDialog(dialogToDisplayOnResume);
		}
	}
	
	
	/**
	 * Dialogs
	 */
	
	/**
	 * Show dialog.
	 * @param newFragment The dialog to be displayed.
	 */
	private synchronized void showDialog(EIDialog newFragment) {
		// Queues only when the last shown dialog has not attached its view and is not visible.
		// There is a single slot, so if dialog B is queued and C arrives before the attach, C
		// replaces B.
		if(!hasDisplayedLastDialog && dialogFragment != null && !dialogFragment.isVisible()) {
			Log.d("Storing dialog " + newFragment);
			nextDialogFragment = newFragment;
		}
		else {
			// si il n'y a pas de dialog affiché et si il y a une dialog a afficher
			Log.d("Showing dialog " + newFragment);
			// Clearing the slot stops dialogViewWasAttachedToWindow from showing this dialog a
			// second time.
			nextDialogFragment = null;
			showDialogImmediately(newFragment);
		}
	}
	
	
	/**
	 * Shows the dialog right away if the host is resumed; otherwise it is parked until onResume.
	 */
	@SuppressLint("CommitTransaction")
	private synchronized void showDialogImmediately(EIDialog newFragment) {
		if(getEIActivity() != null && getEIActivity().isResumedEI()) {
			// The listener is needed so the attach callback reopens the hasDisplayedLastDialog
			// gate.
			newFragment.setPrivateDialogListener(this);
			
			showDialogOnResume = false;

			// Closes the gate until this dialog's view attaches.
			hasDisplayedLastDialog = false;

			FragmentTransaction ft;

			// For an activity-backed instance, the fragment currently on screen stands in as the
			// current fragment.
			Fragment currentFragment = fragment == null ? getEIActivity().getCurrentDisplayedFragment() : fragment;

			// True either when there is no current fragment, or when there is one and the
			// activity's fragment manager is non-null. The transaction always comes from the
			// activity's manager.
			if (currentFragment != null && getEIActivity().getSupportFragmentManager() != null || currentFragment == null) {
				//dialogs always in internal back stack
				Log.d("Begin show dialog " + newFragment);
				ft = getEIActivity().getSupportFragmentManager().beginTransaction();

				// Must run before dialogFragment is replaced, because the hide acts on the
				// previously shown dialog.
				hideMainAndLoadingDialogs();
				Log.d("Finish hiding dialog for  " + newFragment);
				dialogFragment = newFragment;
				try {
					// If showing throws, the code retries with a transaction from the current
					// fragment's activity and true as the last argument. With no current fragment,
					// nothing more is tried.
					newFragment.show(ft, null, false);
				} catch (Exception e) {
					if (currentFragment != null) {
						ft = currentFragment.getActivity().getSupportFragmentManager().beginTransaction();
						newFragment.show(ft, null, true);
					}
				}
			}
		}
		else {
			// Parked until onResume; showDialogOnResume is cleared the next time a dialog is shown
			// immediately.
			dialogToDisplayOnResume = newFragment;
			showDialogOnResume = true;
			Log.d("Will show dialog " + dialogToDisplayOnResume + " on resume");
		}
	}
	
	
	/**
	 * Returns the same instance it was given, so the caller can keep a handle on the dialog.
	 */
	@Override
	public EIDialog showCustomDialog(EIDialog dialog) {
		showDialog(dialog);
		return dialog;
	}


	@Override
	public EILoadingDialog showLoadingDialog(int layoutRess, String strLoadingMessage) {
		// Builds a fresh dialog each call, unlike showDefaultLoadingDialog, which reuses whatever
		// the host returns.
		EILoadingDialog newFragment = EILoadingDialog.newInstance(strLoadingMessage, layoutRess);
		showDialog(newFragment);
		return newFragment;
	}

	@Override
	public EILoadingDialog showDefaultLoadingDialog(String strLoadingMessage) {
		// Title is overwritten on the dialog the host provides. It is not linked to
		// loadingWebService here.
		EILoadingDialog newFragment = getEIActivity().getDefaultLoadingDialog();
		newFragment.setTitle(strLoadingMessage);
		showDialog(newFragment);
		return newFragment;
	}
	
	
	@Override
	public EIInfoDialog showInfoDialog(int layoutRess, String strMessageTitle, String strMessage, String strMessageBtOk) {
		EIInfoDialog newFragment = EIInfoDialog.newInstance(strMessageTitle, strMessage, strMessageBtOk, layoutRess);
		showDialog(newFragment);
		return newFragment;
	}
	
	
	@Override
	public EIInfoDialog showDefaultInfoDialog(String strMessage) {
		EIInfoDialog newFragment = getEIActivity().getDefaultInfoDialog();
		newFragment.setMessage(strMessage);
		showDialog(newFragment);
		return newFragment;
	}
	
	@Override
	public EIDatePickerDialog showDefaultDatePickerDialog(Date lastSelectedDate, String validateDateTitle,String cancelDateTitle, int layResource, EIValidateDialogListener listener) {
		// The default variant passes a null date format and always uses day, month and year
		// fields.
		EIDatePickerDialog eiDatePicker = EIDatePickerDialog.newInstance(lastSelectedDate,null, validateDateTitle, cancelDateTitle, layResource, listener, EIDatePickerDialog.EIDatePickerFields.DAY_MONTH_YEAR);
		showDialog(eiDatePicker);
		return eiDatePicker;
	}
	
	@Override
	public EIDatePickerDialog showDefaultDatePickerDialog(Date lastSelectedDate, String dateFormat, String validateDateTitle,String cancelDateTitle, int layResource, EIValidateDialogListener listener, EIDatePickerDialog.EIDatePickerFields fields) {
		EIDatePickerDialog eiDatePicker = EIDatePickerDialog.newInstance(lastSelectedDate,dateFormat, validateDateTitle, cancelDateTitle, layResource, listener, fields);
		showDialog(eiDatePicker);
		return eiDatePicker;
	}

	/**
	 * Same pattern for times: hour and minute go straight to the dialog factory.
	 */
	public EITimePickerDialog showDefaultTimePickerDialog(int hour, int minute, String validateTimeTitle, String cancelTimeTitle, int layResource, EIValidateDialogListener listener) {
		EITimePickerDialog eiTimePicker = EITimePickerDialog.newInstance(hour,minute, validateTimeTitle, cancelTimeTitle, layResource, listener);
		showDialog(eiTimePicker);
		return eiTimePicker;
	}
	
	
	@Override
	public void showInfoDialogAndKillMe(int layoutRess, String strMessageTitle, String strMessage, String strMessageBtOk) {
		EIInfoDialog newFragment = showInfoDialog(layoutRess, strMessageTitle, strMessage, strMessageBtOk);
		
		// Replaces the listener set when the dialog was shown, so dismissing pops the back stack.
		// In that case the UI-freeing and loading-dialog handling of dialogWasDismissed do not
		// run, but the attach callback is still forwarded so the dialog queue keeps moving.
		newFragment.setPrivateDialogListener(new EIPrivateDialogListener() {

			@Override
			public void dialogWasDismissed(EIDialog dialog) {
				// The host may be gone by the time the user dismisses the dialog.
				if(getEIActivity() != null)
					getEIActivity().popToLastBackStack();
			}
			
			@Override
			public void dialogViewWasAttachedToWindow(EIDialog dialog) {
				EICommonImpl.this.dialogViewWasAttachedToWindow(dialog);
			}
		});
	}


	@Override
	public void showDefaultInfoDialogAndKillMe(String strMessage) {
		EIInfoDialog newFragment = showDefaultInfoDialog(strMessage);
		
		newFragment.setPrivateDialogListener(new EIPrivateDialogListener() {

			@Override
			public void dialogWasDismissed(EIDialog dialog) {
				if(getEIActivity() != null)
					getEIActivity().popToLastBackStack();
			}
			
			@Override
			public void dialogViewWasAttachedToWindow(EIDialog dialog) {
				EICommonImpl.this.dialogViewWasAttachedToWindow(dialog);
			}
		});
	}
	
	@Override
	public void showDefaultInfoDialogAndGoHome(String strMessage) {
		EIInfoDialog newFragment = showDefaultInfoDialog(strMessage);
		
		newFragment.setPrivateDialogListener(new EIPrivateDialogListener() {

			@Override
			public void dialogWasDismissed(EIDialog dialog) {
				// On dismissal this variant opens the host's home intent instead of popping the
				// back stack.
				if(getEIActivity() != null)
					getEIActivity().startActivity(getEIActivity().getHomeIntent());
			}
			
			@Override
			public void dialogViewWasAttachedToWindow(EIDialog dialog) {
				EICommonImpl.this.dialogViewWasAttachedToWindow(dialog);
			}
		});
	}


	@Override
	public EIValidateDialog showValidateDialog(int layoutRess,
			String strMessageTitle,String strMessage, 
			String strMessageBtOk,String strMessageBtCancel,
			EIValidateDialogListener dialogListener ) {
		
		// The listener is handed to the dialog itself; this object's private listener is set
		// separately when the dialog is shown.
		EIValidateDialog newFragment = EIValidateDialog.newInstance( strMessageTitle, strMessage, strMessageBtOk, strMessageBtCancel, layoutRess, dialogListener);
		showDialog(newFragment);
		return newFragment;
	}
	
	
	@Override
	public EIValidateDialog showDefaultValidateDialog(String strMessage, EIValidateDialogListener dialogListener) {
		// The host's default validate dialog gets a new message and listener on every call.
		EIValidateDialog newFragment = getEIActivity().getDefaultValidateDialog();
		
		newFragment.setMessage(strMessage);
		newFragment.setDialogListener(dialogListener);
		showDialog(newFragment);
		return newFragment;
	}
	
	
	@Override
	public EIListDialog showListDialog(int layoutRess, String strMessageTitle, String strMessage, ArrayList<RecyclerItem> pList, EIListDialogListener dialogListener) {
		EIListDialog newFragment = EIListDialog.newInstance(strMessageTitle, strMessage, pList, layoutRess, dialogListener);
		showDialog(newFragment);
		return newFragment;
	}


	@Override
	public EIListDialog showDefaultListDialog(String strMessageTitle, String strMessage, ArrayList<RecyclerItem> pList, EIListDialogListener dialogListener) {
		EIListDialog newFragment = getEIActivity().getDefaultListDialog();
		
		newFragment.setTitle(strMessageTitle);
		newFragment.setMessage(strMessage);
		newFragment.setDialogListener(dialogListener);
		// Items are set on the host's default list dialog before it is shown.
		newFragment.setListItems(pList);
		
		showDialog(newFragment);
		return newFragment;
	}
	
	
	/**
	 * Method to call to close the loading dialog immediately.
	 * If the dialog should not be dismissed by the next dialog, it won't be hidden.
	 * @see {@link EIDialog#isShouldBeDismissedByNextDialog()}.
	 */
	@Override
	public synchronized void hideMainAndLoadingDialogs() {
		// While the host is not resumed, the hide is deferred to onResume through
		// hideDialogOnResume.
		if(getEIActivity() != null && getEIActivity().isResumedEI()) {
			hideDialogOnResume = false;
			
			// Only dialogs marked as dismissable by the next dialog are hidden. A matching dialog
			// that is not visible stays referenced in dialogFragment.
			if(dialogFragment != null && dialogFragment.isShouldBeDismissedByNextDialog()) {
				if(dialogFragment.isVisible()) {
					EIDialog dialogToDismiss = dialogFragment;
					// Cleared before dismiss, so callbacks fired by the dismissal no longer see
					// this dialog as current.
					dialogFragment = null;
					Log.w("Hiding "+dialogToDismiss);
					if(dialogToDismiss instanceof EILoadingDialog) {
						// Dismissing triggers dialogWasDismissed, which would otherwise treat this
						// as a user dismissal and interrupt the loading service. The flag makes it
						// skip that once.
						ignoreNextLoadingDismissCallback = true;
					}
					// Allows dismissal even if the dialog was made non-dismissable to block the
					// UI.
					dialogToDismiss.setDialogDismissable(true);
					dialogToDismiss.dismiss();
				}
			}
		}
		else {
			hideDialogOnResume = true;
		}
	}
	
	/**
	 * Unlike hideMainAndLoadingDialogs, this dismisses the current dialog regardless of its
	 * dismiss-by-next marker or visibility.
	 */
	@Override
	public synchronized void forceHideMainAndLoadingDialogs() {
		if(getEIActivity() != null && getEIActivity().isResumedEI()) {
			hideDialogOnResume = false;
			
			if(dialogFragment != null) {
				EIDialog dialogToDismiss = dialogFragment;
				dialogFragment = null;
				Log.w("Hiding "+dialogToDismiss);
				if(dialogToDismiss instanceof EILoadingDialog) {
					ignoreNextLoadingDismissCallback = true;
				}
				dialogToDismiss.setDialogDismissable(true);
				dialogToDismiss.dismiss();
			}
		}
		else {
			hideDialogOnResume = true;
		}
	}
	
	/**
	 * Blocks the calling thread until dialogWasDismissed notifies on the info dialog. It returns
	 * at once when no info dialog exists or it is not added. The callers in this class run it on
	 * worker threads.
	 */
	@Override
	public void waitForErrorDialogDismissed() {
		// Wait for the dialog to close
		if(defaultInfoDialog != null && defaultInfoDialog.isAdded()) {
			// Holding the dialog's monitor is required by Object.wait.
			synchronized (defaultInfoDialog) {
				try {
					defaultInfoDialog.wait();
				} catch (InterruptedException e) {
					Log.w("Thread waiting for the info dialog to close was interrupted.");
				}
			}
		}
	}
	
	/*
	 * Dialog Listeners
	 */
	

	@Override
	public void dialogWasDismissed(EIDialog dialog) {
		//we free UI
		EIApplication.freeUI(getEIActivity());
		
		// Loading dialogs are only tied to a service when the current policy handles loading.
		Log.w("Was dismissed "+dialog);
		if(shouldHandleLoadingDialog && dialog instanceof EILoadingDialog) {

			// A programmatic hide set this flag; it is consumed so only that single dismissal is
			// ignored.
			if (ignoreNextLoadingDismissCallback) {
				ignoreNextLoadingDismissCallback = false;
				Log.w("Loading dialog dismissed programmatically, will not interrupt webservice. ");
			}
			else if(loadingWebService != null && loadingWebService == ((EILoadingDialog)dialog).getLoadingWebservice()) {
				// A user dismissal interrupts the service only if the dialog was shown for the
				// current loadingWebService, so a stale loading dialog cannot stop a newer call.
				Log.e("dismissed and interrupted");
				loadingWebService.interrupt();
				loadingWebService = null;
			}
		} else if(dialog == defaultInfoDialog) {
			// notify wakes a single thread waiting in waitForErrorDialogDismissed.
			synchronized (defaultInfoDialog) {
				defaultInfoDialog.notify();
			}
		}
	}
	
	@Override
	public void dialogViewWasAttachedToWindow(EIDialog dialog) {
		// Reopens the gate and shows the queued dialog, if any; showDialog clears the slot before
		// showing it.
		hasDisplayedLastDialog = true;
		if(nextDialogFragment != null) {
			showDialog(nextDialogFragment);
		}
	}
	
	/*
	 * WebServices callback
	 */

	@Override
	public void onError(WebServiceException e, final WebService ws) {
		// Session errors from any service, main or not, lead to a disconnect on the UI thread,
		// after any open error dialog has been closed.
		if(e instanceof SessionException) {

			// We wait for the dialog to close to display the session message.
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					// Wait for the dialog to close
					waitForErrorDialogDismissed();

					// The host is read again after the wait, since it may have changed or gone
					// away in the meantime.
					final EIActivity eiAct = getEIActivity();
					if(eiAct != null) {
						eiAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.d("WebService "+ws.getClass().getName()+" throw SessionException, we disconnect the user.");
								eiAct.disconnect();
							}
						});
					}
				}
			});
			th.start();
		}
		else
		if(ws == mainWebService && shouldHandleErrorMessages) {

			// The info dialog is fetched once, preferring the fragment's activity, then reused for
			// later errors.
			if(defaultInfoDialog == null) {
				if(fragment != null && fragment.getActivity() != null)
					defaultInfoDialog = ((EIActivity)fragment.getActivity()).getDefaultInfoDialog();
				else if(activity != null)
					defaultInfoDialog = ((EIActivity)activity).getDefaultInfoDialog() ;
			}
			if(defaultInfoDialog != null && getEIActivity() != null) {
				// The host turns the exception into the text shown to the user.
				defaultInfoDialog.setMessage(getEIActivity().getErrorMessageForException(e));
				defaultInfoDialog.setPrivateDialogListener(this);
				showDialog(defaultInfoDialog);

			}

			// Going back waits on a worker thread for the error dialog. If the dialog is not yet
			// added when the thread checks, it does not wait at all.
			if(shouldDoBackOnError) {
				Thread th = new Thread(new Runnable() {
					@Override
					public void run() {
						// Wait for the dialog to close
						waitForErrorDialogDismissed();

						if(getEIActivity() != null) {
							getEIActivity().popToLastBackStack();
						}
					}
				});
				th.start();
			}
		}
	}
	
	@Override
	public void onServiceStarted(WebService ws) {
		
	}
	
	@Override
	public void onServiceFinished(WebService ws) {

		// free the UI if necessary
		if(shouldBlockUI) {
			// Any finished service, secondary ones included, frees the UI while the current policy
			// blocks it.
			EIApplication.freeUI(getEIActivity());
		}

		// The loading dialog is hidden only for the main service it was shown for.
		if(ws == mainWebService && shouldHandleLoadingDialog
				&& defaultLoadingDialog != null && ws == loadingWebService) {
			
			// If another dialog has replaced the loading dialog, showDialogImmediately has already
			// hidden it.
			if(dialogFragment == defaultLoadingDialog) {
				if(getEIActivity() != null && getEIActivity().isResumedEI()) {
					hideDialogOnResume = false;
					
					if (defaultLoadingDialog != null && defaultLoadingDialog.isShouldBeDismissedByNextDialog()) {
						if(defaultLoadingDialog.isVisible()) {
							Log.v("Hiding loading dialog ons ervice finished.");
							// Lets the dismissal through even if the dialog was made
							// non-dismissable to block the UI.
							defaultLoadingDialog.setDialogDismissable(true);
							defaultLoadingDialog.dismiss();
						}
					}
				}
				else {
					// Host not resumed: the hide is carried out in onResume instead.
					hideDialogOnResume = true;
				}
			}
		}
	}

	@Override
	public void notifyObserver(Object sender) {

	}

	@Override
	public void notifyError(Object sender) {
		// Only fragment-backed instances show the reload view, and only when the reload view is
		// not being ignored. The sender must be null, there must be no main service, or the sender
		// must equal the main service's class name; for example, the sender string com.a.FooWs
		// matches a main FooWs instance.
		if((sender == null || mainWebService == null
				|| sender.equals(mainWebService.getClass().getName())) && fragment != null && !ignoreReloadView){

			// Waiting happens off the calling thread so any error dialog closes before the reload
			// view appears.
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					waitForErrorDialogDismissed();

					if (fragment instanceof EIFragment)
						((EIFragment)fragment).showErrorReloadView();
				}
			});
			th.start();
		}
	}

	// Save the field with annotation @Save using bundles to restore them
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// The fragment is the saved object when both were possible, mirroring getEIActivity.
		Object obj = null;
		if(fragment != null)
			obj = fragment;
		else
			obj = activity;

		// getDeclaredFields lists only fields of the concrete class, not inherited ones.
		Class<?> c = obj.getClass();

		// Fields of the object
		Field[] fields = c.getDeclaredFields();

		// For each field contained in the class
		for(Field field : fields) {

			// If the field is annotated with @save
			if(field.isAnnotationPresent(Save.class)) {

				// The field name
				String name = field.getName();

				// We allow access to the field to retrieve its value
				field.setAccessible(true);

				Log.dWithTag("Saving field " + name + " for class " + c.getName(), TAG);

				try { 
					// We save the value in a Bundle
					savedInstanceState.putSerializable("Save|" + name, (Serializable) field.get(obj));
				} catch (ClassCastException e) {
					Log.eWithTag("Could not save field " + name + " because it is not serializable.", TAG);
				} catch (IllegalArgumentException e) {
					Log.eWithTag("Could not save field " + name + " because of an IllegalArgumentException.", TAG);
					Log.eWithTag(e, TAG);
				} catch (IllegalAccessException e) {
					Log.eWithTag("Could not save field " + name + " because it is neither public nor protected.", TAG);
					Log.eWithTag(e, TAG);
				}
			}
		}
		
		// If the object is an activity we can save the caches
		if(obj instanceof Activity) {

			// For each field contained in the class
			for(Field field : fields) {
				// The field name
				String name = field.getName();
				
				try {
					
					// Annotated fields were made accessible in the loop above, and these are the
					// same Field objects. Other private fields throw IllegalAccessException here,
					// which is caught and logged.
					Object cache = field.get(obj);

					if(cache instanceof EICache) {
						
						Log.dWithTag("Saving EICache " + name + " for class " + c.getName(), TAG);

						Field[] cacheFields = cache.getClass().getDeclaredFields();

						for(Field cacheField : cacheFields) {
							// Static final constants are skipped; every other field of the cache
							// is saved through its getter.
							if(Modifier.isFinal(cacheField.getModifiers())
									&& Modifier.isStatic(cacheField.getModifiers())) {
								Log.wWithTag(cacheField.getName() + " is not saved as a static and final field.", TAG);
								continue;
							}

							try {
								String getterMethodName;
								// Only primitive boolean uses the is prefix. For example, field
								// loaded gives isLoaded, while field count or a Boolean field
								// gives getCount or getLoaded.
								if(cacheField.getType() == boolean.class) {
									getterMethodName = "is" + cacheField.getName().substring(0, 1).toUpperCase() + cacheField.getName().substring(1);
								}
								else {
									getterMethodName = "get" + cacheField.getName().substring(0, 1).toUpperCase() + cacheField.getName().substring(1);
								}


								Log.dWithTag("Saving EICache parameter " + cacheField.getName() + " with method "+getterMethodName+" for cache " + name, TAG);

								Method getterMethod;
								// Looks only at methods declared by the cache's own class. A
								// missing getter is logged and that one parameter is skipped.
								getterMethod = cache.getClass().getDeclaredMethod(getterMethodName);
								Serializable fieldValue = (Serializable) getterMethod.invoke(cache);

								// For example, cache field userCache with parameter count is
								// stored under the key "EICache|userCache|count".
								savedInstanceState.putSerializable("EICache|" + name + "|" + cacheField.getName(), fieldValue);

							} catch (ClassCastException e) {
								Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because it is not serializable.", TAG);
							} catch (IllegalArgumentException e) {
								Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because of an IllegalArgumentException.", TAG);
							} catch (IllegalAccessException e) {
								Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because getter method it is not public.", TAG);
							} catch (NoSuchMethodException e) {
								Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because getter method does not exist.", TAG);
							} catch (InvocationTargetException nse) {
								Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because of an invocationTargetException " + nse.getMessage(), TAG);
							} catch (Exception e) {
								Log.wWithTag("Could not save Parameter " + cacheField.getName() + " because an unknown exception occured : " + e.getMessage(), TAG);
							}
						}
					}
				} catch (IllegalArgumentException e) {
					Log.wWithTag("Could not retreive field "+name+".", TAG);
				} catch (IllegalAccessException e) {
					Log.wWithTag("Could not retreive field "+name+". Maybe because it is not public.", TAG);
				}
			}
		}
	}

	// Retrieve the objects with annotation @Save in the Bundle savedInstanceState
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		Object obj = null;
		if(fragment != null)
			obj = fragment;
		else
			obj = activity;

		// A null bundle means there is nothing to restore.
		if(savedInstanceState != null) {

			Class<?> c = obj.getClass();

			// The keys of the Bundle
			Set<String> keys = savedInstanceState.keySet();

			// For each key
			for(String key : keys) {

				// The field is not null
				if(key != null) {

					if(key.startsWith("Save|")) {
						// If the field is annotated with @save
						// We get the field name by removing "Save|"
						String paramName = key.substring(5);

						try {
							Log.dWithTag("Restoring field " + paramName + " for class " + c.getName(), TAG);
							Field field = c.getDeclaredField(paramName);
							field.setAccessible(true);
							// A stored value whose type does not fit the field raises
							// IllegalArgumentException, which is caught and logged.
							field.set(obj, savedInstanceState.get(key));
						} catch (SecurityException e) {
							Log.eWithTag("Could not restore field " + paramName +" because of a SecurityException.", TAG);
						} catch (NoSuchFieldException e) {
							Log.eWithTag("Could not restore field " + paramName +" because of a NoSuchFieldException.", TAG);
						} catch (IllegalArgumentException e) {
							Log.eWithTag("Could not restore field " + paramName +" because of a IllegalArgumentException.", TAG);
						} catch (IllegalAccessException e) {
							Log.eWithTag("Could not restore field " + paramName +" because of it is neither public nor protected.", TAG);
						}
					}
					else if(key.startsWith("EICache|")) {
						// Removes the eight characters of "EICache|", leaving the cache and
						// parameter names.
						String cacheAndParamName = key.substring(8);
						// The pipe is escaped because split takes a regular expression. For
						// example, "userCache|count" gives cache userCache and parameter count.
						String[] s = cacheAndParamName.split("\\|");
						if(s.length == 2) {
							String cacheName = s[0];
							String paramName = s[1];

							try {
								Field cacheField = c.getDeclaredField(cacheName);

								// This field is not made accessible here, so a private cache field
								// fails with IllegalAccessException. The cache object must be
								// non-null, since getClass is called on it.
								Object cacheObject = cacheField.get(obj);
								// Setter name mirrors the getter rule without the boolean case:
								// count gives setCount.
								String setterMethodName = "set" + paramName.substring(0, 1).toUpperCase() + paramName.substring(1);

								// Setters are matched by name only, and only among methods
								// declared by the cache's own class.
								for(Method method : cacheObject.getClass().getDeclaredMethods()) {
									if(method.getName().equals(setterMethodName)) {
										Log.dWithTag("Restoring EICache parameter " + cacheField.getName() + " with method "+setterMethodName+" for cache " + cacheName, TAG);
										method.invoke(cacheObject, savedInstanceState.get(key));
										// Stops at the first method with that name, so only one
										// overload is ever tried.
										break;
									}
								}

							} catch (SecurityException e) {
								Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName +" because of a SecurityException.", TAG);
							} catch (NoSuchFieldException e) {
								Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName +" because "+cacheName+" does not exist.", TAG);
							} catch (IllegalArgumentException e) {
								Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName +" because of a IllegalArgumentException.", TAG);
							} catch (IllegalAccessException e) {
								Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName +" because "+cacheName+" is not public nor protected.", TAG);
							} catch (InvocationTargetException e) {
								Log.eWithTag("Could not restore field " + paramName + " of cache " + cacheName +" because of a InvocationTargetException.", TAG);
							}
						}
					}
				}
			}
		}
	}
}
