package com.ei.dialogs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

/**
 * Invisible view whose only use is to report, through its listener, the moment the dialog is
 * attached to a window.
 */
@SuppressLint("ViewConstructor")
public class EIDummyAttachDialogView extends View{

	/**
	 * Interface for onDialogAttachedToWindow method to make it easier to share code between dialogs
	 * 
	 *
	 */
	public static interface EIDialogViewListener{
		void onDialogAttachedToWindow();
	}
	/**
	 * a listener that have EIDialogViewListener interface. Triggered on onAttachedToWindow method
	 */
	private final EIDialogViewListener listener;
	
	public EIDummyAttachDialogView(Context context, EIDialogViewListener listener) {
		super(context);
		
		//never show dummy widget
		this.listener = listener;
		// GONE keeps the view from taking space while it still gets attach callbacks.
		setVisibility(View.GONE);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		//calls the listener's onDialogAttachedToWindow method, triggered when AttachedToWindow
		listener.onDialogAttachedToWindow();
	}
}
