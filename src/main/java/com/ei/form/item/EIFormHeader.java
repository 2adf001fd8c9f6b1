/*
 * Form item for a header row with no input: it has no widget, no value and no saved state, and
 * isEmpty is always false.
 */
package com.ei.form.item;

import android.view.ViewGroup;
import android.widget.TextView;

public class EIFormHeader extends EIGenericFormItem implements EIWidgetInterface<TextView> {

    public EIFormHeader(ViewGroup layout) {
        super(layout, null);
    }
    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public TextView getWidget() {
        // Returns null, so callers cannot get a TextView from a header.
        return null;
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
	public Object getValue() {
		return null;
	}
}
