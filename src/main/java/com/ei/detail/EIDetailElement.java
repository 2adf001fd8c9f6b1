/*
 * Builds one row of a detail screen from a layout resource, holding a description, a value, an
 * icon, an optional background, child elements, text buttons and image buttons. inflateAndFillView
 * inflates the layout and fills its text and icon views through fillDetail. It then inflates the
 * buttons into button_holder_VG and the child elements into holder_VG recursively, and finally
 * applies click handling, enabled state and the inflate listener. Setters for description, value,
 * enabled and click listener also update the inflated view once it exists, while the other setters
 * only take effect at the next inflation. Subclasses either swap the view ids looked up here or
 * replace inflation entirely.
 */
package com.ei.detail;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.R;

import java.util.ArrayList;

public class EIDetailElement {

    // Background

    private Integer customBackground = null;

    // Element information

    protected int layoutId;
    /**
     * Shown in the view returned by getTextViewId; null hides that view when fillDetail runs.
     */
    protected CharSequence description;
    /**
     * Shown in the view returned by getValueTextViewId; null hides that view when fillDetail runs.
     */
    protected CharSequence value;
    /**
     * Icon for the view returned by getIconImageViewId; null hides that view.
     */
    protected Drawable drawable;
    /**
     * Null until inflateAndFillView runs; the live setters check it to decide whether to touch the
     * view, and each new inflation replaces it, so later updates reach only the most recent view.
     */
    protected View inflatedView;

    // Sub elements

    private ArrayList<EIDetailElement> subElements = new ArrayList<>();

    // Buttons

    private ArrayList<EIDetailButton> buttons = new ArrayList<>();

    /**
     * Inflated into the button holder after all text buttons.
     */
    private ArrayList<EIDetailImageButton> imageButtons = new ArrayList<>();

    // State

    private boolean isClickable = false;
    /**
     * Tri-state: null leaves the inflated view's enabled and clickable state as the layout defines
     * it.
     */
    private Boolean enabled = null;

    // Listeners & Handlers

    protected View.OnClickListener onClickListener;
    /**
     * Called at the end of every inflation, after children and click wiring are in place.
     */
    protected OnInflateListener onInflateListener;

    // Construction

    public EIDetailElement(int layoutId) {

        this.layoutId = layoutId;
    }

    public EIDetailElement(CharSequence value, int layoutId, Drawable drawable) {

        this.value = value;
        this.layoutId = layoutId;
        this.drawable = drawable;
    }

    public EIDetailElement(CharSequence description, CharSequence value, int layoutId) {

        this.description = description;
        this.value = value;
        this.layoutId = layoutId;
    }

    public EIDetailElement(CharSequence description, CharSequence value, int layoutId, Drawable drawable) {

        this.description = description;
        this.value = value;
        this.layoutId = layoutId;
        this.drawable = drawable;
    }

    /**
     * isClickable defaults to false in the other constructors; only clickable elements get the tag
     * and click listener at inflation.
     */
    public EIDetailElement(CharSequence description, CharSequence value, int layoutId, Drawable drawable,
                           boolean isClickable) {

        this.description = description;
        this.value = value;
        this.layoutId = layoutId;
        this.isClickable = isClickable;
        this.drawable = drawable;
    }

    public EIDetailElement(CharSequence description, CharSequence value, int layoutId, boolean isClickable) {

        this.description = description;
        this.value = value;
        this.layoutId = layoutId;
        this.isClickable = isClickable;
    }

    // Getters / Setters

    public CharSequence getDescription() {

        return description;
    }

    public void setDescription(CharSequence description) {

        this.description = description;

        // Unlike fillDetail there is no null check here, so the layout must contain the
        // description view; the view is made visible even when the new description is null,
        // whereas fillDetail would hide it.
        if (inflatedView != null) {
            TextView descriptionTV = (TextView) inflatedView.findViewById(getTextViewId());

            descriptionTV.setVisibility(View.VISIBLE);
            descriptionTV.setText(description);
        }
    }

