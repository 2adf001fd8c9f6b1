/*
 * Models one page item: its layout, optional link or next content, outputs, inputs, item actions,
 * condition, error text and visibility. updateValueFrom refreshes an existing item from another
 * copy. It overwrites some fields and merges inputs by name, so each local SpidInput keeps its
 * place while taking the newer values. checkSpidValidity checks the layout, recurses into each
 * output, input and action with an extended position path, and returns false if any of them
 * failed.
 */
package com.ei.spidengine.bo.page.item;

import android.text.TextUtils;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;
import com.ei.spidengine.webservice.SpidResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class SpidItem implements Serializable, SpidGrammarChecker {

    public static enum SpidVisibility {
        HIDDEN,
        VISIBLE
    }
    private SpidLink link;
    private String layout;
    private ArrayList<SpidOutput> outputs;
    private ArrayList<SpidInput> inputs;
    private SpidResponse nextContent;
    private String error;
    private String condition;
    private SpidVisibility visibility;
    private String uuid;
    private ArrayList<SpidItemAction> actions;

    /**
     * Defaults to true; neither updateValueFrom nor validation changes it.
     */
    private boolean drawDivider = true;

    /** CONSTRUCTORS */

    public SpidItem() {

    }

    /** PUBLIC METHODS */

    public void updateValueFrom(SpidItem spidItem) {
        // Link, error, nextContent, outputs and visibility are replaced outright; layout,
        // condition, uuid, actions and drawDivider are kept. Outputs are taken by reference, not
        // copied.
        this.link = spidItem.link;
        this.error = spidItem.error;
        this.nextContent = spidItem.nextContent;
        this.outputs = spidItem.outputs;
        // Inputs are merged rather than replaced. Each incoming input updates every local input
        // with an equal name, and incoming inputs with no local match are dropped. Nothing is
        // merged when either list is null. Each local input needs a non-null name, since getName()
        // is called on it.
        if (spidItem.inputs != null && this.inputs != null) {
            for (SpidInput spidItemInput : spidItem.inputs) {
                for (SpidInput input : this.inputs) {
                    if (input.getName().equals(spidItemInput.getName())) {
                        input.updateValueFrom(spidItemInput);
                    }
                }
            }
        }
        this.visibility = spidItem.visibility;
    }

    public SpidLink getLink() {
        return link;
    }

    public void setLink(SpidLink link) {
        this.link = link;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public ArrayList<SpidOutput> getOutputs() {
        return outputs;
    }

    public void setOutputs(ArrayList<SpidOutput> outputs) {
        this.outputs = outputs;
    }

    public ArrayList<SpidInput> getInputs() {
        return inputs;
    }

    public void setInputs(ArrayList<SpidInput> inputs) {
        this.inputs = inputs;
    }

    public SpidResponse getNextContent() {
        return nextContent;
    }

    public void setNextContent(SpidResponse nextContent) {
        this.nextContent = nextContent;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * TextUtils.isEmpty treats only null and "" as empty, so a condition made of spaces still
     * counts.
     */
    public boolean hasCondition() {
        return !TextUtils.isEmpty(getCondition());
    }

    public boolean hasInputs() {
        return getInputs() != null && !getInputs().isEmpty();
    }

    public SpidVisibility getVisibility() {
        // A null visibility reads as VISIBLE.
        return (visibility == null) ? SpidVisibility.VISIBLE : visibility;
    }

    public void setVisibility(SpidVisibility visibility) {
        this.visibility = visibility;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ArrayList<SpidItemAction> getActions() {
        return actions;
    }

    public void setActions(ArrayList<SpidItemAction> actions) {
        this.actions = actions;
    }

    @Override
    public String toString() {
        return "Item: item; Layout: " + layout + ((getUuid() != null) ? "; UUID: " + getUuid() : "");
    }
    /**
     * Same emptiness rule as hasCondition: an error of only spaces still counts.
     */
    public boolean hasError() {
        return !TextUtils.isEmpty(getError());
    }

    /**
     * Only the layout is required; outputs, inputs and actions are optional. Each child is checked
     * under a path such as itemPosition + "/inputs[1]". &= carries on past failures, so all child
     * errors are collected. Link, condition and nextContent are not validated here.
     */
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String itemPosition) {
        boolean isValid = true;
        if (getLayout() == null) {
            errors.add(new SpidDebugError("Missing item layout", this, itemPosition));
            isValid = false;
        } else if (!SpidDebugHelper.isLayoutAvailable(getLayout())) {
            errors.add(new SpidDebugError("Incorrect item layout, this layout is not available or does not exist in the app.", this, itemPosition));
            isValid = false;
        }
        if (getOutputs() != null && !getOutputs().isEmpty()) {
            for (int i = 0; i < getOutputs().size(); i++) {
                SpidOutput output = getOutputs().get(i);
                isValid &= output.checkSpidValidity(errors, warnings, itemPosition + "/outputs[" + i + "]");
            }
        }
        if (getInputs() != null && !getInputs().isEmpty()) {
            for (int i = 0; i < getInputs().size(); i++) {
                SpidInput input = getInputs().get(i);
                isValid &= input.checkSpidValidity(errors, warnings, itemPosition + "/inputs[" + i + "]");
            }
        }
        if (getActions() != null && !getActions().isEmpty()) {
            for (int i = 0; i < getActions().size(); i++) {
                SpidItemAction action = getActions().get(i);
                isValid &= action.checkSpidValidity(errors, warnings, itemPosition + "/actions[" + i + "]");
            }
        }
        return isValid;
    }

    @Override
    public String getSpidDescription() {
        return toString();
    }

    public boolean isDrawDivider() {
        return drawDivider;
    }

    public void setDrawDivider(boolean drawDivider) {
        this.drawDivider = drawDivider;
    }

    /**
     * True when either a link or nextContent is set.
     */
    public boolean isClickable() {
        return (getLink() != null) || (getNextContent() != null);
    }

    /**
     * Same test as hasInputs.
     */
    public boolean hasInput() {
        return getInputs() != null && !getInputs().isEmpty();
    }
}
