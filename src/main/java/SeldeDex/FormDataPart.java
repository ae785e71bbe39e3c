/*
 * Builds a form-data MIME part whose content comes from a local file, a caller's stream or a byte
 * array. Every constructor funnels into the four-argument one. Byte content is wrapped in a
 * ByteArrayInputStream that the part owns and closes when new bytes replace it.
 */
package SeldeDex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

public class FormDataPart extends MimePart {
  private ByteArrayInputStream bytesStream = null;
  private String name = "";
  
  /**
   * name and path must not be null, since their lengths are read; empty means not set. Non-empty
   * data takes priority over stream, and the disposition ends as form-data.
   */
  public FormDataPart(String name, String path, InputStream stream, byte[] data) {
    
    if (path.length() > 0) {
      setFilePath(path);
    }
    if (name.length() > 0) {
      setPartName(name);
    }
    
    if (data != null && data.length > 0) {
      setBytes(data);
    }
    else if (stream != null) {
      setStream(stream);
    }
    
    setContentDisposition("form-data");
  }
  
  public FormDataPart() {
    this("", "", null, null);
  }
  
  public FormDataPart(String name, String path) {
    this(name, path, null, null);
  }
  
  public FormDataPart(String name, InputStream stream) {
    this(name, "", stream, null);
  }
  
  public FormDataPart(String name, byte[] data) {
    this(name, "", null, data);
  }
  
  public String getContentText() {
    return getText();
  }
  
  /**
   * Returns null while the content is a byte array held by this part; otherwise returns the
   * inherited input stream.
   */
  public InputStream getStream() {
    if (bytesStream != null) {
      return null;
    }
    return getInputStream();
  }
  
  public void setFilePath(String path) {
    setLocalFile(path);
    setFileName(new File(path).getName());
    setContentDisposition("form-data");
  }
  
  public void setStream(InputStream stream) {
    setContentStream(stream);
  }
  
  public void setBytes(byte[] data) {
    int length = data != null ? data.length : 0;
    
    setBytesRange(data, 0, length);
  }
  
  public void setBytesRange(byte[] data, int startIndex, int count) {
    // A byte stream set earlier is closed and detached first. With null data or a count of zero or
    // less, nothing replaces it.
    releaseStream();
    if ((data != null) && (count > 0))
    {
      bytesStream = new ByteArrayInputStream(data, startIndex, count);
      setContentStream(bytesStream);
    }
  }
  
  private void releaseStream() {
    if (bytesStream != null) {
      try
      {
        bytesStream.close();
      }
      catch (Exception localException) {}
      setContentStream(null);
      bytesStream = null;
    }
  }
  
  public String getName2() {
    return name;
  }
  
  public void setName(String value) {
    if (value == null)
    {
      name = "";
      return;
    }
    name = value;
  }

  @Override
  protected String getDefaultValue() {
    return "";
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
