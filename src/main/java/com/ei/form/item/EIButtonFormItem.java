/*
 * Form item around a Button that holds no form value: getObject and getValue return null, isEmpty
 * is always false, and saving or restoring does nothing. Error state is pushed to the button when
 * it implements EIStateErrorInterface and read back from it in that case.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.Button;

import com.ei.views.EIStateErrorInterface;

public class EIButtonFormItem extends EIGenericFormItem implements EIWidgetInterface<Button>{
	protected final Button button;

	public EIButtonFormItem(Button button, View layout) {
		super(layout, null);
		this.button = button;
	}

	public String getText() {
		return button.getText().toString();
	}
	public void setButtonText(String text){
		button.setText(text);
	}

	@Override
	public Object getObject() {
		return null;
	}

	@Override
	public Button getWidget() {
		return button;
	}

    public void setOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

	@Override
	public void setValueFrom(EIGenericFormItem sameItem) {

	}

	@Override
	public void saveValue() {

	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void setInError(boolean inError) {
		super.setInError(inError);

		if (getWidget() instanceof EIStateErrorInterface) {
			((EIStateErrorInterface) getWidget()).setInError(inError);
		}
	}

	/**
	 * When the widget tracks its own error state, that state wins over the one stored by the
	 * superclass.
	 */
	@Override
	public boolean isInError() {
		return getWidget() instanceof EIStateErrorInterface ?
				((EIStateErrorInterface) getWidget()).isInError() :
				super.isInError();
	}

	@Override
	public Object getValue() {
		return null;
	}
}
