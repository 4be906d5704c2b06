/*
 * Service failure that carries a message and can be caught as ServiceException.
 */
package com.welnorex.podcast;

@SuppressWarnings("serial")
public final class FetchException extends ServiceException
{
  public FetchException(final String message)
  {
    super(message);
  }
}
