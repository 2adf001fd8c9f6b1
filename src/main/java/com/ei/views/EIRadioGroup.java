package com.ei.views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;

import com.ei.R;

import java.util.ArrayList;

/**
 * Radio group built from an adapter, one radio button per item, that reports the selected item
 * rather than a button id.
 */
public class EIRadioGroup extends RadioGroup implements EIStateErrorInterface {

    /**
     * Receives the adapter item of the newly checked button. It is never called with null.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(Object item);
    }

    private static final int[] ERROR_STATE_SET = {R.attr.state_error};

    private final ArrayList<OnItemSelectedListener> onItemSelectedListeners = new ArrayList<>();
    private ArrayAdapter<?> adapter;
    private boolean inError = false;

    public EIRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A RadioGroup holds one checked-change listener. A later setOnCheckedChangeListener call
        // would replace this one and stop item notifications.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports -1, which selects no item.
                Object item = getSelectedItem();
                if (item != null) {
                    for (OnItemSelectedListener listener : onItemSelectedListeners) {
                        listener.onItemSelected(item);
                    }
                }
            }
        });
    }

    /**
     * Replaces the buttons with one per adapter item, labelled with the item's toString().
     */
    public <T> void setAdapter(ArrayAdapter<T> adapter) {
        this.adapter = adapter;
        // Old buttons go first, so a child's index matches its adapter position.
        // getSelectedItemPosition relies on this.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            AppCompatRadioButton button = new AppCompatRadioButton(getContext());
            // A unique id lets check() and getCheckedRadioButtonId() find the button.
            button.setId(View.generateViewId());
            // String.valueOf labels a null item "null" instead of throwing.
            button.setText(String.valueOf(adapter.getItem(i)));
            addView(button);
        }
    }

    public void addOnItemSelectedListener(OnItemSelectedListener listener) {
        // Listeners are called in the order added. One added twice is called twice.
        onItemSelectedListeners.add(listener);
    }

    /**
     * @return the position of the checked button, or -1 when none is checked
     */
    public int getSelectedItemPosition() {
        View checked = findViewById(getCheckedRadioButtonId());
        return checked == null ? -1 : indexOfChild(checked);
    }

    /**
     * @return the adapter item of the checked button, or null when none is checked
     */
    public Object getSelectedItem() {
        int position = getSelectedItemPosition();
        // Returns null with no adapter, or when the checked child lies beyond the adapter's count.
        return adapter == null || position < 0 || position >= adapter.getCount() ? null : adapter.getItem(position);
    }

    /**
     * Checks the button at this position; a position outside the buttons clears the check.
     */
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            check(getChildAt(position).getId());
        } else {
            clearCheck();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (inError) {
            // One extra slot holds state_error, which mergeDrawableStates fills.
            extraSpace += 1;
        }
        final int[] drawableState = super.onCreateDrawableState(extraSpace);
        if (inError) {
            mergeDrawableStates(drawableState, ERROR_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setInError(boolean inError) {
        // Only a real change refreshes the drawable state.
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
