package com.ei.spidengine.bo.form;

import java.io.Serializable;

/**
 * Hidden parameter sent with every submit of a form view.
 *
 */
public class FormParameter implements Serializable {

	//Request parameter name
	private String key;

	//Request parameter value
	private String value;


	public FormParameter() {
		super();
	}

	/**
	 * Gets the request parameter name.
	 *
	 * @return
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Gets the request parameter value.
	 *
	 * @return
	 */
	public String getValue() {
		return value;
	}
}
