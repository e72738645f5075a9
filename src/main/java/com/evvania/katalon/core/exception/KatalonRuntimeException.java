/*
 * Unchecked wrapper that carries another throwable as its cause.
 */
package com.evvania.katalon.core.exception;

public class KatalonRuntimeException extends RuntimeException {

    public KatalonRuntimeException(Throwable cause) {
        super(cause);
    }
}
