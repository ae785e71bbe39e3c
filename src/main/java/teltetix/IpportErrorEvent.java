package teltetix;

/** A failure, e.g. the connection could not be made. */
public class IpportErrorEvent
{
  public int errorCode;
  public String description;

  public IpportErrorEvent(int errorCode, String description)
  {
    this.errorCode = errorCode;
    this.description = description;
  }
}
