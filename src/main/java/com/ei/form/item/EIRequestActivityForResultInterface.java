package com.ei.form.item;

import android.content.Intent;

/**
 * A form item that starts an activity through its form fragment and gets the result back.
 */
public interface EIRequestActivityForResultInterface {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
