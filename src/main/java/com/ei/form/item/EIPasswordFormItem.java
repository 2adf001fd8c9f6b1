/*
 * Text field that makes its EditText hide input: the constructor keeps an existing password input
 * type and otherwise switches to a text password type.
 */
package com.ei.form.item;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class EIPasswordFormItem extends EITextInputFormItem {

     public EIPasswordFormItem(EditText editText, TextView title, View layout) {
         super(editText, title, layout);
         if (!isPasswordInputType(editText.getInputType())) {
             editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
         }
     }

    /**
     * Masks off everything except the class and variation bits, so extra flags are ignored and a
     * numeric password type stays numeric instead of being replaced by a text one.
     */
    private static boolean isPasswordInputType(int inputType) {
        final int variation =
                inputType & (EditorInfo.TYPE_MASK_CLASS | EditorInfo.TYPE_MASK_VARIATION);
        return variation
                == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)
                || variation
                == (EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation
                == (EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
    }
}
