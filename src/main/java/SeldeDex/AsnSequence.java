/*
 * Encodes and decodes a two-part ASN.1 SEQUENCE (tag 0x30) whose content is an AsnSequenceItem
 * followed by an AsnRecord, in that order.
 */
package SeldeDex;

class AsnSequence extends AsnElement
{
  AsnSequenceItem headElement = new AsnSequenceItem();
  AsnRecord tailElement = new AsnRecord();

  public AsnSequence()
  {
    this.tag = 0X30;
  }

  @Override
  public void encode( AsnWriter writer ) throws CertificateException
  {
    // Both parts go into a separate writer first so that wrap can prefix the tag and the length of
    // the full content.
    AsnWriter contentWriter = new AsnWriter();

    headElement.encode( contentWriter );
    tailElement.encode( contentWriter );

    contentWriter.wrap( tag );
    writer.write( contentWriter.toByteArray() );
  }

  @Override
  protected int decodeFrom( byte[] content, int offset )
  {
    // Decoding stops at the first part that fails, returning its offset, and finishDecode runs
    // only after both parts decode.
    offset = headElement.decode( content, offset );
    if ( !headElement.decoded )
      return offset;

    offset = tailElement.decode( content, offset );
    if ( !tailElement.decoded )
      return offset;

    offset = finishDecode( content, offset );

    return offset;
  }
}
