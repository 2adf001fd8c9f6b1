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

/**
 * Shared contract for screens that show the library's dialogs and drive web service calls; it also
 * receives web service callbacks through WebServiceListener.
 */
public interface EICommonInterface extends WebServiceListener
{

	EIDialog showCustomDialog(EIDialog dialog);

	/**
	 * The date picker overloads differ in that the longer one also takes a dialog tag and the date
	 * picker fields to hide.
	 */
	EIDatePickerDialog showDefaultDatePickerDialog(Date date,
			String title,
			String okButtonTitle,
			int okButtonUid,
			EIValidateDialogListener listener);

	EIDatePickerDialog showDefaultDatePickerDialog(Date date,
			String title,
			String dialogTag,
			String okButtonTitle,
			int okButtonUid,
			EIValidateDialogListener iListener,
			EIDatePickerDialog.EIDatePickerFields hidden);

	EIInfoDialog showDefaultInfoDialog(String message);

	/**
	 * Unlike showDefaultInfoDialog, these variants return nothing, so the caller cannot keep a
	 * handle on the dialog they show.
	 */
	void showDefaultInfoDialogAndKillMe(String message);

	void showDefaultInfoDialogAndGoHome(String message);

	EIListDialog showDefaultListDialog(String dialogTag,
			String title,
			ArrayList<RecyclerItem> data,
			EIListDialogListener listener);

	EILoadingDialog showDefaultLoadingDialog(String message);

	EIValidateDialog showDefaultValidateDialog(String message,
			EIValidateDialogListener listener);

	EIInfoDialog showInfoDialog(int drawableResId, String title, String message, String buttonImageName);

	void showInfoDialogAndKillMe(int drawableResId, String title, String message, String buttonImageName);

	EIListDialog showListDialog(int uid, String title, String image, ArrayList<RecyclerItem> data, EIListDialogListener eiListDialogListener);

	EILoadingDialog showLoadingDialog(int drawableResId, String loadingText);

	EIValidateDialog showValidateDialog(int drawableResId,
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
	 * Overload of callMainWebService that takes a delay in milliseconds.
	 */
	void callMainWebService(WebService webService, int delayInMillis);

	void handleMainWSFlags(WebService webService, int flags);

	void hideMainAndLoadingDialogs();

	void waitForErrorDialogDismissed();

}
