package teltetix;

/** The connection is closed; statusCode 0 for a normal close. */
public class IpportDisconnectedEvent
{
  public int statusCode;
  public String description;

  public IpportDisconnectedEvent(int statusCode, String description)
  {
    this.statusCode = statusCode;
    this.description = description;
  }
}
