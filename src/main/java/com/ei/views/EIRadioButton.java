/*
 * Picks the radio button's text appearance from its checked state. Two style ids are read once
 * from the EIStyleState attributes and applied again on every drawable state refresh, so checking
 * or unchecking the button swaps the text style with no extra calls.
 */
package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.ei.R;

import java.util.Arrays;

public class EIRadioButton extends AppCompatRadioButton implements EIStyleStateInterface
{
    private final int defaultStyleId;
    private final int checkedStyleId;
    
    public EIRadioButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }
    
    public EIRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.EIStyleState, defStyle, 0);
        
        defaultStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleDefault,
                -1);
        // A missing attribute gives -1, which the > 0 checks below skip; before this assignment
        // the ids are 0, so those checks skip them too.
        checkedStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleChecked, -1);
        
        styledAttributes.recycle();
    }
    
    @Override
    public void refreshDrawableState()
    {
        super.refreshDrawableState();
        // Runs after super, so the style follows the state that was just refreshed.
        refreshStyleState();
    }
    
    @Override
    public void refreshStyleState()
    {
        final int[] state = getDrawableState();
        // binarySearch needs sorted input, and the drawable state is an unordered list of
        // attribute ids.
        Arrays.sort(state);
        
        final boolean checked = Arrays.binarySearch(state, android.R.attr.state_checked) > -1;
        
        // Checked style wins when set; otherwise the default style applies.
        if (checked && checkedStyleId > 0)
        {
            setTextAppearance(getContext(), checkedStyleId);
        } else if (defaultStyleId > 0)
        {
            setTextAppearance(getContext(), defaultStyleId);
        }
    }
}
