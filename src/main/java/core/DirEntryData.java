package core;

/**
 * One directory listing entry (the raw line and its parsed name, size, time and directory flag),
 * as wrapped by teltetix.DirEntry.
 */
public class DirEntryData implements Cloneable
{
  private String entry = "";
  private String fileName = "";
  private long fileSize = 0;
  private String fileTime = "";
  private boolean isDir = false;

  public DirEntryData() { }

  public String getEntry() { return entry; }

  public String getFileName() { return fileName; }

  public long getFileSize() { return fileSize; }

  public String getFileTime() { return fileTime; }

  public boolean getIsDir() { return isDir; }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
