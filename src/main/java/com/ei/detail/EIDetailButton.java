/*
 * Builds a detail row whose layout holds a Button with id button_BT, filling in its text, click
 * listener, enabled state and tag on inflation. Listener and enabled changes made later are pushed
 * to the live button only once it exists.
 */
package com.ei.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ei.R;

/**
 * Provides a Button item for Detail Elements.
 */
public class EIDetailButton extends EIDetailElement
{
	protected String text;
	/**
	 * Shadows the base layout id; the overridden getter and setter use this copy, so inflation
	 * reads it.
	 */
	protected int layoutId;
	protected View.OnClickListener onClickListener;
	/**
	 * Null until inflateAndFillView runs; later setters check it to reach the shown button.
	 */
	protected View inflatedView;

	public EIDetailButton(String buttonText, int layoutId)
	{
		super(null, null, layoutId);
		text = buttonText;
		this.layoutId = layoutId;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public int getLayoutId()
	{
		return layoutId;
	}

	@Override
	public void setLayoutId(int layoutId)
	{
		this.layoutId = layoutId;
	}

	@Override
	public View getInflatedView()
	{
		return inflatedView;
	}

	@Override
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup holder)
	{
		// attachToRoot is false, so the caller adds the returned view to holder.
		inflatedView = inflater.inflate(getLayoutId(), holder, false);

		Button button = (Button) inflatedView.findViewById(R.id.button_BT);

		button.setText(text);
		button.setFocusable(true);
		button.setOnClickListener(onClickListener);
		// A null result leaves the button's enabled state as the layout defines it.
		if (isEnabled() != null) {
			button.setEnabled(isEnabled());
		}

		// The tag links the clicked button back to this element.
		button.setTag(this);

		// If there is a listener we have the value to pass in it:
		if (onInflateListener != null) {
			onInflateListener.onElementInflated(this, inflatedView);
		}
		return inflatedView;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// The base class only sees its own inflated view, so the shown button is updated here.
		if (inflatedView != null && inflatedView.findViewById(R.id.button_BT) != null) {
			inflatedView.findViewById(R.id.button_BT).setEnabled(enabled);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
		// Before inflation the listener is only stored, then applied in inflateAndFillView.
		if (inflatedView != null && inflatedView.findViewById(R.id.button_BT) != null) {
			inflatedView.findViewById(R.id.button_BT).
					setOnClickListener(onClickListener);

			inflatedView.findViewById(R.id.button_BT).setTag(this);
		}
	}
}
