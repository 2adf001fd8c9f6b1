package com.ei.vvm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ei.vvm.R;
import com.ei.vvm.interfaces.DeleteConfirmDialogEventListener;

/**
 * Standard Delete dialog.
 */
public class DeleteConfirmDialog {
    /**
     * Prepares infos and builds the delete confirmation dialog
     * @param activity parent activity
     * @param actionCallback interface implementation to deal with user actions (left and right)
     * @return the dialog
     */
    public static Dialog getDeleteConfirmDialog(Activity activity, final DeleteConfirmDialogEventListener actionCallback) {
        // These are the fixed localized strings for the delete confirmation. The checkbox label is
        // always supplied, so the checkbox is always shown on this path.
        String title = activity.getString(R.string.home_popupdelete_title);
        String message = activity.getString(R.string.home_popupdelete_text);
        String message3 = activity.getString(R.string.home_popupdelete_textcheck);
        String btn_left = activity.getString(R.string.home_popupdelete_cancel);
        String btn_right = activity.getString(R.string.home_popupdelete_delete);

        return showDeleteConfirmDialog(activity, title, message, message3, btn_left, btn_right, actionCallback);
    }

    /**
     * Builds the delete confirmation dialog
     * @param activity parent activity
     * @param stitle dialog title
     * @param smessage dialog message
     * @param smessagecheck alert option message text
     * @param btn_left left button label
     * @param btn_right right button label
     * @param actionCallback interface implementation to deal with user actions (left and right)
     * @return the constructed dialog
     */
    public static Dialog showDeleteConfirmDialog(Activity activity,
                          String stitle,
                          String smessage, String smessagecheck,
                          String btn_left,
                          String btn_right,
                          final DeleteConfirmDialogEventListener actionCallback) {
        // The same theme is used as in CustomDialog. No outside-touch cancel is configured.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.home_popup_deleteconfirm);

        LinearLayout layout_textview = (LinearLayout) dialog.findViewById(R.id.dialog_root);
        LinearLayout layout_button = (LinearLayout) dialog.findViewById(R.id.dialog_btn);

        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        if (stitle != null) {
            tv_title.setText(stitle);
        } else {
            layout_textview.removeView(tv_title);
        }

        TextView msg2 = (TextView) dialog.findViewById(R.id.message);
        if (smessage != null) {
            msg2.setText(smessage);
        } else {
            layout_textview.removeView(msg2);
        }

        // Both button handlers read the checkbox state at click time and pass it to the listener.
        // If the checkbox view was removed, it reports its initial checked state.
        final CheckBox neverDisplayCheckBox = (CheckBox) dialog.findViewById(R.id.checkedtextview);
        if (smessagecheck != null) {
            neverDisplayCheckBox.setText(smessagecheck);
        } else {
            layout_textview.removeView(neverDisplayCheckBox);
        }

        Button dialogButtonAnnuler = (Button) dialog.findViewById(R.id.button_left);
        if (btn_left != null) {
            dialogButtonAnnuler.setText(btn_left);
            dialogButtonAnnuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel action also receives the checkbox state, so the listener must
                    // ignore it if it does not apply.
                    actionCallback.onFirstAction(dialog, neverDisplayCheckBox.isChecked());
                }
            });
        } else {
            layout_button.removeView(dialogButtonAnnuler);
        }


        Button dialogButtonActiver = (Button) dialog.findViewById(R.id.button_right);
        if (btn_right != null) {
            dialogButtonActiver.setText(btn_right);
            dialogButtonActiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionCallback.onSecondAction(dialog, neverDisplayCheckBox.isChecked());
                }
            });
        } else {
            layout_button.removeView(dialogButtonActiver);
        }
        return dialog;
    }
}
