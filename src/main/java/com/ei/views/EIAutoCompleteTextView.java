/*
 * An autocomplete text field that changes its text appearance to follow its drawable state. The
 * constructor reads the default, focus, error and disabled style resource ids once. Every
 * refreshDrawableState then runs refreshStyleState, which applies the first matching style in the
 * order disabled, error, focused, default. A custom error state enters the drawable state through
 * the inError flag, and setInError triggers that refresh. The typeface is also kept through a weak
 * reference, which getTypeface uses when the superclass has none.
 */
package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class EIAutoCompleteTextView extends AppCompatAutoCompleteTextView implements
        EIStyleStateInterface, EIStateErrorInterface
{
    protected static final int DEFAULT_STYLE_ATTR = android.R.attr.autoCompleteTextViewStyle;
    /**
     * Merged into the drawable state while inError is set, so selectors and refreshStyleState can
     * see it.
     */
    private static final int[] ERROR_STATE_SET = {R.attr.state_error};
    
    /**
     * Each id is -1 when its attribute is absent, and refreshStyleState applies only ids above 0.
     */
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
    
    public EIAutoCompleteTextView(Context context)
    {
        this(context, null);
    }
    
    public EIAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }
    
    public EIAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        // The style is resolved from the defStyle theme attribute, with no fallback style resource
        // (0).
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.EIStyleState, defStyle, 0);
        
        defaultStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleDefault,
                -1);
        focusStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleFocus, -1);
        errorStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleError, -1);
        disabledStyleId = styledAttributes.getResourceId(R.styleable.EIStyleState_styleDisabled,
                -1);
        
        // The TypedArray must be recycled after use; the fields keep plain int ids, so nothing
        // reads it later.
        styledAttributes.recycle();
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // One extra slot is reserved, because mergeDrawableStates writes into the array returned
        // by super and needs room for the error state.
        if (isInError())
        {
            extraSpace += 1;
        }
        final int[] drawableState = super.onCreateDrawableState(extraSpace);
        if (isInError())
        {
            mergeDrawableStates(drawableState, ERROR_STATE_SET);
        }
        return drawableState;
    }
    
    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state != null)
        {
            // Only the state wrapped inside the TextView.SavedState is handed to the superclass; a
            // non-null state of another type fails this cast.
            TextView.SavedState ss = (TextView.SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
        } else
        {
            super.onRestoreInstanceState(null);
        }
    }
    
    @Override
    public void refreshDrawableState()
    {
        // The superclass refresh runs first, so getDrawableState already holds the new states when
        // the style is chosen.
        super.refreshDrawableState();
        refreshStyleState();
    }
    
    @Override
    public void refreshStyleState()
    {
        final int[] state = getDrawableState();
        // Sorted because binarySearch needs ascending order to give correct results.
        Arrays.sort(state);
        
        // binarySearch returns a negative value when the item is missing, so a missing
        // state_enabled means the view is disabled.
        final boolean disabled = Arrays.binarySearch(state, android.R.attr.state_enabled) <= -1;
        final boolean inError = Arrays.binarySearch(state, R.attr.state_error) > -1;
        final boolean focused = Arrays.binarySearch(state, android.R.attr.state_focused) > -1;
        
        // Only the first match applies, so a field that is disabled and in error gets the disabled
        // style, and one that is focused and in error gets the error style.
        if (disabled && disabledStyleId > 0)
        {
            EIAutoCompleteTextView.this.setTextAppearance(getContext(), disabledStyleId);
        } else if (inError && errorStyleId > 0)
        {
            EIAutoCompleteTextView.this.setTextAppearance(getContext(), errorStyleId);
        } else if (focused && focusStyleId > 0)
        {
            EIAutoCompleteTextView.this.setTextAppearance(getContext(), focusStyleId);
        } else if (defaultStyleId > 0)
        {
            EIAutoCompleteTextView.this.setTextAppearance(getContext(), defaultStyleId);
        }
    }
    
    @Override
    public void setInError(final boolean inError)
    {
        // The drawable state is rebuilt only on a real change, so repeated calls with the same
        // value cost nothing.
        if (this.inError != inError)
        {
            this.inError = inError;
            refreshDrawableState();
        }
    }
    
    @Override
    public boolean isInError()
    {
        return inError;
    }
    
    @Override
    public void setTypeface(Typeface typeface)
    {
        final Typeface oldTypeface = getTypeface();
        // super.setTypeface is called only for a non-null typeface that differs from the current
        // one, so null is never passed on.
        if ((oldTypeface == null && typeface != null) || (typeface != null && !typeface.equals(oldTypeface)))
        {
            super.setTypeface(typeface);
        }
        // Stored in every case, including null, so getTypeface can fall back to it.
        this.typeface = new WeakReference<>(typeface);
    }
    
    @Override
    public Typeface getTypeface()
    {
        Typeface tf = super.getTypeface();
        // The weak reference is used only when the superclass reports no typeface, and it may
        // already have been cleared.
        return tf == null ? (typeface != null ? typeface.get() : null) : tf;
    }
}
