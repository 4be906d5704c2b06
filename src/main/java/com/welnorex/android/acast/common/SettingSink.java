/*
 * Callback that receives one setting as a plain string key and value.
 */
package com.welnorex.android.acast.common;

public interface SettingSink
{

    void putSetting(String key, String value);
}
