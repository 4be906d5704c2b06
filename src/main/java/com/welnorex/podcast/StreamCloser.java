package com.welnorex.podcast;

import java.io.InputStream;

/**
 * Closes the stream on its own thread; any Throwable from close is logged as a warning and not
 * propagated.
 */
final class StreamCloser
  extends Thread
{
  private InputStream stream;

  StreamCloser(final InputStream inputStream)
  {
    stream = inputStream;
  }

  @Override
  public final void run()
  {
    try {
      stream.close();
    }
    catch (final Throwable ex) {
      Logger.warn(HttpUtils.TAG,
        "input close exception",
        ex);
    }
  }
}