    public CharSequence getValue() {

        return value;
    }

    public void setValue(CharSequence value) {

        this.value = value;

        // Same rule as setDescription: the value view must exist, and it stays visible on null.
        if (inflatedView != null) {
            TextView valueTV = (TextView) inflatedView.findViewById(getValueTextViewId());

            valueTV.setVisibility(View.VISIBLE);
            valueTV.setText(value);
        }
    }

    protected int getLayoutId() {

        return layoutId;
    }

    protected void setLayoutId(int layoutId) {

        this.layoutId = layoutId;
    }

    public Drawable getDrawable() {

        return drawable;
    }

    /**
     * Only stored; the icon changes at the next inflation.
     */
    public void setDrawable(Drawable drawable) {

        this.drawable = drawable;
    }

    /**
     * A background resource id applied by fillDetail; null keeps the layout's own background.
     */
    public void setCustomBackground(Integer customBackground) {

        this.customBackground = customBackground;
    }

    public Integer getCustomBackground() {

        return customBackground;
    }

    // Getters

    public boolean isClickable() {

        return isClickable;
    }

    public void setClickable(boolean isClickable) {

        this.isClickable = isClickable;
    }

    public EIDetailElement.OnInflateListener getOnInflateListener() {

        return onInflateListener;
    }

    public void setOnInflateListener(EIDetailElement.OnInflateListener onInflateListener) {

        this.onInflateListener = onInflateListener;
    }

    public View getInflatedView() {

        return inflatedView;
    }

    /**
     * Returns the list object itself, so changes to it affect the next inflation.
     */
    public ArrayList<EIDetailElement> getSubElements() {

        return subElements;
    }

    public void setSubElements(ArrayList<EIDetailElement> subElements) {

        this.subElements = subElements;
    }

    public ArrayList<EIDetailButton> getButtons() {

        return buttons;
    }

    public void setButtons(ArrayList<EIDetailButton> buttons) {

        this.buttons = buttons;
    }

    public synchronized void setImageButtons(ArrayList<EIDetailImageButton> imageButtons) {

        this.imageButtons = imageButtons;
    }

    public ArrayList<EIDetailImageButton> getImageButtons() {

        return imageButtons;
    }

    public void addSubElements(ArrayList<EIDetailElement> subElements) {

        this.subElements.addAll(subElements);
    }

    public void addSubElement(EIDetailElement subElement) {

        this.subElements.add(subElement);
    }

    public void addButtons(ArrayList<EIDetailButton> buttons) {

        this.buttons.addAll(buttons);
    }

    public void addButton(EIDetailButton button) {

        this.buttons.add(button);
    }

    public void addImageButtons(ArrayList<EIDetailImageButton> imageButtons) {

        this.imageButtons.addAll(imageButtons);
    }

    /**
     * This overload stores image buttons separately; they are inflated after the text buttons.
     */
    public void addButton(EIDetailImageButton button) {

        this.imageButtons.add(button);
    }

    /**
     * Returns null until setEnabled has been called.
     */
    public Boolean isEnabled() {

        return enabled;
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;

        if (inflatedView != null) {
            inflatedView.setEnabled(enabled);
            // The view is clickable only when both enabled and isClickable are true, e.g.
            // setEnabled(true) on a non-clickable element keeps it unclickable.
            inflatedView.setClickable(enabled && isClickable);
        }
    }


    /**
     * The three id getters are the lookup points fillDetail uses; subclasses override them to bind
     * other views, as the footer note does for its text.
     */
    protected int getTextViewId() {

        return R.id.description;
    }

    protected int getValueTextViewId() {

        return R.id.value;
    }

    protected int getIconImageViewId() {

        return R.id.left_iv;
    }


