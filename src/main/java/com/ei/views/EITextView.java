/*
 * Four style ids are read once in the constructor, and each drawable state refresh then reads the
 * view's state again and applies the first style that matches. setInError is the only state change
 * made here: it flips the flag, onCreateDrawableState adds state_error to the rebuilt state, and
 * refreshStyleState finds it there.
 */
package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ei.R;

import java.util.Arrays;

/**
 * Text view that switches its text appearance with its state (EIStyleState attributes) and can
 * show an error state.
 */
public class EITextView extends AppCompatTextView implements EIStyleStateInterface,
        EIStateErrorInterface {
    /**
     * Protected so that subclasses can chain to the three-argument constructor with the same theme
     * attribute.
     */
    protected static final int DEFAULT_STYLE_ATTR = android.R.attr.textViewStyle;
    /**
     * Merged into the drawable state while inError is true.
     */
    private static final int[] ERROR_STATE_SET = {R.attr.state_error};

    private final int defaultStyleId;
    private final int focusStyleId;
    private final int errorStyleId;
    private final int disabledStyleId;

    private boolean inError = false;

    public EITextView(final Context context) {
        // With no attribute set, the styles can come only from the style that the theme's
        // textViewStyle points to.
        this(context, null);
    }

    public EITextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, DEFAULT_STYLE_ATTR);
    }

    public EITextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Attributes written in XML win; otherwise the values come from the style that defStyle
        // names in the theme.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.EIStyleState, defStyle, 0);

        // Absent styles read as -1 and are skipped by the greater-than-zero checks.
        defaultStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleDefault, -1);
        focusStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleFocus, -1);
        errorStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleError, -1);
        disabledStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleDisabled, -1);

        styledAttributes.recycle();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (isInError()) {
            // Reserves the slot that mergeDrawableStates fills; without it the base array has no
            // room for state_error.
            extraSpace += 1;
        }
        final int[] drawableState = super.onCreateDrawableState(extraSpace);
        if (isInError()) {
            mergeDrawableStates(drawableState, ERROR_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        refreshStyleState();
    }

    @Override
    public void refreshStyleState() {
        final int[] state = getDrawableState();
        Arrays.sort(state);

        // Disabled means state_enabled is absent, so binarySearch returns a negative insertion
        // value of at most -1.
        final boolean disabled = Arrays.binarySearch(state, android.R.attr.state_enabled) <= -1;
        // Read from the drawable state, not from the field, so it reflects what
        // onCreateDrawableState merged in.
        final boolean inError = Arrays.binarySearch(state, R.attr.state_error) > -1;
        final boolean focused = Arrays.binarySearch(state, android.R.attr.state_focused) > -1;

        // Same priority as EIEditText: disabled, error, focused, default.
        if (disabled && disabledStyleId > 0) {
            setTextAppearance(getContext(), disabledStyleId);
        } else if (inError && errorStyleId > 0) {
            setTextAppearance(getContext(), errorStyleId);
        } else if (focused && focusStyleId > 0) {
            setTextAppearance(getContext(), focusStyleId);
        } else if (defaultStyleId > 0) {
            setTextAppearance(getContext(), defaultStyleId);
        }
    }

    @Override
    public void setInError(final boolean inError) {
        // Only a real change rebuilds the state, so repeated calls with the same value cause no
        // refresh and no new style.
        if (this.inError != inError) {
            this.inError = inError;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isInError() {
        return inError;
    }
}
