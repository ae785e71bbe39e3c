/*
 * Declares callbacks for a received header field, with its code and value, and for percent-done
 * progress.
 */
package SeldeDex;

public abstract interface TransferProgressListener
{
  public abstract void fireHeader(int code, String field, byte[] value);
  
  public abstract void fireProgress(int percentDone);
}
