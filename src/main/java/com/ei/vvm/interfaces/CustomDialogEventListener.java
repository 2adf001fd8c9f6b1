/*
 * Callback for a dialog's two buttons; each receives the dialog.
 */
package com.ei.vvm.interfaces;

import android.app.Dialog;

public interface CustomDialogEventListener {
    void onFirstAction(Dialog dialog);
    void onSecondAction(Dialog dialog);
}
