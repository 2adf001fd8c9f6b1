/*
 * Checked exception that carries only a message string, with no cause or extra fields.
 */
package com.ei.roottools.exceptions;

public class RootDeniedException extends Exception {

    private static final long serialVersionUID = -8713947214162841310L;

    public RootDeniedException(String error){
        super(error);
    }
}
