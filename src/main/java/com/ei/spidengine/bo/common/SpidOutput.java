package com.ei.spidengine.bo.common;

import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Spid output, which represent a mapped value.
 *
 */
public class SpidOutput implements Serializable, SpidGrammarChecker {


	public enum SpidOutputType {
		LABEL, IMAGE, AMOUNT
	}

	//Type of output eg. Label, image ...
	private SpidOutputType type;

	//Output value
	private String value;

	//JSONPath position of output from api result
	private String position;

	public SpidOutput(SpidOutputType type, String value, String position){
		super();
		this.type = type;
		this.value = value;
		this.position = position;
	}


	/**
	 * Gets output value
	 *
	 * @return
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets output value
	 *
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Gets output position
	 *
	 * @return
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * Sets output position
	 *
	 * @param position
	 */
	public void setPosition(String position) {
		this.position = position;
	}


	/**
	 * Gets output type.
	 *
	 * @return
	 */
	public SpidOutputType getType() {
		return type;
	}

	/**
	 * Sets output type
	 *
	 * @param type
	 */
	public void setType(SpidOutputType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Item: output; Type: " + type + "; Value: " + getValue() + "; Position: " + position;
	}

	/**
	 * The position parameter is the report path and hides the position field, so the field is read
	 * through getPosition().
	 */
	@Override
	public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String position) {
		boolean isValid = true;

		//Check the output type
		if (getType() == null) {
			errors.add(new SpidDebugError("Missing or invalid output type", this, position));
			isValid = false;
		}

		//Check output value
		if (getValue() == null) {
			errors.add(new SpidDebugError("Missing output value", this, position));
			isValid = false;
		} else if (getValue().trim().length() == 0) {
			warnings.add(new SpidDebugWarning("Empty output value", this, position));
		}

		//Check output position
		if (getPosition() == null) {
			errors.add(new SpidDebugError("Missing output position", this, position));
			isValid = false;
		} else if (getPosition().trim().length() == 0) {
			errors.add(new SpidDebugError("Empty output position", this, position));
			isValid = false;
		}

		return isValid;
	}

	@Override
	public String getSpidDescription() {
		return toString();
	}

	/**
	 * Two outputs are equal when type, value and position all match, null matching null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		SpidOutput that = (SpidOutput) o;

		if (type != that.type)
			return false;
		if (value != null ? !value.equals(that.value) : that.value != null)
			return false;
		// Negated twice, this is true when both positions are null or equal.
		return !(position != null ? !position.equals(that.position) : that.position != null);
	}

	/**
	 * Built from the same three fields as equals so that equal outputs hash alike; null fields
	 * count as 0.
	 */
	@Override
	public int hashCode() {
		int result = type != null ? type.hashCode() : 0;
		result = 31 * result + (value != null ? value.hashCode() : 0);
		result = 31 * result + (position != null ? position.hashCode() : 0);
		return result;
	}

}
