/*
 * A checkbox that switches between a checked and a default text appearance. Both style ids are
 * read once in the constructor, and refreshStyleState runs after every drawable-state refresh to
 * apply the one that matches.
 */
package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.ei.R;

import java.util.Arrays;

public class EICheckBox extends AppCompatCheckBox implements EIStyleStateInterface
{
    protected static final int DEFAULT_STYLE_ATTR = android.R.attr.checkboxStyle;
    
    private final int defaultStyleId;
    private final int checkedStyleId;
    
    public EICheckBox(Context context)
    {
        this(context, null);
    }
    
    public EICheckBox(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.checkboxStyle);
    }
    
    public EICheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.EIStyleState, defStyle, 0);
        
        defaultStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleDefault,
                -1);
        // Either id stays -1 when its attribute is absent, and the checks below ignore that value.
        checkedStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleChecked, -1);
        
        styledAttributes.recycle();
    }
    
    @Override
    public void refreshDrawableState()
    {
        super.refreshDrawableState();
        refreshStyleState();
    }
    
    @Override
    public void refreshStyleState()
    {
        final int[] state = getDrawableState();
        // binarySearch below needs the states sorted in ascending order.
        Arrays.sort(state);
        
        final boolean checked = Arrays.binarySearch(state, android.R.attr.state_checked) > -1;
        
        // The checked style is used only while state_checked is present and its id is set;
        // otherwise the default style applies if one is set.
        if (checked && checkedStyleId > 0)
        {
            EICheckBox.this.setTextAppearance(getContext(), checkedStyleId);
        } else if (defaultStyleId > 0)
        {
            EICheckBox.this.setTextAppearance(getContext(), defaultStyleId);
        }
    }
}
