/*
 * Checked exception that carries only a message, for rejected input.
 */
package com.fenrevel.library.datavec.exceptions;

public class InvalidInputException extends Exception {

    public InvalidInputException(String message) {
        super(message);
    }
}
