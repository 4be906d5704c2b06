package com.welnorex.podcast;

/**
 * Base of FetchException, UnauthorizedException and NoSpaceLeftException, so catching it covers all three.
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
