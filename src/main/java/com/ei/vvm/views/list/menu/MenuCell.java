/*
 * Navigation menu row that shows an EIMenuEntry's icon and title. A selected entry gets an accent
 * background, and the bind clears its selected flag. The separator line shows only for the home
 * entry.
 */
package com.ei.vvm.views.list.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ei.bo.EIMenuEntry;
import com.ei.views.EITableCellView;
import com.ei.vvm.R;

public class MenuCell extends EITableCellView {

    private ImageView imageView;
    private TextView textView;
    private View separateurView;
    private RelativeLayout layout;
    private Drawable defaultBackground;

    public MenuCell(Context context) {
        super(context);
        setContentView(R.layout.menu_item);

        textView = (TextView) findViewById(R.id.item_title);
        imageView = (ImageView)findViewById(R.id.icon);
        separateurView =  findViewById(R.id.menu_separateur);
        layout = (RelativeLayout)findViewById(R.id.root_dialog);
        // Kept so that unselected binds can put back the layout's original background after a
        // highlight.
        defaultBackground = layout.getBackground();
    }

    @Override
    public void fillWithObject(Object object) {
        // Objects of any other type are ignored, leaving the cell showing whatever it was last
        // bound to.
        if(object instanceof EIMenuEntry) {
            EIMenuEntry menuEntry = (EIMenuEntry) object;
            if (menuEntry.isSelected()) {
                // The highlight is replaced by the default background on a later unselected bind.
                layout.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.accent)));
                // Clearing the flag here means the highlight is drawn only for the first bind
                // after selection.
                menuEntry.setSelected(false);
            } else {
                layout.setBackgroundDrawable(defaultBackground);
            }

            // Reset on every bind because a recycled cell may still show the separator from a home
            // entry.
            separateurView.setVisibility(View.INVISIBLE);

            // Titles are compared with the localized home string, so only the entry titled exactly
            // that shows the separator.
            if(menuEntry.getTitle().equals(getContext().getResources().getString(R.string.home_title)))
                separateurView.setVisibility(View.VISIBLE);

            imageView.setImageResource(menuEntry.getIconRes());
            textView.setText(menuEntry.getTitle());
            textView.setSelected(menuEntry.isSelected());
        }
    }
}
