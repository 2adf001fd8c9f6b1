package com.ei.vvm.interfaces;

import android.app.Dialog;

/**
 * Callback for the two buttons of the delete confirmation; neverDisplayChecked tells whether the
 * "never display" box is ticked.
 */
public interface DeleteConfirmDialogEventListener {
    void onFirstAction(Dialog dialog, boolean neverDisplayChecked);
    void onSecondAction(Dialog dialog, boolean neverDisplayChecked);
}
