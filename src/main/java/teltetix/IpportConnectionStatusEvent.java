package teltetix;

/** A step of the connection. */
public class IpportConnectionStatusEvent
{
  public String description;

  public IpportConnectionStatusEvent(String description) { this.description = description; }
}
