/*
 * Base for form fields that tie a layout view and optional title to a value, a list of validation
 * requirements, change listeners and an error flag. Validation runs through isValid, which passes
 * the subclass's getObject() result to every requirement and collects one EIFormError per failure.
 * Saving state takes two steps: saveValue() stores the current value in rawRestoreValue, and a
 * fresh item of the same kind later calls setValueFrom(savedItem) to read it back. Subclasses
 * supply getObject, getValue, isEmpty and the save and restore pair, and may override the
 * input-method hooks and the error handling.
 */
package com.ei.form.item;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIRequirement;
import com.ei.form.requirements.message.EIRequirementErrorMessage;
import com.ei.form.requirements.message.EIRequirementErrorMessageEmptyOrBad;
import com.ei.form.requirements.message.EIRequirementErrorMessageHolder;
import com.ei.form.requirements.message.EIRequirementErrorMessageSimple;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("unused")
public abstract class EIGenericFormItem {

    public interface EIFormItemListener {
        void onItemValueChanged(Object newValue);
    }

    public enum EIInputMethod {
        KEYBOARD,
        OTHER
    }

    /**
     * Free-form message kept apart from the per-requirement messages that isValid attaches to each
     * EIFormError.
     */
    private CharSequence errorMessage;

    public void setErrorMessage(CharSequence errorMessage) {
        this.errorMessage = errorMessage;
    }

    public CharSequence getErrorMessage() {
        return errorMessage;
    }

    /**
     * Holds plain requirements and EIRequirementErrorMessageHolder wrappers side by side; isValid
     * tells them apart with instanceof.
     */
    private ArrayList<EIRequirement> requirements = new ArrayList<>();
    private View layout = null;
    private final TextView title;
    private boolean inError = false;
    private ArrayList<EIFormItemListener> listeners = new ArrayList<>();
    /**
     * Maps a view id to a replacement id, which getEIViewId reads back.
     */
    private final SparseIntArray eiNewIdMap = new SparseIntArray();
    /**
     * Filled by saveValue() and read by setValueFrom() on another item; its runtime type depends
     * on the subclass, such as an Integer position or String text.
     */
    private Serializable rawRestoreValue;

    public EIGenericFormItem(View layout) {
        this.layout = layout;
        this.title = null;
    }

    public EIGenericFormItem(View layout, TextView title) {
        this.layout = layout;
        this.title = title;
    }

    public View getLayout() {
        return layout;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(String t){
        this.title.setText(t);
    }

    public ArrayList<EIRequirement> getRequirements() {
        return requirements;
    }

    public void setRequirements(ArrayList<EIRequirement> requirements) {
        this.requirements = requirements;
    }

    public Serializable getRawRestoreValue() {
        return rawRestoreValue;
    }

    public void setRawRestoreValue(Serializable rawRestoreValue) {
        this.rawRestoreValue = rawRestoreValue;
    }

    /**
     * Adds the requirement without a wrapper, so a failure yields an EIFormError with no
     * requirement message attached.
     */
    public void addRequirement(EIRequirement requirement) {
        this.requirements.add(requirement);
    }

    public void addRequirement(EIRequirement requirement, String errorMessage) {
        addRequirement(requirement, new EIRequirementErrorMessageSimple(errorMessage));
    }

    public void addRequirement(EIRequirement requirement, String emptyMessage, String badMessage) {
        addRequirement(requirement, new EIRequirementErrorMessageEmptyOrBad(emptyMessage, badMessage));
    }

    /**
     * Every message overload ends here, wrapping the requirement so that isValid can pull the
     * message back out.
     */
    public void addRequirement(EIRequirement requirement, EIRequirementErrorMessage eiRequirementErrorMessage) {
        requirements.add(new EIRequirementErrorMessageHolder(requirement, eiRequirementErrorMessage));
    }

    public void removeAllRequirements() {
        requirements.clear();
    }

    /**
     * Checks every requirement without stopping at the first failure, so errorObjectList can gain
     * several entries in one call; returns true only when none fail, which includes an empty list.
     */
    public boolean isValid(ArrayList<EIFormError> errorObjectList) {
        boolean valid = true;

        for (EIRequirement requirement : requirements) {
            // A fresh error object per requirement lets the requirement fill in details; it is
            // added to the list only when the check fails.
            EIFormError errorObject = new EIFormError(this);
            if (!requirement.isObjectValid(getObject(), errorObject)) {
                if (requirement instanceof EIRequirementErrorMessageHolder){
                    errorObject.setRequirementErrorMessage(((EIRequirementErrorMessageHolder)requirement).getEiRequirementErrorMessage());
                }
                errorObjectList.add(errorObject);
                valid = false;
            }
        }

        return valid;
    }

    public ArrayList<EIFormItemListener> getListeners() {
        return listeners;
    }

    /**
     * Skips a listener already present by equals(), so adding the same instance twice still
     * notifies it only once.
     */
    public void addListener(EIFormItemListener listener) {
        if (!getListeners().contains(listener)) {
            getListeners().add(listener);
        }
    }

    public abstract Object getObject();

    public abstract Object getValue();

    public EIInputMethod getInputMethod(){
        return EIInputMethod.OTHER;
    }

    public void showInputMethod(){
        // Override if needed
    }
    public void hideInputMethod(){
        // Override if needed
    }

    public boolean isUserEditable(){
        return true;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden item also gives up its space in the layout.
     */
    public void setVisible(boolean visible) {
        if (visible){
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    public void setInError(boolean inError) {
        this.inError = inError;
    }

    public boolean isInError() {
        return inError;
    }

    public abstract void setValueFrom(EIGenericFormItem sameItem);

    public abstract void saveValue();

    public abstract boolean isEmpty();

    public void setNewEIViewId(int originalViewId, int newViewId) {
        eiNewIdMap.put(originalViewId, newViewId);
    }

    /**
     * SparseIntArray.get returns 0 for a missing key, so an id that was never remapped, or was
     * remapped to zero or below, comes back unchanged: with 5 mapped to 12, getEIViewId(5) is 12
     * and getEIViewId(7) is 7.
     */
    public int getEIViewId(int originalViewId) {
        int eiId = eiNewIdMap.get(originalViewId);
        if (eiId <= 0){
            eiId = originalViewId;
        }
        return eiId;
    }
}
