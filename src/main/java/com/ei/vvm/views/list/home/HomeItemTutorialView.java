/*
 * Home list cell that shows a tutorial title taken from the String it is filled with, plus a close
 * image. Tapping the close image tells the ApplicationLogic singleton that the tutorial is done.
 * The cell itself hides or removes nothing.
 */
package com.ei.vvm.views.list.home;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ei.views.EITableCellView;
import com.ei.vvm.R;
import com.ei.vvm.core.ApplicationLogic;
import com.makeramen.roundedimageview.RoundedImageView;

public class HomeItemTutorialView extends EITableCellView implements View.OnClickListener {

    TextView textView;
    RoundedImageView closeView;

    public HomeItemTutorialView(Context context) {
        super(context);
        setContentView(R.layout.home_item_tutorial);
        textView = (TextView)findViewById(R.id.home_item_tutorial_title);
        closeView = ( RoundedImageView)findViewById(R.id.home_item_tutorial_close);
        closeView.setOnClickListener(this);
    }

    @Override
    public void fillWithObject(Object obj) {
        textView.setText((String)obj);
    }


    @Override
    public void onClick(View view) {

        // The close image is the only view registered with this listener, so its id is the only
        // case handled.
        switch (view.getId()) {

            case R.id.home_item_tutorial_close:
                ApplicationLogic.getInstance(getContext()).setTutorialDone();
                break;
        }
    }

}
