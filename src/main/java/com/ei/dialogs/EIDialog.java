/*
 * Base DialogFragment for the dialogs: it holds the texts, layout id, date and two listeners, and
 * builds a frameless EIDialogView as the dialog window. Subclasses inflate their own content in
 * onCreateView and call addDummyView, which connects the attach callback to
 * onDialogAttachedToWindow. That callback retries every 50 ms until the fragment is visible or 5
 * seconds pass, then notifies the private listener. Dismissal notifies the public listener first
 * and then the private one, and a set of fields is saved to and restored from the instance-state
 * bundle.
 */
package com.ei.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.dialogs.listener.EIDialogListener;
import com.ei.dialogs.listener.EIPrivateDialogListener;
import com.ei.dialogs.view.EIDialogView;
import com.ei.dialogs.view.EIDummyAttachDialogView;
import com.ei.utils.Log;

import java.util.Calendar;

public class EIDialog extends DialogFragment implements EIDummyAttachDialogView.EIDialogViewListener
{
    /**
     * Saved as a Serializable under "this.date" and cast back to Calendar on restore.
     */
    protected Calendar date;

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    protected int layoutId;

    protected String title;

    protected String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    protected String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    protected String validateText;

    protected String getValidateText() {
        return validateText;
    }

    protected void setValidateText(String validateText) {
        this.validateText = validateText;
    }

    protected String cancelText;

    protected String getCancelText() {
        return cancelText;
    }

    protected void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    protected int getLayoutId() {
        return layoutId;
    }

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    protected EIDialogListener dialogListener;

    public EIDialogListener getDialogListener() {
        return dialogListener;
    }

    public void setDialogListener(EIDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    protected EIPrivateDialogListener privateDialogListener;

    public EIPrivateDialogListener getPrivateDialogListener() {
        return privateDialogListener;
    }

    public void setPrivateDialogListener(EIPrivateDialogListener privateDialogListener) {
        this.privateDialogListener = privateDialogListener;
    }

    protected EIDialogView dialogView;

    /**
     * Defaults to true and is only stored and returned here.
     */
    private boolean shouldBeDismissedByNextDialog = true;

    public boolean isShouldBeDismissedByNextDialog() {
        return shouldBeDismissedByNextDialog;
    }

    public void setShouldBeDismissedByNextDialog(boolean shouldBeDismissedByNextDialog) {
        this.shouldBeDismissedByNextDialog = shouldBeDismissedByNextDialog;
    }


    private boolean isWaiting = false;

    public boolean isWaiting() {
        return isWaiting;
    }

    public void setWaiting(boolean waiting) {
        isWaiting = waiting;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Restoring before the view is built lets a restored dismissable flag reach the new dialog
        // view; a null bundle changes nothing.
        restoreInstanceState(savedInstanceState);

        // A new view is made for each dialog creation, and setDialogDismissable keeps it in step
        // afterwards.
        this.dialogView = new EIDialogView(getActivity(), R.style.DialogNoFrame);
        dialogView.setDismissable(dismissable);
        return dialogView;
    }

    protected void addDummyView(ViewGroup view) {
        // The dummy view is given this dialog, which implements EIDialogViewListener and so
        // receives onDialogAttachedToWindow.
        view.addView(new EIDummyAttachDialogView(view.getContext(), this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    public void show(FragmentManager fm, String tag, boolean shouldAllowStateLoss)
    {
        // Resetting the timer gives each show a fresh 5-second visibility window.
        firstDisplayTryTime = -1;
        setShowsDialog(true);

        FragmentTransaction ft = fm.beginTransaction();

        ft.add(this, tag);
        // commitAllowingStateLoss lets the show go through after the host has saved its state, and
        // the add is then not kept if that state is restored.
        if (shouldAllowStateLoss) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    /**
     * Returns the commit's identifier; the non-state-loss path relies on DialogFragment.show to
     * set showsDialog itself.
     */
    public int show(FragmentTransaction transaction, String tag, boolean shouldAllowStateLoss)
    {
        firstDisplayTryTime = -1;
        int ret = 0;
        if (shouldAllowStateLoss) {
            setShowsDialog(true);

            transaction.add(this, tag);
            ret = transaction.commitAllowingStateLoss();
        } else {
            ret = super.show(transaction, tag);
        }
        return ret;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The public listener is told before the private one.
        super.onDismiss(dialog);

        if (dialogListener != null) {
            dialogListener.dialogWasDismissed(this);
        }

        if (privateDialogListener != null) {
            privateDialogListener.dialogWasDismissed(this);
        }
    }

    private boolean dismissable = true;

    /**
     * Updates the live view if one exists and also stores the flag for the next view creation and
     * for saved state.
     */
    public void setDialogDismissable(boolean dismissable) {
        if (dialogView != null) {
            dialogView.setDismissable(dismissable);
        }
        this.dismissable = dismissable;
    }

    private long firstDisplayTryTime = -1;

    @Override
    public void onDialogAttachedToWindow() {
        // -1 marks that no attempt has been timed yet; the first call records the start time.
        if (firstDisplayTryTime == -1) {
            firstDisplayTryTime = System.currentTimeMillis();
        }
        // With a start time t, retries run about every 50 ms until the fragment is visible or the
        // clock passes t + 5000, roughly 100 tries, after which the private listener is notified
        // even if the fragment is still not visible.
        if (! isVisible() && System.currentTimeMillis() < firstDisplayTryTime + 5000) {
            // retry shortly while the dialog is not yet visible, for up to 5 seconds
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    onDialogAttachedToWindow();
                    Log.d("procrastinating dialog");
                }
            }, 50);
            return;

        } else {
            Log.v("dialog attached");
        }

        if (privateDialogListener != null) {
            Log.v("dialog listener warned");
            privateDialogListener.dialogViewWasAttachedToWindow(this);
        }
    }

    @Override
    public void dismiss()
    {
        // A failure of the direct dismiss is logged and not rethrown, so the second attempt below
        // still runs.
        try {
            super.dismiss();
        } catch (Exception e) {
            Log.e("Unable to dismiss dialog properly with direct call to super method.");
        }

        // The second attempt runs on a new thread and dismisses only if the fragment is still
        // visible and attached to a fragment manager.
        Thread t = new Thread() {
            public void run() {
                try {
                    if (EIDialog.this != null && EIDialog.this.isVisible() && EIDialog.this.getFragmentManager() != null) {
                        EIDialog.super.dismiss();
                    }
                } catch (Exception e) {
                    Log.e("Unable to dismiss dialog properly");
                }
            }
        };
        t.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.v("Saving dialog state");
        super.onSaveInstanceState(outState);
        // Keys must match restoreInstanceState; the listeners are not saved.
        outState.putInt("this.layoutId", layoutId);
        outState.putString("this.title", title);
        outState.putString("this.message", message);
        outState.putString("this.validateText", validateText);
        outState.putString("this.cancelText", cancelText);
        outState.putSerializable("this.date", date);
        outState.putBoolean("this.dismissable", dismissable);
    }

    /**
     * Public so subclasses can also call it from onCreateView; a missing dismissable key gives
     * true, and a missing layout id gives 0.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        Log.v("Restoring dialog state");
        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt("this.layoutId");
            title = savedInstanceState.getString("this.title");
            message = savedInstanceState.getString("this.message");
            validateText = savedInstanceState.getString("this.validateText");
            cancelText = savedInstanceState.getString("this.cancelText");
            date = (Calendar) savedInstanceState.getSerializable("this.date");
            dismissable = savedInstanceState.getBoolean("this.dismissable", true);
        }
    }
}
