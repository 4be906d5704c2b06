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
   * Report progress as a number of units.
   * 
   * @param currentUnits
   *          Number of units completed
   */
  void onProgress(long currentUnits);

  /**
   * Reports units completed together with the expected units of the
   * operation.
   */
  void onRangeProgress(
    long currentUnits,
    long expectedUnits);
}
