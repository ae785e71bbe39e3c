/*
 * Contract for one option check: check returns true when input passes, false otherwise, and may
 * throw WSException.
 */
package com.mellevan.withsea.validation.optionvalidator;

import com.mellevan.withsea.exception.WSException;

public interface WSOptionValidator {
    boolean check() throws WSException;
}
