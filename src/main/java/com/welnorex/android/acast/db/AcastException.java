package com.welnorex.android.acast.db;

/** Acast specific exception. */
public final class AcastException extends Exception
{
	/**
	 * @param msg message
	 */
	public AcastException(String msg)
	{
		// Carries only a message; no cause is attached.
		super(msg);
	}
}
