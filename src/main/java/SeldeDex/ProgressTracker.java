/*
 * Turns bytes processed into a whole percentage of totalBytes; for example, 50 of 200 gives 25.
 */
package SeldeDex;

class ProgressTracker {
  long totalBytes = 0L;
  private int percent = -1;
  
  public void setTotalBytes(long totalBytes) {
    this.totalBytes = totalBytes;
  }
  
  int computePercent(long bytesProcessed) {
    // When either count is not positive, the previous result is returned, starting at -1; a count
    // above the total gives more than 100.
    if ((totalBytes > 0L) && (bytesProcessed > 0L))
      percent = ((int)(bytesProcessed * 100L / totalBytes));
    return percent;
  }
}
