/*
 * Turns a VVM=STATE[;date] message into an EISouscriptionState and, for PRESENT, an optional start
 * date. The String constructor keeps the raw text and calls parse, which never throws, so callers
 * read the outcome from the state and from hasSoucriptionDate. rawData is transient and is null
 * after deserialization.
 */
package com.ei.vvm.client;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EIVvmSmsSouscription implements Serializable {
    public static final String MESSAGE_HEADER = "VVM=";

    private EISouscriptionState eiSouscriptionState;
    private Date souscriptiondate;
    private transient String rawData;

    public EIVvmSmsSouscription() {
        eiSouscriptionState = EISouscriptionState.UNINITALIZED;
        rawData = "UNINITALIZED";
    }

    /**
     * Starting at UNINITALIZED means a rejected header or content, or null input, leaves that
     * state.
     */
    public EIVvmSmsSouscription(String SmsSouscription) {
        eiSouscriptionState = EISouscriptionState.UNINITALIZED;
        rawData = SmsSouscription;
        parse(SmsSouscription);
    }

    /**
     * Sets the state directly; rawData and the date stay null.
     */
    public EIVvmSmsSouscription(EISouscriptionState eiSouscriptionState) {
        this.eiSouscriptionState = eiSouscriptionState;
    }

    /**
     * Parse the 'SmsSouscription' parameter and deduct the eiSouscriptionState associated to it.
     * SmsSouscription MUST be formatted as follows:
     * VVM=OK
     * VVM=PRESENT[;Date de debut]
     * VVM=DENIED
     * VVM=ERROR
     * VVM=UNKNOWN
     *
     * @param smsSouscription the String representing the PDV's state
     */
    public void parse(String smsSouscription) {
        // The catch below swallows everything, including substring and null-input failures, and
        // leaves fields as already set.
        try {
            if (!smsSouscription.startsWith(MESSAGE_HEADER)) {
                throw new ParseException("Header incompatible", 0);
            }

            // A bare VVM= splits into one element because trailing empty strings are dropped, and
            // a second '=' gives three elements; both are rejected.
            String[] splitSms = smsSouscription.split("=");
            if (splitSms.length != 2) {
                throw new ParseException("Contenu incompatible", 0);
            }

            String systemMsg = splitSms[1];
            // Prefix matching tolerates trailing text, so OK;x yields OK. Only PRESENT touches the
            // date; other states keep any earlier one.
            if (systemMsg.startsWith("OK")) {
                this.eiSouscriptionState = EISouscriptionState.OK;
            } else if (systemMsg.startsWith("PRESENT")) {
                this.eiSouscriptionState = EISouscriptionState.PRESENT;

                // Parse the Souscription Date written as YYYY-MM-DD HH:mm:ss or YYYY-MM-DDTHH:mm:ss...
                // Only the substring from index 0 to the format length is considered
                if (systemMsg.contains(";")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateStr = systemMsg.substring(systemMsg.indexOf(';') + 1);
                    // The pattern is 19 characters, so the 19 characters after ';' are kept and a
                    // T separator becomes a space. A shorter tail throws outside the inner try,
                    // leaving PRESENT and the date unchanged.
                    dateStr = dateStr.substring(0, sdf.toPattern().length()).replace('T', ' ');

                    // An unparseable date is ignored, so the state stays PRESENT.
                    try {
                        this.souscriptiondate = sdf.parse(dateStr);
                    }catch (Exception e) { }
                } else {
                    this.souscriptiondate = null;
                }
            } else if (systemMsg.startsWith("DENIED")) {
                this.eiSouscriptionState = EISouscriptionState.DENIED;
            } else if (systemMsg.startsWith("ERROR")) {
                this.eiSouscriptionState = EISouscriptionState.ERROR;
            } else if (systemMsg.startsWith("UNKNOWN")) {
                this.eiSouscriptionState = EISouscriptionState.UNKNOWN;
            } else {
                this.eiSouscriptionState = EISouscriptionState.UNINITALIZED;
                throw new ParseException("Contenu incompatible", 0);
            }
        } catch (Exception e) {
        }
    }

    public EISouscriptionState getEiSouscriptionState() {
        return eiSouscriptionState;
    }

    public boolean hasSoucriptionDate() {
        return this.souscriptiondate != null;
    }

    public Date getSouscriptiondate() {
        return souscriptiondate;
    }

    public void setSouscriptiondate(Date souscriptiondate) {
        this.souscriptiondate = souscriptiondate;
    }

    public void setEiSouscriptionState(EISouscriptionState eiSouscriptionState) {
        this.eiSouscriptionState = eiSouscriptionState;
    }

    public String getRawData() {
        return rawData;
    }
}
