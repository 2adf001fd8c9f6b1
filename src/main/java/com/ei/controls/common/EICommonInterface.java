/*
 * Declares the dialog and web-service operations shared by activities and fragments. Because it
 * extends WebServiceListener, every implementer also receives the web service callbacks. The
 * dialog methods return the dialog object, so a caller can store it and later match it in a
 * listener callback; EIARFragment does this by comparing the returned EIValidateDialog references.
 * The methods fall into two groups: "Default" variants take only text and a listener, while the
 * others also take a layout id and explicit titles or button texts.
 */
package com.ei.controls.common;

import com.ei.adapters.items.RecyclerItem;
import com.ei.containers.Date;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;

import java.util.ArrayList;

public interface EICommonInterface extends WebServiceListener
{

	EIDialog showCustomDialog(EIDialog dialog);

	/**
	 * The date picker overloads differ in that the longer one also takes a date format for the
	 * title and the date picker fields.
	 */
	EIDatePickerDialog showDefaultDatePickerDialog(Date date,
			String validateText,
			String cancelText,
			int layoutId,
			EIValidateDialogListener listener);

	EIDatePickerDialog showDefaultDatePickerDialog(Date date,
			String titleDateFormat,
			String validateText,
			String cancelText,
			int layoutId,
			EIValidateDialogListener listener,
			EIDatePickerDialog.EIDatePickerFields fields);

	EIInfoDialog showDefaultInfoDialog(String message);

	void showDefaultInfoDialogAndKillMe(String message);

	void showDefaultInfoDialogAndGoHome(String message);

	EIListDialog showDefaultListDialog(String title,
			String message,
			ArrayList<RecyclerItem> items,
			EIListDialogListener listener);

	EILoadingDialog showDefaultLoadingDialog(String message);

	/**
	 * EIARFragment passes itself as the listener and keeps each returned dialog in a field. Its
	 * okWasPressed and cancelWasPressed then tell the dialogs apart by comparing the EIDialog
	 * argument with those stored references.
	 */
	EIValidateDialog showDefaultValidateDialog(String message,
			EIValidateDialogListener listener);

	EIInfoDialog showInfoDialog(int layoutId, String title, String message, String buttonText);

	void showInfoDialogAndKillMe(int layoutId, String title, String message, String buttonText);

	EIListDialog showListDialog(int layoutId, String title, String message, ArrayList<RecyclerItem> items, EIListDialogListener eiListDialogListener);

	EILoadingDialog showLoadingDialog(int layoutId, String loadingText);

	EIValidateDialog showValidateDialog(int layoutId,
			String title,
			String message,
			String positiveBtText,
			String negativeBtText,
			EIValidateDialogListener listener);

	/**
	 * Exists beside hideMainAndLoadingDialogs; the code gives no rule for when the forced variant
	 * applies.
	 */
	void forceHideMainAndLoadingDialogs();

	WebService getMainWebService();

	ArrayList<WebService> getWebServices();

	void callWebService(WebService webService);

	void callMainWebService(WebService webService);

	/**
	 * Overload of callMainWebService that takes WebServiceCallPolicy flags.
	 */
	void callMainWebService(WebService webService, int flags);

	/**
	 * Takes the same WebService and flags pair as the flagged callMainWebService overload.
	 */
	void handleMainWSFlags(WebService webService, int flags);

	/**
	 * EIARFragment overrides this with an empty body, so an implementer may turn it into a no-op.
	 */
	void hideMainAndLoadingDialogs();

	void waitForErrorDialogDismissed();

}
