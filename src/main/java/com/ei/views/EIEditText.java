/*
 * An editable text field that changes its text appearance to follow its drawable state, with an
 * extra error state. The default, focus, error and disabled style ids are read once at
 * construction. Whenever the drawable state is refreshed, refreshStyleState applies the first
 * style that matches, in the order disabled, error, focused, default. setInError switches the
 * custom state and forces that refresh. A weakly held copy of the last typeface serves getTypeface
 * when the superclass returns none.
 */
package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class EIEditText extends AppCompatEditText implements EIStyleStateInterface,
        EIStateErrorInterface {
    protected static final int DEFAULT_STYLE_ATTR = android.R.attr.editTextStyle;
    /**
     * Added to the drawable state only while inError is true.
     */
    private static final int[] ERROR_STATE_SET = {R.attr.state_error};

    private final int defaultStyleId;
    private final int focusStyleId;
    private final int errorStyleId;
    private final int disabledStyleId;

    /**
     * Flag, so we dont show an error state always.
     */
    private boolean inError = false;

    /**
     * Weak reference to our typeface.
     */
    private WeakReference<Typeface> typeface;

    public EIEditText(final Context context) {
        this(context, null);
    }

    public EIEditText(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EIEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.EIStyleState, defStyle, 0);

        // -1 marks an absent attribute, and refreshStyleState applies only ids above 0.
        defaultStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleDefault, -1);
        focusStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleFocus, -1);
        errorStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleError, -1);
        disabledStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleDisabled, -1);

        // The TypedArray must be recycled; only the plain int ids are kept from it.
        styledAttributes.recycle();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One slot is reserved for the error state before super builds the array, because
        // mergeDrawableStates needs that room.
        if (isInError()) {
            extraSpace += 1;
        }
        final int[] drawableState = super.onCreateDrawableState(extraSpace);
        if (isInError()) {
            mergeDrawableStates(drawableState, ERROR_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onRestoreInstanceState(final Parcelable state) {
        if (state != null) {
            // The superclass receives only the wrapped super state; any state of another type
            // fails the cast.
            TextView.SavedState ss = (TextView.SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
        } else {
            super.onRestoreInstanceState(null);
        }
    }

    @Override
    public void refreshDrawableState() {
        // The drawable state is brought up to date first, so the style choice reads the current
        // states.
        super.refreshDrawableState();
        refreshStyleState();
    }

    @Override
    public void refreshStyleState() {
        final int[] state = getDrawableState();
        // Sorting is needed for binarySearch.
        Arrays.sort(state);

        // A negative search result means the item is absent, and no state_enabled means the field
        // is disabled.
        final boolean disabled = Arrays.binarySearch(state, android.R.attr.state_enabled) <= -1;
        final boolean inError = Arrays.binarySearch(state, R.attr.state_error) > -1;
        final boolean focused = Arrays.binarySearch(state, android.R.attr.state_focused) > -1;

        // A disabled field in error shows the disabled style, and a focused field in error shows
        // the error style.
        if (disabled && disabledStyleId > 0) {
            EIEditText.this.setTextAppearance(getContext(), disabledStyleId);
        } else if (inError && errorStyleId > 0) {
            EIEditText.this.setTextAppearance(getContext(), errorStyleId);
        } else if (focused && focusStyleId > 0) {
            EIEditText.this.setTextAppearance(getContext(), focusStyleId);
        } else if (defaultStyleId > 0) {
            EIEditText.this.setTextAppearance(getContext(), defaultStyleId);
        }
    }

    @Override
    public void setInError(final boolean inError) {
        // The refresh is skipped when the flag does not change.
        if (this.inError != inError) {
            this.inError = inError;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isInError() {
        return inError;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        final Typeface oldTypeface = getTypeface();
        // Only a non-null typeface that differs from the current one reaches super.
        if ((oldTypeface == null && typeface != null) || (typeface != null && !typeface.equals(oldTypeface))) {
            super.setTypeface(typeface);
        }
        // The reference is replaced even for null, so a later getTypeface fallback can return
        // null.
        this.typeface = new WeakReference<>(typeface);
    }

    @Override
    public Typeface getTypeface() {
        Typeface tf = super.getTypeface();
        // The stored reference is consulted only when super has no typeface, and it may already
        // have been cleared.
        return tf == null ? (typeface != null ? typeface.get() : null) : tf;
    }
}
