package com.ei.vvm.dialog;

import android.content.Context;

import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.vvm.R;

/**
 * These are factory helpers that pair the library dialogs with the app's own strings and layouts.
 */
public class SpidsterDialogBuilder {

    /**
     * Builds a standard information dialog
     * @param message dialog message
     * @param context app's context
     * @return the built dialog
     */
    public static EIInfoDialog buildInfoDialog(String message, Context context) {
        // The title is always the "technical error" string, whatever the message says. The only
        // button is an OK button.
        return EIInfoDialog.newInstance(
                context.getString(R.string.common_technical_error),
                message,
                context.getString(R.string.common_ok),
                getDefaultInfoDialogLayout());
    }

    /**
     * Builds a standard validation dialog
     * @param message dialog message
     * @param context app's context
     * @param listener what to do with user actions
     * @return the built dialog
     */
    public static EIValidateDialog buildValidateDialog(String message, Context context, EIValidateDialogListener listener){
        // The confirm label is passed before the give-up label. The order must match the library's
        // positive and negative parameters.
        return EIValidateDialog.newInstance(
                context.getString(R.string.common_warning),
                message,
                context.getString(R.string.common_confirm),
                context.getString(R.string.common_action_giveup),
                getDefaultValidateDialogLayout(),
                listener
        );
    }

    /**
     * Builds a standard loading dialog
     * @param context app's context
     * @return the built dialog
     */
    public static EILoadingDialog buildLoadingDialog(Context context){
        // This dialog has no title or buttons, so closing it is up to the caller.
        return EILoadingDialog.newInstance(
                context.getString(R.string.common_loading_message),
                R.layout.dialog_loading);
    }

    /**
     * These getters are public so that other callers can reuse the same default layouts.
     */
    public static int getDefaultValidateDialogLayout(){
        return R.layout.dialog_validate;
    }

    public static int getDefaultInfoDialogLayout(){
        return R.layout.dialog_info;
    }
}
