/*
 * Builds themed Android Dialog objects of four kinds: an info dialog, a dialog whose one button is
 * gated by a checkbox, a dialog whose right button is locked behind a seconds countdown, and a
 * block dialog on a second layout. Each public static make method creates an instance and
 * delegates to a private builder. That builder inflates a layout, fills the views from its
 * arguments and removes every view whose argument is null. Left and right buttons forward clicks
 * to onFirstAction or onSecondAction of the listener, passing the dialog. None of the builders
 * shows or dismisses it, so the caller must call show().
 */
package com.ei.vvm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ei.utils.Phrase;
import com.ei.vvm.R;
import com.ei.vvm.enums.CustomDialogButtons;
import com.ei.vvm.helpers.TypeFaceHelper;
import com.ei.vvm.interfaces.CustomDialogEventListener;

/**
 * Holds no state; instances exist so the private builders can create the inner CountDownRunnable,
 * which needs an enclosing instance.
 */
public class CustomDialog {
    public static Dialog makeInfoDialog(
            Activity activity,
            String title,
            String message,
            String message2,
            String message3,
            String message4,
            String btn_left,
            String btn_right,
            final CustomDialogEventListener actionCallback) {
        CustomDialog c = new CustomDialog();
        return c.getInfoDialog(activity, title, message, message2, message3, message4, btn_left, btn_right, actionCallback);
    }

    /**
     * Returns the dialog unshown. A null text hides its view, while an empty string keeps an empty
     * view in place. Any non-null button label needs a non-null actionCallback, because the click
     * handler calls it with no check.
     */
    private Dialog getInfoDialog(
            Activity activity,
            String title,
            String message,
            String message2,
            String message3,
            String message4,
            String btn_left,
            String btn_right,
            final CustomDialogEventListener actionCallback) {
        // The device default light dialog theme without a title bar is used by every builder here.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.firstlaunch_popup_info);
        // A tap outside the window cancels the dialog without calling either listener method; the
        // load and block builders leave this setting untouched.
        dialog.setCanceledOnTouchOutside(true);



        // Text views and the checkbox are children of centerviews_root and the buttons of
        // btn_root. Removing a view from its parent drops it from the layout entirely rather than
        // leaving an invisible gap.
        LinearLayout layout_textview = (LinearLayout) dialog.findViewById(R.id.centerviews_root);
        LinearLayout layout_button = (LinearLayout) dialog.findViewById(R.id.btn_root);

        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        if (title != null) {
            tv_title.setText(title);
        } else {
            layout_textview.removeView(tv_title);
        }

        TextView msg = (TextView) dialog.findViewById(R.id.message);
        if (message != null) {
            msg.setText(message);
        } else {
            layout_textview.removeView(msg);
        }

        TextView msg2 = (TextView) dialog.findViewById(R.id.message2);
        if (message2 != null) {
            msg2.setText(message2);
            // Exact string comparison against one resource: only that text is drawn bold with the
            // typeface from TypeFaceHelper, and any other text uses that typeface at normal
            // weight.
            if (message2.equals(activity.getString(R.string.data_etranger_popupinfo_title))) {
                msg2.setTypeface(TypeFaceHelper.getApplicationTypeFace(activity), Typeface.BOLD);
            } else {
                msg2.setTypeface(TypeFaceHelper.getApplicationTypeFace(activity), Typeface.NORMAL);
            }
        } else {
            layout_textview.removeView(msg2);
        }

        TextView msg3 = (TextView) dialog.findViewById(R.id.message3);
        if (message3 != null) {
            msg3.setText(message3);
        } else {
            layout_textview.removeView(msg3);
        }
        TextView msg4 = (TextView) dialog.findViewById(R.id.message4);
        if (message4 != null) {
            msg4.setText(message4);
        } else {
            layout_textview.removeView(msg4);
        }

        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox);
        // The info dialog never has a checkbox, so it is removed whatever the arguments are.
        layout_textview.removeView(checkBox);

