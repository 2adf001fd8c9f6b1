package com.ei.vvm.bo;

import java.io.Serializable;

/**
 * The identified user, as the identification web service answers it and SpidsterPreferences keeps it.
 */
public class CIdentificationData implements Serializable {

    /**
     * Filled only by deserialization, since there is no setter.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }
}
