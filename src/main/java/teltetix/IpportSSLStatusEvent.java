package teltetix;

/** TLS status; never fired, connections are plain. */
public class IpportSSLStatusEvent
{
  public String message;
}
