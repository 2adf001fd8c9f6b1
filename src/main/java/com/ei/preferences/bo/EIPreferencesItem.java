package com.ei.preferences.bo;

/**
 * A row of the preferences screen, bound to the preference stored under preferenceName.
 */
public class EIPreferencesItem {

	private final String title;
	private final String hint;
	private final String preferenceName;

	public EIPreferencesItem(String title, String hint, String preferenceName) {
		this.title = title;
		this.hint = hint;
		this.preferenceName = preferenceName;
	}

	public String getTitle() {
		return title;
	}

	public String getHint() {
		return hint;
	}

	public String getPreferenceName() {
		return preferenceName;
	}
}
