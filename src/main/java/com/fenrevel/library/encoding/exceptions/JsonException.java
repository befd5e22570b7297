package com.fenrevel.library.encoding.exceptions;

/**
 * Unchecked wrapper for JSON parse and write failures.
 */
public class JsonException extends RuntimeException {

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonException(Throwable cause) {
        super(cause);
    }
}
