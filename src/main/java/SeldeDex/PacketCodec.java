/*
 * An ASN.1 element with tag 48, a constructed SEQUENCE, whose content is a header followed by a
 * payload, each handled by its own codec. Decoding stops and returns the current offset as soon as
 * either part fails.
 */
package SeldeDex;

class PacketCodec extends Asn1Element {
  HeaderCodec headerCodec = new HeaderCodec();
  PayloadCodec payloadCodec = new PayloadCodec();
  
  public PacketCodec() {
    tag = 48;
  }
  
  @Override
  public void encodePacket(Asn1Buffer output) throws CertificateException {
    Asn1Buffer outputStream = new Asn1Buffer();
    headerCodec.encodePacket(outputStream);
    payloadCodec.encodePacket(outputStream);
    // Both parts are written into a temporary buffer first so the tag can wrap their combined
    // length.
    outputStream.wrapWithTag(tag);
    output.append(outputStream.toByteArray());
  }
  
  @Override
  protected int decodePacket(byte[] encoded, int offset) {
    int end = headerCodec.decode(encoded, offset);
    if (!headerCodec.decoded)
      return end;
    end = payloadCodec.decode(encoded, end);
    if (!payloadCodec.decoded) {
      return end;
    }
    
    return finishDecode(encoded, end);
  }
}
