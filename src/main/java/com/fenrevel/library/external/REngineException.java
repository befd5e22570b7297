/*
 * Checked error for REngine calls, with or without a message.
 */
package com.fenrevel.library.external;

public class REngineException extends Exception{

    public REngineException(String message) {
        super(message);
    }

    public REngineException() {
    }
}
