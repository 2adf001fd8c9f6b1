/*
 * A button that changes its text appearance to follow its drawable state. Style resource ids for
 * default, pressed, selected, focus and disabled are read once in the constructor. Each
 * refreshDrawableState then runs refreshStyleState, which applies the first matching style in a
 * fixed priority order.
 */
package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.ei.R;

import java.util.Arrays;

public class EIButton extends AppCompatButton implements EIStyleStateInterface
{
    /**
     * This is the library's own buttonStyle attribute, not the android one, and the two-argument
     * constructor passes it as the default style.
     */
    protected static final int DEFAULT_STYLE_ATTR = R.attr.buttonStyle;

    private final int defaultStyleId;
    private final int pressedStyleId;
    private final int selectedStyleId;
    private final int focusStyleId;
    private final int disabledStyleId;

    public EIButton(Context context)
    {
        this(context, null);
    }

    public EIButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, DEFAULT_STYLE_ATTR);
    }

    public EIButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        final TypedArray styledAttributes =
                context.obtainStyledAttributes(attrs, R.styleable.EIStyleState, defStyle, 0);

        // A missing attribute gives -1, which the checks in refreshStyleState skip.
        defaultStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleDefault, -1);
        pressedStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_stylePressed, -1);
        selectedStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleSelected, -1);
        focusStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleFocus, -1);
        disabledStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleDisabled, -1);

        styledAttributes.recycle();
    }

    @Override
    public void refreshDrawableState()
    {
        super.refreshDrawableState();
        // This runs after the superclass refresh, so the style follows the updated drawable state.
        refreshStyleState();
    }

    @Override
    public void refreshStyleState()
    {
        final int[] state = getDrawableState();
        // Sorted so that the binarySearch calls below give correct results.
        Arrays.sort(state);

        // The absence of state_enabled means disabled.
        final boolean disabled = Arrays.binarySearch(state, android.R.attr.state_enabled) <= -1;
        final boolean pressed = Arrays.binarySearch(state, android.R.attr.state_pressed) > -1;
        final boolean focused = Arrays.binarySearch(state, android.R.attr.state_focused) > -1;
        final boolean selected = Arrays.binarySearch(state, android.R.attr.state_selected) > -1;

        // Priority is disabled, pressed, focused, selected, then default; a button that is both
        // pressed and focused takes the pressed style. A state whose id is unset falls through to
        // the next check.
        if (disabled && disabledStyleId > 0)
        {
            EIButton.this.setTextAppearance(getContext(), disabledStyleId);
        } else if (pressed && pressedStyleId > 0)
        {
            EIButton.this.setTextAppearance(getContext(), pressedStyleId);
        } else if (focused && focusStyleId > 0)
        {
            EIButton.this.setTextAppearance(getContext(), focusStyleId);
        } else if (selected && selectedStyleId > 0)
        {
            EIButton.this.setTextAppearance(getContext(), selectedStyleId);
        } else if (defaultStyleId > 0)
        {
            EIButton.this.setTextAppearance(getContext(), defaultStyleId);
        }
    }

}
