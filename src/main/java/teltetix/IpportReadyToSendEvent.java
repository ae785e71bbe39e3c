package teltetix;

/** The connection can take data. */
public class IpportReadyToSendEvent
{
}
