package com.welnorex.podcast;

/**
 * Thrown by HttpUtils.checkStatusCode for status 401 or 407; a ServiceException with no message,
 * so ServiceException handlers also catch it.
 */
@SuppressWarnings("serial")
public final class UnauthorizedException
  extends ServiceException
{
}
