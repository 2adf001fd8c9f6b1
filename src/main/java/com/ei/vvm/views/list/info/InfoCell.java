/*
 * List cell that shows one InfosItem as a text pair. The constructor inflates the layout and
 * caches both views once, and each bind writes the title on the left and the value on the right.
 */
package com.ei.vvm.views.list.info;

import android.content.Context;
import android.widget.TextView;

import com.ei.views.EITableCellView;
import com.ei.vvm.R;
import com.ei.vvm.models.InfosItem;

public class InfoCell extends EITableCellView {

    private TextView textViewLeft;
    private TextView textViewRight;

    public InfoCell(Context context) {
        super(context);

        setContentView(R.layout.infos_item);

        textViewLeft = (TextView) findViewById(R.id.infos_leftTV);
        textViewRight = (TextView) findViewById(R.id.infos_rightTV);
    }

    @Override
    public void fillWithObject(Object object)
    {
        // The cast assumes only InfosItem objects are bound here; any other type throws
        // ClassCastException.
        InfosItem info = (InfosItem)object;

        textViewLeft.setText(info.getTitle());
        textViewRight.setText(info.getValue());
    }
}