        Button dialogButton = (Button) dialog.findViewById(R.id.button_left);
        if (btn_left != null) {
            dialogButton.setText(btn_left);
            // The click only forwards to the callback and does not dismiss the dialog; the
            // listener receives the dialog so it can close it if needed.
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionCallback.onFirstAction(dialog);
                }
            });
        } else {
            layout_button.removeView(dialogButton);
        }

        // The right button mirrors the left one but forwards to onSecondAction; a null label
        // removes it from btn_root.
        Button dialogButton2 = (Button) dialog.findViewById(R.id.button_right);
        if (btn_right != null) {
            dialogButton2.setText(btn_right);
            dialogButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionCallback.onSecondAction(dialog);
                }
            });
        } else {
            layout_button.removeView(dialogButton2);
        }
        return dialog;
    }

    /**
     * Like makeInfoDialog, except that message2 is a SpannableString whose links are tappable.
     * checkBoxButtonController names the button that stays inactive until the checkbox is ticked.
     */
    public static Dialog makeCheckBoxDialog(
            Activity activity,
            String title,
            String message,
            SpannableString message2,
            String message3,
            String message4,
            String checkBoxLabel,
            String btn_left,
            String btn_right,
            final CustomDialogButtons checkBoxButtonController,
            final CustomDialogEventListener actionCallback) {
        CustomDialog customDialog = new CustomDialog();
        return customDialog.getCheckBoxDialog(
                activity,
                title,
                message,
                message2,
                message3,
                message4,
                checkBoxLabel,
                btn_left, btn_right, checkBoxButtonController, actionCallback);
    }

    private Dialog getCheckBoxDialog(
            Activity activity,
            String title,
            String message,
            SpannableString message2,
            String message3,
            String message4,
            String checkBoxLabel,
            final String btn_left,
            final String btn_right,
            final CustomDialogButtons checkBoxButtonController,
            final CustomDialogEventListener actionCallback) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.firstlaunch_popup_info);
        dialog.setCanceledOnTouchOutside(true);



        LinearLayout layout_textview = (LinearLayout) dialog.findViewById(R.id.centerviews_root);
        LinearLayout layout_button = (LinearLayout) dialog.findViewById(R.id.btn_root);

        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        if (title != null) {
            tv_title.setText(title);
        } else {
            layout_textview.removeView(tv_title);
        }

        TextView msg = (TextView) dialog.findViewById(R.id.message);
        if (message != null) {
            msg.setText(message);
        } else {
            layout_textview.removeView(msg);
        }

        TextView msg2 = (TextView) dialog.findViewById(R.id.message2);
        if (message2 != null) {
            msg2.setText(message2);
            if (message2.equals(activity.getString(R.string.data_etranger_popupinfo_title))) {
                msg2.setTypeface(TypeFaceHelper.getApplicationTypeFace(activity), Typeface.BOLD);
            } else {
                msg2.setTypeface(TypeFaceHelper.getApplicationTypeFace(activity), Typeface.NORMAL);
            }
            // LinkMovementMethod lets ClickableSpan ranges in message2 respond to taps; without it
            // the spans would be drawn but ignore touches.
            msg2.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            layout_textview.removeView(msg2);
        }

        TextView msg3 = (TextView) dialog.findViewById(R.id.message3);
        if (message3 != null) {
            msg3.setText(message3);
        } else {
            layout_textview.removeView(msg3);
        }
        TextView msg4 = (TextView) dialog.findViewById(R.id.message4);
        if (message4 != null) {
            msg4.setText(message4);
        } else {
            layout_textview.removeView(msg4);
        }

        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox);
        // A null label removes the checkbox, and no change listener is set later. The button named
        // by checkBoxButtonController then never gets a click listener.
        if (checkBoxLabel != null) {
            checkBox.setText(checkBoxLabel);
        } else {
            layout_textview.removeView(checkBox);
        }

        // Both buttons are looked up before either is configured because the checkbox listener
        // below captures both.
        final Button dialogButtonLeft = (Button) dialog.findViewById(R.id.button_left);
        final Button dialogButtonRight = (Button) dialog.findViewById(R.id.button_right);
        if (btn_left != null) {
            dialogButtonLeft.setText(btn_left);
            // The gated button keeps its label but starts in the disabled colour with no click
            // listener, while the other button is wired at once. Example: with controller Right,
            // the left button works immediately and the right one does nothing until the checkbox
            // is checked.
            if (checkBoxButtonController != CustomDialogButtons.Left) {
                dialogButtonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionCallback.onFirstAction(dialog);
                    }
                });
            } else {
                dialogButtonLeft.setTextColor(activity.getResources().getColor(R.color.disabled_button));
            }
        } else {
            layout_button.removeView(dialogButtonLeft);
        }
        if (btn_right != null) {
            dialogButtonRight.setText(btn_right);
            if (checkBoxButtonController != CustomDialogButtons.Right) {
                dialogButtonRight.setOnClickListener(new View.OnClickListener() {
                   @Override
                    public void onClick(View view) {
                       actionCallback.onSecondAction(dialog);
                   }
                });
            } else {
                dialogButtonRight.setTextColor(activity.getResources().getColor(R.color.disabled_button));
            }
        } else {
            layout_button.removeView(dialogButtonRight);
        }

        // Each toggle re-applies state to the gated button. Checked sets the active colour and a
        // fresh listener forwarding to the callback; unchecked restores the disabled colour and
        // clears the listener. The null checks on the labels skip a button that was removed from
        // the layout.
        if (checkBoxLabel != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    switch (checkBoxButtonController) {
                        case Right:
                            if (btn_right != null) {
                                if (isChecked) {
                                    dialogButtonRight.setTextColor(activity.getResources().getColor(R.color.active_button));
                                    dialogButtonRight.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            actionCallback.onSecondAction(dialog);
                                        }
                                    });
                                } else {
                                    dialogButtonRight.setTextColor(activity.getResources().getColor(R.color.disabled_button));
                                    dialogButtonRight.setOnClickListener(null);
                                }
                            }
                            break;
                        case Left:
                            if (btn_left != null) {
                                if (isChecked) {
                                    dialogButtonLeft.setTextColor(activity.getResources().getColor(R.color.active_button));
                                    dialogButtonLeft.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            actionCallback.onFirstAction(dialog);
                                        }
                                    });

                                } else {
                                    dialogButtonLeft.setTextColor(activity.getResources().getColor(R.color.disabled_button));
                                    dialogButtonLeft.setOnClickListener(null);
                                }
                            }
                            break;
                        // Any other controller value leaves both buttons as configured above, so
                        // both stay wired to the callback.
                        default:
                            break;
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * Locks the right button for lockDurationInSeconds while showing the remaining time through
     * timerTamplate, into which the formatted time is put under the key timer.
     */
    public static Dialog makeLoadDialog(
            Activity activity,
            String title,
            String message,
            String message2,
            String btn_left,
            String btn_right,
            final CustomDialogEventListener actionCallback,
            int lockDurationInSeconds,
            String timerTamplate) {
        CustomDialog c = new CustomDialog();
        return c.getLoadDialog(activity,title ,message , message2, btn_left,btn_right ,actionCallback ,lockDurationInSeconds, timerTamplate);
    }

    /**
     * Same as the overload above, with the time_remaining_simple string as the template.
     */
    public static Dialog makeLoadDialog(
            Activity activity,
            String title,
            String message,
            String message2,
            String btn_left,
            String btn_right,
            final CustomDialogEventListener actionCallback,
            int lockDurationInSeconds) {
        CustomDialog c = new CustomDialog();
        return c.getLoadDialog(activity,title ,message , message2, btn_left,btn_right ,actionCallback ,lockDurationInSeconds);
    }

    private Dialog getLoadDialog(
            Activity activity,
            String title,
            String message,
            String message2,
            String btn_left,
            String btn_right,
            final CustomDialogEventListener actionCallback,
            int lockDurationInSeconds) {
        // Delegates through a new instance, as the static factories do; because the instance
        // carries no state, this behaves like calling the nine-argument builder on this.
        CustomDialog c = new CustomDialog();
        return c.getLoadDialog(
                activity,
                title,
                message,
                message2,
                btn_left,
                btn_right ,actionCallback,
                lockDurationInSeconds,
                activity.getString(R.string.time_remaining_simple));
    }

    private Dialog getLoadDialog(
            Activity activity,
            String title,
            String message,
            String message2,
            String btn_left,
            String btn_right,
            final CustomDialogEventListener actionCallback,int lockDurationInSeconds, String timerTamplate) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.firstlaunch_popup_info);

        LinearLayout layout_textview = (LinearLayout) dialog.findViewById(R.id.centerviews_root);
        LinearLayout layout_button = (LinearLayout) dialog.findViewById(R.id.btn_root);

        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        if (title != null) {
            tv_title.setText(title);
        } else {
            layout_textview.removeView(tv_title);
        }

        TextView msg = (TextView) dialog.findViewById(R.id.message);
        if (message != null) {
            msg.setText(message);
        } else {
            layout_textview.removeView(msg);
        }

        TextView msg2 = (TextView) dialog.findViewById(R.id.message2);
        if (message2 != null) {
            msg2.setText(message2);
        } else {
            layout_textview.removeView(msg2);
        }

        // Only the title, message and message2 can appear here; message3, message4 and the
        // checkbox are always removed.
        TextView msg3 = (TextView) dialog.findViewById(R.id.message3);
        layout_textview.removeView(msg3);

        TextView msg4 = (TextView) dialog.findViewById(R.id.message4);
        layout_textview.removeView(msg4);

        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox);
        layout_textview.removeView(checkBox);

        Button dialogButton = (Button) dialog.findViewById(R.id.button_left);
        if (btn_left != null) {
            dialogButton.setText(btn_left);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionCallback.onFirstAction(dialog);
                }
            });
        } else {
            layout_button.removeView(dialogButton);
        }


        // A Handler created without a Looper binds to the calling thread's Looper. This builder
        // must therefore run on a thread that has one, normally the UI thread, where every
        // countdown tick is then posted.
        final Handler handler = new Handler();

        final Button dialogButtonActiver = (Button) dialog.findViewById(R.id.button_right);
        // The countdown state lives in the runnable itself. remainingSeconds is set from
        // lockDurationInSeconds on the first run, and canRun is cleared by the dismiss listener to
        // end the loop early.
        final CountDownRunnable runnable = new CountDownRunnable() {

            int remainingSeconds;
            boolean remainingSecondsInit = false;
            boolean canRun = true;

            public void setShouldRun(Boolean value){
                canRun = value;
            }

            @Override
            public void run() {

                if(!remainingSecondsInit){
                    remainingSeconds = lockDurationInSeconds;
                    remainingSecondsInit = true;
                }
                // Each tick decrements first, then displays, then reposts itself one second later.
                // Trace for lockDurationInSeconds 3: the runs show 2 s, 1 s and 0 s, and the
                // fourth run, about three seconds after the start, takes the else branch.
                if(remainingSeconds >0 && canRun) {
                    remainingSeconds--;

                    // The label becomes btn_right, a space and the filled template. The disabled
                    // colour is reapplied on every tick, though it only changes on the final run.
                    String text = btn_right + " " + Phrase.from(timerTamplate).put("timer", getRemainingTime(remainingSeconds)).toString();
                    dialogButtonActiver.setText(text);
                    dialogButtonActiver.setTextColor(activity.getResources().getColor(R.color.disabled_button));

                    handler.postDelayed(this, 1000);
                } else {
                    // Reached when the count hits zero or after dismissal. The plain label and
                    // active colour return, any pending tick is removed, and only now does the
                    // right button get a listener forwarding to onSecondAction.
                    dialogButtonActiver.setText(btn_right);
                    dialogButtonActiver.setTextColor(activity.getResources().getColor(R.color.active_button));

                    handler.removeCallbacks(this);

                    dialogButtonActiver.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionCallback.onSecondAction(dialog);
                        }
                    });
                }
            }
        };

        if (btn_right != null) {
            // A positive lock starts the countdown. Zero or a negative value wires the button
            // immediately, and the runnable is never run.
            if (lockDurationInSeconds > 0) {
                // This first label is replaced by the templated text on the first tick.
                // runOnUiThread executes the runnable immediately when already on the UI thread,
                // and posts it otherwise.
                dialogButtonActiver.setText(btn_right + getRemainingTime(lockDurationInSeconds));
                dialogButtonActiver.setTextColor(activity.getResources().getColor(R.color.disabled_button));

                //Launches the runnable
                activity.runOnUiThread(runnable);
            } else {
                dialogButtonActiver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionCallback.onSecondAction(dialog);
                    }
                });
            }
        } else {
            // Without a right label the button is removed and the countdown never starts, whatever
            // lockDurationInSeconds is.
            layout_button.removeView(dialogButtonActiver);
        }

        // Dismissal does not remove the pending tick. It sets canRun to false, so the next tick
        // takes the else branch, resets the button and stops reposting.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                runnable.setShouldRun(false);
            }
        });

        return dialog;
    }

    /**
     * Formats seconds as whole minutes only above 60, rounding down: 125 gives 2 min and 61 gives
     * 1 min, while 60 gives 60 s. A no-break space joins number and unit so they stay on one line.
     */
    private static String getRemainingTime(int remainingSeconds) {
        // affichage du temps restant
        String result="";
        if (remainingSeconds > 60) {
            final int mins = remainingSeconds / 60;
            result+=Integer.toString(mins);
            result+="\u00A0min";

        }
        else {
            result+=Integer.toString(remainingSeconds);
            result+="\u00A0s";
        }
        return result;
    }

    /**
     * Uses the separate block layout, which has an error line and two tappable SpannableString
     * messages, with its buttons held in dialog_btn instead of btn_root.
     */
    public static Dialog makeBlockDialog(
            Activity activity,
            String stitle,
            String smessageerror,
            String smessage,
            SpannableString smessageclick,
            SpannableString smessageclick2,
            String btn_left,
            String btn_right,
            final CustomDialogEventListener actionCallback) {
        CustomDialog c = new CustomDialog();
        return c.getBlockDialog(
                activity,
                stitle,
                smessageerror,
                smessage,
                smessageclick,
                smessageclick2,
                btn_left,
                btn_right,
                actionCallback);
    }

    private Dialog getBlockDialog(
            Activity activity,
            String stitle,
            String smessageerror,
            String smessage,
            SpannableString smessageclick,
            SpannableString smessageclick2,
            String btn_left,
            String btn_right,
            final CustomDialogEventListener actionCallback) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.firstlaunch_popup_block);

        LinearLayout layout_textview = (LinearLayout) dialog.findViewById(R.id.centerviews_root);
        LinearLayout layout_button = (LinearLayout) dialog.findViewById(R.id.dialog_btn);

        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        if (stitle != null) {
            tv_title.setText(stitle);
        } else {
            layout_textview.removeView(tv_title);
        }

        TextView tv_erreur = (TextView) dialog.findViewById(R.id.messageerreur);
        if (smessageerror != null) {
            tv_erreur.setText(smessageerror);
        } else {
            layout_textview.removeView(tv_erreur);
        }

        TextView msg2 = (TextView) dialog.findViewById(R.id.message);
        if (smessage != null) {
            msg2.setText(smessage);
        } else {
            layout_textview.removeView(msg2);
        }

        TextView msg3 = (TextView) dialog.findViewById(R.id.messageclick);
        if (smessageclick != null) {
            msg3.setText(smessageclick);
            // LinkMovementMethod makes ClickableSpan ranges in this message, and in the second one
            // below, respond to taps.
            msg3.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            layout_textview.removeView(msg3);
        }

        TextView msg4 = (TextView) dialog.findViewById(R.id.messageclick2);
        if (smessageclick2 != null) {
            msg4.setText(smessageclick2);
            msg4.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            layout_textview.removeView(msg4);
        }


        // The block layout also contains a checkbox, which this dialog always removes.
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox);
        layout_textview.removeView(checkBox);

        Button dialogButtonAnnuler = (Button) dialog.findViewById(R.id.button_left);
        if (btn_left != null) {
            dialogButtonAnnuler.setText(btn_left);
            dialogButtonAnnuler.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionCallback.onFirstAction(dialog);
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
                public void onClick(View view) {
                    actionCallback.onSecondAction(dialog);
                }
            });
        } else {
            layout_button.removeView(dialogButtonActiver);
        }
        return dialog;
    }

    /**
     * A Runnable type that also declares setShouldRun, so the dismiss listener can stop the
     * countdown through the declared type. Because it is a non-static inner class, every instance
     * needs an enclosing CustomDialog.
     */
    private abstract class CountDownRunnable implements Runnable {
        abstract void setShouldRun(Boolean value);
    }
}
