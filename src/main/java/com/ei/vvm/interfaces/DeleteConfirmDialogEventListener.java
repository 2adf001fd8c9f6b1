package com.ei.vvm.interfaces;

import android.app.Dialog;

/**
 * Callback for the two buttons of the delete confirmation; deleteAll tells whether all messages
 * are involved.
 */
public interface DeleteConfirmDialogEventListener {
    void onFirstAction(Dialog dialog, boolean deleteAll);
    void onSecondAction(Dialog dialog, boolean deleteAll);
}
