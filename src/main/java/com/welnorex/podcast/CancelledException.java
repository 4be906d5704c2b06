package com.welnorex.podcast;

/**
 * Subclass of ServiceException with no message, so ServiceException handlers also catch it.
 */
@SuppressWarnings("serial")
public final class CancelledException
  extends ServiceException
{
}
