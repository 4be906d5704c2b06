/*
 * A ServiceException subclass that only passes its message to the superclass constructor.
 */
package com.welnorex.podcast;

/**
 * Thrown by a download when the device reports "No space left on device".
 */
public final class NoSpaceLeftException extends ServiceException {
    public NoSpaceLeftException(String message) {
        super(message);
    }
}
