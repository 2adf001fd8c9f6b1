package com.ei.form.item.type;

/**
 * The role of a form button, kept as the button's tag.
 */
public enum EIButtonType {
    VALIDATE,
    MODIFY,
    CANCEL
}
