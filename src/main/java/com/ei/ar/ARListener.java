package com.ei.ar;

import com.ei.location.bo.POI;

/**
 * Receives the user actions and the localisation events of the AR view.
 */
public interface ARListener {

	/** The buttons drawn on the AR view; NONE when no button has the focus. */
	enum ARButtonType {
		NONE, BACK, UNLOCK, LOCK, SETTINGS
	}

	void arButtonClicked(ARButtonType type);

	/** Called once the location becomes accurate enough after it was not. */
	void onARLocalised();

	void poiWasClicked(POI poi);
}
