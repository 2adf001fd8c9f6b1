package com.ei.preferences;

/**
 * Thrown when the preferences are asked for before they are created.
 */
public class NullPreferencesException extends Exception
{
	public NullPreferencesException()
	{
		super("Preferences have not been created");
	}
}
