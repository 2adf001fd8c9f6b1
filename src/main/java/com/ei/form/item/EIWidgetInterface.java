package com.ei.form.item;

import android.view.View;

/**
 * A form item that edits or shows its value through one widget.
 *
 * @param <T> the widget's type
 */
public interface EIWidgetInterface<T extends View> {

    T getWidget();
}
