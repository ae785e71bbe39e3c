/*
 * Encodes and decodes a SEQUENCE element of two DerField parts, header then body. encode writes
 * both into a temporary writer and wraps them with the constructed SEQUENCE tag 0x30. decode
 * parses them in order, returning early when either part is incomplete.
 */
package SeldeDex;

class DerSequenceCodec extends AsnElement {

  DerField header;
  DerField body;

  public DerSequenceCodec() {
    super();
    header = new DerField();
    body = new DerField();
    // constructed SEQUENCE tag
    tag = 0x10 | 0x20;
  }

  @Override
  public void encode(AsnWriter aw) throws CertificateException {

    AsnWriter temp = new AsnWriter();
    header.encode(temp);
    body.encode(temp);

    temp.wrapWithTag(tag);

    aw.write(temp.toByteArray());
  }

  @Override
  protected int decode(byte[] input, int offset) {

    int pos = offset;

    pos = header.parse(input, pos);
    if (!header.complete) {
      return pos;
    }

    pos = body.parse(input, pos);
    if (!body.complete) {
      return pos;
    }

    return finishDecode(input, pos);
  }

}
