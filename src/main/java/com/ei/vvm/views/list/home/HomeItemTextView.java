/*
 * Home list cell that inflates home_item_text and shows the String passed to fillWithObject. Any
 * other object type fails the cast.
 */
package com.ei.vvm.views.list.home;

import android.content.Context;
import android.widget.TextView;

import com.ei.views.EITableCellView;
import com.ei.vvm.R;

public class HomeItemTextView extends EITableCellView {

    TextView textView;

    public HomeItemTextView(Context context) {
        super(context);
        setContentView(R.layout.home_item_text);
        textView = (TextView)findViewById(R.id.home_item_text_maintext);
    }

    @Override
    public void fillWithObject(Object obj) {
        textView.setText((String)obj);
    }
}
