/*
 * Unchecked error for failed Python runs, built from a message or a wrapped cause.
 */
package com.fenrevel.library.external;

public class PythonEngineException extends RuntimeException{

    public PythonEngineException(String message) {
        super(message);
    }

    public PythonEngineException(Throwable cause) {
        super(cause);
    }
}
