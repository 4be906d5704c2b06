/*
 * Declares a single callback that receives one message string.
 */
package com.welnorex.android.acast.common;

public interface MessageCallback {

    void onMessage(String message);
    
}