    /**
     * Needs inflatedView, so it runs only after inflation. Each of the three views may be absent
     * from the layout; present ones are shown with their content or set to GONE when that content
     * is null, e.g. description "Name" with a null value shows the description and hides the value
     * view.
     */
    public void fillDetail() {

        if (customBackground != null)
            inflatedView.setBackgroundResource(customBackground);

        TextView descriptionTV = (TextView) inflatedView.findViewById(getTextViewId());
        TextView valueTV = (TextView) inflatedView.findViewById(getValueTextViewId());
        ImageView drawableIV = (ImageView) inflatedView.findViewById(getIconImageViewId());

        if (descriptionTV != null) {

            if (description != null) {

                descriptionTV.setVisibility(View.VISIBLE);
                descriptionTV.setText(description);
            }
            else {

                descriptionTV.setVisibility(View.GONE);
            }
        }

        if (valueTV != null) {

            if (value != null) {

                valueTV.setVisibility(View.VISIBLE);
                valueTV.setText(value);
            }
            else {

                valueTV.setVisibility(View.GONE);
            }
        }

        if (drawableIV != null) {

            if (drawable != null) {

                drawableIV.setVisibility(View.VISIBLE);
                drawableIV.setImageDrawable(drawable);
            }
            else {

                drawableIV.setVisibility(View.GONE);
            }
        }
    }

    public View inflateAndFillView(LayoutInflater inflater, ViewGroup parentHolder) {

        // attachToRoot is false, so the parent passed in only supplies layout parameters; the
        // caller adds the returned view itself.
        inflatedView = inflater.inflate(getLayoutId(), parentHolder, false);

        fillDetail();

        ViewGroup buttonHolder = (ViewGroup) inflatedView.findViewById(R.id.button_holder_VG);

        // Layouts without a button holder simply show no buttons; text buttons are added before
        // image buttons.
        if (buttonHolder != null) {

            for (EIDetailButton detailButton : getButtons())
                addSubElementToView(detailButton, inflater, buttonHolder);

            for (EIDetailImageButton imageButton : getImageButtons())
                addSubElementToView(imageButton, inflater, buttonHolder);
        }

        ViewGroup holder = (ViewGroup) inflatedView.findViewById(R.id.holder_VG);

        if (holder != null) {

            // Two passes put footer notes after every other child while keeping list order within
            // each group, e.g. [A, Footer, B] is laid out as A, B, Footer.
            for (EIDetailElement detailElement : getSubElements())
                if (!(detailElement instanceof EIDetailFooterNote))
                    addSubElementToView(detailElement, inflater, holder);

            // Ensure footer is always last in element list.

            for (EIDetailElement detailElement : getSubElements())
                if (detailElement instanceof EIDetailFooterNote)
                    addSubElementToView(detailElement, inflater, holder);
        }

        if (isClickable) {

            // Tagging the view with this element lets one shared listener find the element from
            // the clicked view.
            inflatedView.setTag(this);
            inflatedView.setOnClickListener(onClickListener);
        }

        if (enabled != null) {

            // Applied after setOnClickListener because Android's setOnClickListener makes a view
            // clickable; setClickable here then has the final say.
            inflatedView.setEnabled(enabled);
            inflatedView.setClickable(enabled && isClickable);
        }

        if (onInflateListener != null)
            onInflateListener.onElementInflated(this, inflatedView);

        return inflatedView;
    }

    private void addSubElementToView(EIDetailElement subElement, LayoutInflater inflater, ViewGroup holder) {

        // Inflates the child against the holder so it gets matching layout parameters, then adds
        // it.
        holder.addView(subElement.inflateAndFillView(inflater, holder));
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {

        this.onClickListener = onClickListener;

        // Once inflated, the listener is attached immediately even when isClickable is false.
        if (inflatedView != null) {
            inflatedView.setTag(this);
            inflatedView.setOnClickListener(onClickListener);
        }
    }

    // Tags

    private Object tag;

    /**
     * This element's own tag, separate from the View tag that points back to the element.
     */
    public Object getTag() {

        return tag;
    }

    public void setTag(Object tag) {

        this.tag = tag;
    }


    // Listeners

    public interface OnInflateListener {

        /**
         * Receives the element and the root view just inflated for it.
         */
        void onElementInflated(EIDetailElement detailElement, View detailView);
    }


}
