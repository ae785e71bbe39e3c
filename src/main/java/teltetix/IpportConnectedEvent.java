package teltetix;

/** The connection is up. */
public class IpportConnectedEvent
{
  public String description;

  public IpportConnectedEvent(String description) { this.description = description; }
}
