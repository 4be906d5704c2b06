package com.welnorex.podcast;

/**
 * Base of FetchException and CancelledException, so catching it covers both.
 */
@SuppressWarnings("serial")
public class ServiceException extends Exception
{
  public ServiceException()
  {
    super();
  }

  public ServiceException(final String message)
  {
    super(message);
  }
}
