/*
 * A Frame that carries a second payload. encode wraps payload2 with OutputBuffer, sets type 6 and
 * stores the result as the frame payload before the base encoding, and decode reads payload2 back
 * out of the decoded payload. Bit 0 of the flags is read by hasFlag and set by setFlag.
 */
package SeldeDex;

class ExtendedBlock extends Frame {
  private byte[] payload2 = null;

  public void setPayload2(byte[] value) {
    payload2 = value;
  }

  public byte[] getPayload2() {
    return payload2;
  }

  public boolean hasFlag() {
    return ((getFlags() & 0x1) == 1);
  }

  public void setFlag() {
    setFlags(getFlags() | 0x1);
  }

  @Override
  public byte[] encode() {
    OutputBuffer outputStream = new OutputBuffer();
    outputStream.writeBytes(payload2);
    // Each call overwrites the frame's type and payload before delegating.
    setType(6);
    setPayload(outputStream.toByteArray());
    return super.encode();
  }

  @Override
  public void decode(byte[] encoded) {
    super.decode(encoded);

    payload2 = new OutputBuffer(getPayload()).readBytes();
  }

}
