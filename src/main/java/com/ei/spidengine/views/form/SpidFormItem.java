package com.ei.spidengine.views.form;

import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * Form item built from a Spid input: gives back the input and the item holding it.
 */
public interface SpidFormItem {
    SpidInput getSpidInput();
    SpidItem getSpidItem();
}
