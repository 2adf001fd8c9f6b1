/*
 * Supplies shared requirement instances, each created lazily: a date not before today, a date
 * before today, and a length check needing at least one character. Each getter builds its instance
 * on first use and returns that same object afterwards, so all callers share it.
 */
package com.ei.form.requirements;

public class EIStandardRequirements {


    private static EIDateChooserRequirement notBeforeTodayRequirement = null;

    public static EIDateChooserRequirement getNotBeforeTodayRequirement() {

        if (notBeforeTodayRequirement == null) {
            notBeforeTodayRequirement = new EIDateChooserRequirement(
                    EIDateChooserRequirement.NOT_BEFORE_TODAY);
        }

        return notBeforeTodayRequirement;

    }
    
    private static EIDateChooserRequirement beforeTodayRequirement = null;

    public static EIDateChooserRequirement getBeforeTodayRequirement() {

        if (beforeTodayRequirement == null) {
            beforeTodayRequirement = new EIDateChooserRequirement(
                    EIDateChooserRequirement.BEFORE_TODAY);
        }

        return beforeTodayRequirement;

    }


    private static EILengthRequirement notNullLengthRequirement = null;

    public static EILengthRequirement getNotNullEILengthRequirement() {

        if (notNullLengthRequirement == null) {
            // NOT_NULL (1) is passed as the minimum and -1 leaves the maximum unset, so null fails
            // with ERROR_NULL and "" fails as too short.
            notNullLengthRequirement = new EILengthRequirement(EILengthRequirement.NOT_NULL, -1);
        }

        return notNullLengthRequirement;

    }

}
