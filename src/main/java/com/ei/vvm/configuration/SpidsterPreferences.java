/*
 * Project preferences backed by the private shared-preferences file SPIDSTER and held as a
 * process-wide singleton. createInstance must run before getInstance, which throws
 * NullPreferencesException until then; createInstance also sets the inherited static
 * sharedPreferences field. The user identification data is kept only in memory on this instance
 * and is never written to the file.
 */
package com.ei.vvm.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.vvm.bo.CIdentificationData;

public class SpidsterPreferences extends EIPreferences {

    public static final String PREF_FILE_NAME = "SPIDSTER";
    private static final int SESSION_LENGTH = 600000;
    private static SpidsterPreferences spidsterPreferences = null;
    private CIdentificationData userData = null;

    protected SpidsterPreferences(SharedPreferences sharedP) {
        super(sharedP);
    }

    @Override
    public String getProjectKey() {
        return "PROJECT_KEY_PLACEHOLDER";
    }

    @Override
    public int getSessionLength() {
        return SESSION_LENGTH;
    }

    /**
     * Only the first call's Context is used; later calls return the existing instance unchanged.
     */
    public static SpidsterPreferences createInstance(Context ctxt) {
        if (spidsterPreferences == null)
        {
            sharedPreferences = ctxt.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            spidsterPreferences = new SpidsterPreferences(sharedPreferences);
        }
        return spidsterPreferences;
    }

    public static SpidsterPreferences getInstance () throws NullPreferencesException
    {
        if(spidsterPreferences == null) {
            throw new NullPreferencesException();
        }
        return spidsterPreferences;
    }

    public void setUserData (CIdentificationData data){
        this.userData = data;
    }

    public CIdentificationData getUserData (){
        return this.userData;
    }
}
