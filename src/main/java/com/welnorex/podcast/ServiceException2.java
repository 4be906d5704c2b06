package com.welnorex.podcast;

/**
 * Adds nothing to ServiceException except a distinct type.
 */
public final class ServiceException2 extends ServiceException {
    public ServiceException2(String message) {
        super(message);
    }
}
