/*
 * Models one form input of a page item, with its type, display settings, slider bounds, choice
 * items and requirements, and validates itself for the debug grammar check. checkSpidValidity
 * appends each problem it finds to the caller's error list. It recurses into every SpidInputItem
 * and, for text-like types, every SpidInputRequirement, passing a path such as inputPosition +
 * "/inputItems[0]" so each error can be located. updateValueFrom refreshes only the value-related
 * fields from another copy of the input and leaves its identity and layout alone. equals and
 * hashCode cover the same fields, all but readOnly.
 */
package com.ei.spidengine.bo.page.item;

import com.ei.spidengine.bo.page.item.input.SpidInputItem;
import com.ei.spidengine.bo.page.item.input.SpidInputRequirement;
import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugHelper;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

public class SpidInput implements Serializable, SpidGrammarChecker {

    /**
     * HIDDEN is the one type exempt from the position and layout checks in checkSpidValidity.
     * Requirements are validated only for TEXT, PASSWORD, DATE and NUMBER.
     */
    public static enum SpidInputType {
        HIDDEN,
        TEXT,
        PASSWORD,
        DATE,
        LISTPICKER,
        SLIDER,
        CHECKBOX,
        NUMBER,
        SCAN,
        RADIOBUTTON,
        BUTTON
    }

    private SpidInputType type;
    private String placeholder;
    private String name;
    private String value;
    private String position;
    private String layout;
    /**
     * Slider bounds and increment are kept as strings. For a SLIDER they must pass
     * Integer.parseInt, which does not trim, so " 5 " fails while "5" passes.
     */
    private String min;
    private String max;
    private String step;
    /**
     * Choice entries; when this list is non-empty, inputItemLayout must name an available layout.
     */
    private ArrayList<SpidInputItem> inputItems;
    private String inputItemLayout;
    private ArrayList<SpidInputRequirement> requirements;
    /**
     * Validation reads neither flag. dynamicInput takes part in equals and hashCode, while
     * readOnly is left out of both.
     */
    private boolean dynamicInput;
    private boolean readOnly;

