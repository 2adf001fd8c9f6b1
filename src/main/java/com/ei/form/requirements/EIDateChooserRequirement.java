/*
 * Checks a date value against today in one of three modes. NOT_EMPTY only rejects null.
 * NOT_BEFORE_TODAY rejects days earlier than today, and BEFORE_TODAY rejects today and later days.
 * Each failure marks the error with this requirement and adds the matching code.
 */
package com.ei.form.requirements;

import com.ei.containers.Date;
import com.ei.form.error.EIFormError;

import java.util.Calendar;

public class EIDateChooserRequirement extends EIRequirement {


    public static final int NOT_BEFORE_TODAY = 1;

    public static final int BEFORE_TODAY = 2;

    public static final int NOT_EMPTY = 3;


    public static final int ERROR_BEFORE_TODAY = 1;

    public static final int ERROR_AFTER_TODAY = 2;

    public static final int ERROR_EMPTY = 3;

    /**
     * Any value other than the three mode constants still rejects null but otherwise accepts every
     * date.
     */
    public int requirement = -1;

    public EIDateChooserRequirement(int requirement) {
        this.requirement = requirement;
    }

    public boolean isObjectValid(final Object object, EIFormError error) {


        boolean result = true;


        if (object == null) {

            result = false;

            error.setRequirementNotMet(this);
            error.getErrorCodes().add(ERROR_EMPTY);
        } else if (requirement != NOT_EMPTY) {

            // The cast is unchecked, so a value that is not a Date throws ClassCastException here.
            Date eiDate = (Date) object;
            Calendar today = Calendar.getInstance();

            Calendar date = Calendar.getInstance();
            date.setTime(eiDate.getDate());


            // This calendar takes the chosen year, month and day but keeps today's exact time of
            // day, so only the calendar day decides. A date equal to today compares equal rather
            // than before, so it passes NOT_BEFORE_TODAY and fails BEFORE_TODAY.
            Calendar dateToCompare = Calendar.getInstance();

            dateToCompare.setTime(today.getTime());
            dateToCompare.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                    date.get(Calendar.DATE));

            if (requirement == NOT_BEFORE_TODAY) {

                if (dateToCompare.before(today)) {
                    result = false;
                } else {
                    result = true;
                }

                if (!result) {

                    error.setRequirementNotMet(this);
                    error.getErrorCodes().add(ERROR_BEFORE_TODAY);
                }

            } else if (requirement == BEFORE_TODAY) {

                result = dateToCompare.before(today);

                if (!result) {

                    error.setRequirementNotMet(this);
                    error.getErrorCodes().add(ERROR_AFTER_TODAY);
                }
            }
        }

        return result;

    }

}
