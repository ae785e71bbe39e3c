/*
 * Wraps a core.DirEntryData and exposes its values through read-only getters that delegate to it.
 */
package teltetix;

import core.DirEntryData;

public class DirEntry implements Cloneable
{
  private DirEntryData entryData = null;
  public DirEntry()
  {
    entryData = new DirEntryData();
  }

  /**
   * Keeps the given object itself, so caller and wrapper share it; null makes each public getter
   * throw NullPointerException.
   */
  DirEntry(DirEntryData eData)
  {
    entryData = eData;
  }

  DirEntryData getEntryData() { return entryData; }

  public String getEntry() { return entryData.getEntry(); }

  public String getFileName() { return entryData.getFileName(); }

  public long getFileSize() { return entryData.getFileSize(); }

  public String getFileTime() { return entryData.getFileTime(); }

  public boolean getIsDir() { return entryData.getIsDir(); }
  @Override
  public Object clone() throws CloneNotSupportedException {
      // Wraps the result of entryData.clone() in a new DirEntry rather than calling super.clone().
      return new DirEntry((DirEntryData) entryData.clone());
  }
}
