package com.ei.form.item;

/**
 * Marks the form items whose value the user edits.
 */
public interface EIFormItemEditableInterface {
}
