package com.welnorex.podcast;

/**
 * Interface called during an operation to report progress.
 */
public interface ProgressListener
{
  /**
   * Returns true while the operation may go on; false asks it to stop.
   */
  boolean shouldContinue();

  /**
   * Reports the content length the server gives for the download.
   * 
   * @param contentLength
   *          Length of the content in bytes
   */
  void onContentLength(long contentLength);

  /**
   * Reports the bytes of the file downloaded so far, with the id of the
   * item being downloaded.
   */
  void onItemProgress(
    long itemId,
    long bytesRead);
}
