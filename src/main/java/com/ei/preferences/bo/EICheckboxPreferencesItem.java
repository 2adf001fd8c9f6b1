/*
 * Checkbox preference item whose checked state is read from the current activity's preferences
 * under the preference name; the enable flag is separate, defaults to true and is not stored
 * there.
 */
package com.ei.preferences.bo;

import com.ei.EIApplication;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;
import com.google.gson.reflect.TypeToken;

public class EICheckboxPreferencesItem extends EIPreferencesItem {

	private boolean enable = true;

	public EICheckboxPreferencesItem(String title, String hint, String preferenceName) {
		super(title, hint, preferenceName);
	}

	public boolean isPreferencesChecked() {
		try {
			// The default comes from a boolean resource looked up by the same preference key.
			boolean defValue = ResourcesUtils.getBoolean(EIApplication.getResourcesContext(), getPreferenceName());

			return EIApplication.getApplication().getCurrentActivity().getPreferences()
					.retrieveObject(getPreferenceName(), TypeToken.get(Boolean.class), Boolean.valueOf(defValue));
		} catch (NullPreferencesException e) {
			Log.d("Preferences object has been cleand");
			// A cleared preferences store reads as unchecked, whatever the resource default says.
			return false;
		}
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