    /**
     * Copies min, max, step, value, inputItems and placeholder from the given input, as
     * SpidItem.updateValueFrom does for inputs matched by name. Type, name, position, layout,
     * inputItemLayout, requirements and both flags stay as they are. inputItems is assigned by
     * reference, so afterwards both inputs share one list.
     */
    public void updateValueFrom(SpidInput input) {
        this.min = input.min;
        this.max = input.max;
        this.step = input.step;
        this.value = input.value;
        this.inputItems = input.inputItems;
        this.placeholder = input.placeholder;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public ArrayList<SpidInputItem> getInputItems() {
        return inputItems;
    }

    public void setInputItems(ArrayList<SpidInputItem> inputItems) {
        this.inputItems = inputItems;
    }

    public String getInputItemLayout() {
        return inputItemLayout;
    }

    public void setInputItemLayout(String inputItemLayout) {
        this.inputItemLayout = inputItemLayout;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public SpidInputType getType() {
        return type;
    }

    public void setType(SpidInputType type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isDynamicInput() {
        return dynamicInput;
    }

    public void setDynamicInput(boolean dynamicInput) {
        this.dynamicInput = dynamicInput;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public ArrayList<SpidInputRequirement> getRequirements() {
        return requirements;
    }

    /**
     * Stores the list itself, so later changes to the caller's list show up through
     * getRequirements.
     */
    public void setInputRequirementItems(ArrayList<SpidInputRequirement> requirements) {
        this.requirements = requirements;
    }

    @Override
    public String toString() {
        // Lists only type, value, position and layout; getSpidDescription returns this same text.
        return "Item: input; Type: " + getType() + "; Value: " + value + "; Position: " + position + "; Layout: " + layout;
    }

    /**
     * Returns false if any check here or in a nested item or requirement fails, and appends one
     * SpidDebugError per problem. It adds no warnings itself and only hands warnings down to the
     * children. No check stops early, so a single call reports every problem it can find.
     */
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String inputPosition) {
        boolean isValid = true;
        // HIDDEN inputs need no position. A null type is not HIDDEN, so such an input still gets
        // this check and the layout check, besides the missing-type error below. A position of
        // only whitespace counts as empty after trim.
        if (getType() != SpidInputType.HIDDEN && getPosition() == null) {
            errors.add(new SpidDebugError("Missing input position", this, inputPosition));
            isValid = false;
        } else if (getType() != SpidInputType.HIDDEN && getPosition().trim().length() == 0) {
            errors.add(new SpidDebugError("Empty input position", this, inputPosition));
            isValid = false;
        }
        // Every type needs a name, hidden inputs included.
        if (getName() == null) {
            errors.add(new SpidDebugError("Missing input name", this, inputPosition));
            isValid = false;
        } else if (getName().trim().length() == 0) {
            errors.add(new SpidDebugError("Empty input name", this, inputPosition));
            isValid = false;
        }
        // A non-null layout must also pass SpidDebugHelper.isLayoutAvailable. An empty string goes
        // straight to that lookup rather than getting a message of its own.
        if (getType() != SpidInputType.HIDDEN && getLayout() == null) {
            errors.add(new SpidDebugError("Missing input layout", this, inputPosition));
            isValid = false;
        } else if (getType() != SpidInputType.HIDDEN && !SpidDebugHelper.isLayoutAvailable(getLayout())) {
            errors.add(new SpidDebugError("Incorrect input layout, this layout is not available or does not exist in the app.", this, inputPosition));
            isValid = false;
        }
        if (getType() == null) {
            errors.add(new SpidDebugError("Missing or invalid input type", this, inputPosition));
            isValid = false;
        } else if (getType().equals(SpidInput.SpidInputType.SLIDER)) {
            if (getMin() == null || getMin().trim().length() == 0) {
                errors.add(new SpidDebugError("Missing slider min value", this, inputPosition));
                isValid = false;
            } else {
                try {
                    Integer.parseInt(getMin());
                } catch (NumberFormatException e) {
                    errors.add(new SpidDebugError("Slider min value is not an integer", this, inputPosition));
                    isValid = false;
                }
            }
            if (getMax() == null || getMax().trim().length() == 0) {
                errors.add(new SpidDebugError("Missing slider max value", this, inputPosition));
                isValid = false;
            } else {
                try {
                    Integer.parseInt(getMax());
                } catch (NumberFormatException e) {
                    errors.add(new SpidDebugError("Slider max value is not an integer", this, inputPosition));
                    isValid = false;
                }
            }
            if (getStep() == null || getStep().trim().length() == 0) {
                errors.add(new SpidDebugError("Missing slider step value", this, inputPosition));
                isValid = false;
            } else {
                try {
                    Integer.parseInt(getStep());
                } catch (NumberFormatException e) {
                    errors.add(new SpidDebugError("Slider step value is not an integer", this, inputPosition));
                    isValid = false;
                }
            }
            // The preset value is optional, but once set it must parse too. An empty string is not
            // skipped here and fails as not an integer.
            if (getValue() != null) {
                try {
                    Integer.parseInt(getValue());
                } catch (NumberFormatException e) {
                    errors.add(new SpidDebugError("Slider preset value is not an integer", this, inputPosition));
                    isValid = false;
                }
            }
        }
        // A null or empty inputItems list skips both the layout check and the loop.
        if (getInputItems() != null && !getInputItems().isEmpty()) {
            if (getInputItemLayout() == null) {
                errors.add(new SpidDebugError("Missing inputItem layout", this, inputPosition));
                isValid = false;
            } else if (!SpidDebugHelper.isLayoutAvailable(getInputItemLayout())) {
                errors.add(new SpidDebugError("Incorrect inputItem layout, this layout is not available or does not exist in the app.", this, inputPosition));
                isValid = false;
            }

            for (int i = 0; i < getInputItems().size(); i++) {
                SpidInputItem item = getInputItems().get(i);
                // &= still runs the child check when isValid is already false, so later items
                // report their errors too; item 2 is reported under inputPosition +
                // "/inputItems[2]".
                isValid &= item.checkSpidValidity(errors, warnings, inputPosition + "/inputItems[" + i + "]");
            }
        }
        // Requirements on other types, such as CHECKBOX or SLIDER, are ignored without error.
        if (    (getType() == SpidInputType.TEXT ||
                getType() == SpidInputType.PASSWORD ||
                getType() == SpidInputType.DATE ||
                getType() == SpidInputType.NUMBER) &&
                getRequirements() != null && !getRequirements().isEmpty()) {

            for (int i = 0; i < getRequirements().size(); i++) {
                SpidInputRequirement requirement = getRequirements().get(i);
                isValid &= requirement.checkSpidValidity(errors, warnings, inputPosition + "/requirements[" + i + "]");
            }
        }
        return isValid;
    }

    @Override
    public String getSpidDescription() {
        return toString();
    }

    /**
     * Compares field by field, with null equal only to null. readOnly is left out, matching
     * hashCode, so two inputs that differ only in that flag are equal. The list fields compare
     * through ArrayList.equals, which relies on the elements' own equals.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {

            SpidInput spidInput = (SpidInput) o;

            // No comparison returns early; result only ever moves from true to false.
            if (dynamicInput != spidInput.dynamicInput) result = false;
            if (type != spidInput.type) result = false;
            if (placeholder != null ? !placeholder.equals(spidInput.placeholder) : spidInput.placeholder != null)
                result = false;
            if (name != null ? !name.equals(spidInput.name) : spidInput.name != null) result = false;
            if (value != null ? !value.equals(spidInput.value) : spidInput.value != null)
                result = false;
            if (position != null ? !position.equals(spidInput.position) : spidInput.position != null)
                result = false;
            if (layout != null ? !layout.equals(spidInput.layout) : spidInput.layout != null)
                result = false;
            if (min != null ? !min.equals(spidInput.min) : spidInput.min != null) result = false;
            if (max != null ? !max.equals(spidInput.max) : spidInput.max != null) result = false;
            if (step != null ? !step.equals(spidInput.step) : spidInput.step != null) result = false;
            if (inputItems != null ? !inputItems.equals(spidInput.inputItems) : spidInput.inputItems != null)
                result = false;
            if (inputItemLayout != null ? !inputItemLayout.equals(spidInput.inputItemLayout) : spidInput.inputItemLayout != null)
                result = false;
            if (requirements != null ? !requirements.equals(spidInput.requirements) : spidInput.requirements != null)
                result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Combines the fields in declaration order with the factor 31, using 0 for null and 1 or 0
        // for dynamicInput. For example, with only type set and every other field null or false,
        // twelve further steps each multiply by 31 and add 0, giving type.hashCode() times 31 to
        // the 12th power in wrapping int arithmetic.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (placeholder != null ? placeholder.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (layout != null ? layout.hashCode() : 0);
        result = 31 * result + (min != null ? min.hashCode() : 0);
        result = 31 * result + (max != null ? max.hashCode() : 0);
        result = 31 * result + (step != null ? step.hashCode() : 0);
        result = 31 * result + (inputItems != null ? inputItems.hashCode() : 0);
        result = 31 * result + (inputItemLayout != null ? inputItemLayout.hashCode() : 0);
        result = 31 * result + (requirements != null ? requirements.hashCode() : 0);
        result = 31 * result + (dynamicInput ? 1 : 0);
        return result;
    }
}
