package teltetix;

/** Bytes from the peer: one line without the EOL when an EOL is set, else a chunk as it arrived. */
public class IpportDataInEvent
{
  public byte[] text;

  public IpportDataInEvent(byte[] text) { this.text = text; }
}
