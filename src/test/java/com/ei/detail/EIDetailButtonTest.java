/*
 * Checks that an EIDetailButton's disabled state reaches its inflated view whichever comes first,
 * the setEnabled call or inflateAndFillView.
 */
package com.ei.detail;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EIDetailButtonTest {

    @Test
    public void aButtonDisabledBeforeOrAfterItIsShownIsShownDisabled() {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);

        EIDetailButton disabledFirst = new EIDetailButton("Pay", R.layout.material_formitem_button);
        // No view exists yet, so inflateAndFillView has to apply the stored state to the view it
        // creates.
        disabledFirst.setEnabled(false);
        assertFalse(disabledFirst.inflateAndFillView(inflater, new FrameLayout(context)).isEnabled());

        EIDetailButton shownFirst = new EIDetailButton("Pay", R.layout.material_formitem_button);
        View button = shownFirst.inflateAndFillView(inflater, new FrameLayout(context));
        // Here the view already exists, so setEnabled has to update the view returned earlier.
        shownFirst.setEnabled(false);
        assertFalse(button.isEnabled());
    }
}
