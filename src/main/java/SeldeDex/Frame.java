/*
 * Holds one binary frame and converts it to and from bytes: a 3-byte payload length, 1-byte type,
 * 1-byte flags, 4-byte stream id, then the payload.
 */
package SeldeDex;

class Frame {

private int length = 0;
private int type = 0;
private int flags = 0;
private int streamId = 0;
private byte[] payload = null;

public Frame() {
}

public int getLength() { return length; }
public int getFlags() { return flags; }
public int getStreamId() { return streamId; }
public byte[] getPayload() { return payload; }

public void setType(int value) { type = value; }
public void setFlags(int value) { flags = value; }
public void setStreamId(int value) { streamId = value; }
public void setPayload(byte[] value) { payload = value; }

public byte[] encode() {
	OutputBuffer writer = new OutputBuffer();

	// The length is written as a placeholder and patched at offset 0 once the payload is known; a
	// null payload gives length 0.
	writer.writeUInt24(0);
	writer.writeByte((byte) type);
	writer.writeByte((byte) flags);
	writer.writeInt32(streamId);

	if (payload != null)
		writer.writeBytes(payload);

	writer.patchUInt24(0, payload == null ? 0 : payload.length);

	return writer.toBytes();
}

public void decode(byte[] array) {
	OutputBuffer writer = new OutputBuffer(array);

	// Reads exactly the number of payload bytes the length field gives after the 9-byte header.
	length = writer.readUInt24();
	type = writer.readUInt8();
	flags = writer.readUInt8();
	streamId = writer.readInt32();
	payload = writer.readBytes(length);
}
}
