/*
 * List cell that inflates the googleplay_item layout and shows the String it is filled with in its
 * title view. fillWithObject throws ClassCastException for anything that is not a String.
 */
package com.ei.vvm.views.list.googleplay;

import android.content.Context;
import android.widget.TextView;

import com.ei.views.EITableCellView;
import com.ei.vvm.R;

public class GooglePlayCell extends EITableCellView {

    private TextView textView;

    public GooglePlayCell(Context context) {
        super(context);
        setContentView(R.layout.googleplay_item);
        textView = (TextView)findViewById(R.id.title);
    }

    @Override
    public void fillWithObject(Object obj) {
        textView.setText((String)obj);
    }
}
