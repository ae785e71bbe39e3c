/*
 * Builds and parses the payload of an HTTP/2-style HEADERS frame (type 1) and the HPACK header
 * block inside it. encode writes an optional pad length, optional priority fields, the header
 * block that encodeHeaders builds from the shared Connection.headers list, and zero padding, then
 * hands the payload to Frame.encode. decode reverses these steps and passes the unpadded block to
 * decodeHeaders. Both directions use the static Connection.headerTable, and decoding adds entries
 * to it, so that table is shared by all instances.
 */
package SeldeDex;

class HeadersFrame extends Frame
{
	/**
	 * Connection-specific header names; isHopByHopHeader matches against them ignoring case.
	 */
	private static final String[] HOP_BY_HOP_HEADERS = {
		"connection",
		"keep-alive",
		"proxy-connection",
		"te",
		"transfer-encoding",
		"upgrade"
	};

  /**
   * Not a flag bit: encode passes it to encodeHeaders, where true selects Huffman-coded names and
   * values and false selects raw bytes; isEndStream reads the frame flags instead.
   */
  private boolean endStream = true;
  /**
   * Number of zero bytes appended after the header block; a value above zero makes encode set flag
   * 0x8 and write this count as the first payload byte.
   */
  private int padLength = 0;
  /**
   * Written and read only when flag 0x20 is set, as a 4-byte dependency followed by a 1-byte
   * weight.
   */
  private int weight = 0;
  private int streamDependency = 0;

  /**
   * Replaced as a whole by decode with the list of Header objects decoded from the received block.
   */
  private java.util.Vector headers = new java.util.Vector();

	public void setEndStream(boolean value)
	{
		this.endStream = value;
	}

  public java.util.Vector getHeaders()
	{
    return headers;
  }

  /**
   * Flag bits used here: 0x1 end of stream, 0x4 end of headers, 0x8 padded, 0x20 priority; each
   * test masks a single bit of the frame flags.
   */
  public boolean isEndStream()
	{
    return (getFlags() & 1) == 1;
  }

  public boolean isEndHeaders()
	{
    return (getFlags() & 4) == 4;
  }

  public boolean isPriority()
	{
    return (getFlags() & 0x20) == 0x20;
  }

  /**
   * Sets the bit on top of the existing flags; nothing here clears a bit once it is set.
   */
  public void markEndStream()
	{
    setFlags(getFlags() | 1);
  }

  public void markEndHeaders()
	{
    setFlags(getFlags() | 4);
  }

	public static boolean isHopByHopHeader(String name)
	{
		for (int i = 0; i < HOP_BY_HOP_HEADERS.length; i++)
		{
			// name must not be null, since equalsIgnoreCase is called on it.
			if (name.equalsIgnoreCase(HOP_BY_HOP_HEADERS[i]))
			{
				return true;
			}
		}

		return false;
	}

  @Override
  public byte[] encode()
	{
    PacketBuffer out = new PacketBuffer();

    // Flag 0x8 is set here during encoding, so a caller does not need to set it before calling
    // encode.
    if (padLength > 0)
		{
      out.writeInt8(padLength);
      setFlags(getFlags() | 8);
    }

    // Priority fields are emitted only if the caller has already set flag 0x20.
    if (isPriority())
		{
      out.writeInt32(streamDependency);
      out.writeInt8(weight);
    }

    out.writeBytes(encodeHeaders(this.endStream));

    // Worked example: padLength 3 gives a payload of one pad-length byte, the header block, then
    // three zero bytes.
    if (padLength > 0)
		{
      out.writeBytes(new byte[padLength]);
    }

    // Type and payload must be set before super.encode, which serializes them into the frame.
    setType(1);
    setPayload(out.toByteArray());

    return super.encode();
  }

  @Override
  public void decode(byte[] buffer)
	{
    super.decode(buffer);
    PacketBuffer in = new PacketBuffer(getPayload());

    // Pad length is read as an unsigned byte, so it ranges from 0 to 255, and it is checked
    // against the frame length before any header bytes are read.
    if((getFlags() & 8) == 8)
		{
      padLength = in.readByte() & 0xFF;

      if (padLength >= getLength())
			{
        throw new CertificateException(
					1,
					"PROTOCOL_ERROR: Received HeadersFrame has padLength greater than dataLength");
      }
    }

    if(isPriority())
		{
      streamDependency = in.readInt32();
      weight = in.readByte();
    }

    // The remainder still holds the padding, which is trimmed by passing length minus padLength as
    // the end; 20 remaining bytes with padLength 3 decode bytes 0 to 16.
    byte[] headerBlock = in.readRemaining();

    if (padLength > headerBlock.length)
		{
      throw new CertificateException(
				1,
				"PROTOCOL_ERROR: Received HeadersFrame has padLength greater than header block length");
    }

    headers = decodeHeaders(headerBlock, 0, headerBlock.length - padLength);
  }

  // HPACK integer representation with a prefix of the given number of bits
  public static byte[] encodeInteger(int value, int prefix)
	{
    ByteArrayBuilder out = new ByteArrayBuilder();

    // A prefix of n bits holds values up to 2^n - 2 directly; from 2^n - 1 upward, the prefix is
    // filled and the excess follows as 7-bit groups, least significant first, with 0x80 on every
    // byte but the last. Example: 1337 with prefix 5 gives limit 31, then 1306 splits into 0x9A
    // (26 plus the continuation bit) and 0x0A, so the bytes are 1F 9A 0A. The top bits of the
    // first byte stay zero for the caller to OR in.
    int limit = (1 << prefix) - 1;
    if (value < limit)
		{
      out.append( (byte)(value & 0xFF));
    }
		else
		{
      out.append( (byte) (limit & 0xFF));
      value -= limit;

      while (value >= 128)
			{
        out.append( (byte)((value % 128 + 128) & 0xFF));
        value /= 128;
      }

      out.append( (byte)(value & 0xFF));
    }

    return out.toByteArray();
  }

  public static int decodeInteger(PacketBuffer in, int prefix)
	{
    // Masks off the representation bits above the prefix, then, if the prefix is full, adds the
    // low 7 bits of each following byte shifted by 0, 7, 14 and so on, until a byte lacks 0x80.
    // Decoding 1F 9A 0A with prefix 5 gives 31, then 31+26=57, then 57+(10<<7)=1337.
    int limit = (1 << prefix) - 1;
    int value = (in.readByte() & 0xFF & limit);

    if (value < limit)
		{
      return value;
    }

    int multiplier = 0;
    int partialRead;

    do
		{
      // Shifts beyond 28 bits and sums above Integer.MAX_VALUE are rejected, so a long run of
      // continuation bytes cannot overflow the int.
      if (multiplier > 28)
			{
        throw new CertificateException(1, "COMPRESSION_ERROR: HPACK integer exceeds maximum size");
      }

      partialRead = in.readByte() & 0xFF;
      long next = (long) value + ((long) (partialRead & 127) << multiplier);

      if (next > Integer.MAX_VALUE)
			{
        throw new CertificateException(1, "COMPRESSION_ERROR: HPACK integer exceeds maximum size");
      }

      value = (int) next;
      multiplier += 7;
    } while((partialRead & 128) == 128);

    return value;
  }

  public static byte[] encodeHeaders(boolean endOfStream)
	{
    PacketBuffer out = new PacketBuffer();

    // Reads the shared Connection.headers list, not this frame's headers field; names are
    // lower-cased before lookup, so the name part of a table match ignores case.
    for (int i = 0; i < Connection.headers.size(); i++)
		{
      String n = ( (Header) Connection.headers.get(i)).getName().toLowerCase();
      String v = ( (Header) Connection.headers.get(i)).getValue();
			int p = Connection.headerTable.indexOf(new Header(n, v));

      // Full name-and-value match: one indexed field, 0x80 plus the index in a 7-bit prefix.
      if (p != -1)
			{
        byte[] rawIndex = encodeInteger(p, 7);
        rawIndex[0] = (byte)(rawIndex[0] | 0x80);
        out.writeBytes(rawIndex);
      }
			else
			{
        p = Connection.headerTable.indexOfName(n);

        // Name-only match: a literal with incremental indexing, 0x40 plus the name index in a
        // 6-bit prefix, followed by the value string.
        if (p != -1)
				{
          byte[] rawIndex = encodeInteger(p, 6);
          rawIndex[0] = (byte)(rawIndex[0] | 0x40);
          out.writeBytes(rawIndex);
        }
				else
				{
          // No match: 0x40 with index zero signals that the name follows as a literal string.
          out.writeByte( (byte) 0x40);

					// Strings are length-prefixed with a 7-bit prefix; 0x80 on the length byte
					// marks Huffman coding, which is used for both name and value when endOfStream
					// is true.
					if (endOfStream)
					{
						byte[] encodedN = Huffman.encode(n);
						int length = encodedN.length;
						byte[] rawLength = encodeInteger(length, 7);
						rawLength[0] = (byte)(rawLength[0] | 0x80);
						out.writeBytes(rawLength);
						out.write(encodedN, 0, length);
					}
					else
					{
						out.writeBytes(encodeInteger(n.length(), 7));
						out.writeBytes(TextUtil.toBytes(n));
					}
        }

				if (endOfStream)
				{
					byte[] encodedV = Huffman.encode(v);
					int length = encodedV.length;
					byte[] rawLength = encodeInteger(length, 7);
					rawLength[0] = (byte)(rawLength[0] | 0x80);
					out.writeBytes(rawLength);
					out.write(encodedV, 0, length);
				}
				else
				{
					out.writeBytes(encodeInteger(v.length(), 7));
					out.writeBytes(TextUtil.toBytes(v));
				}
      }
    }

    return out.toByteArray();
  }

  private static String decodeString(PacketBuffer in)
	{
    // The Huffman bit is peeked before decodeInteger consumes the same byte, and the 7-bit prefix
    // mask drops that bit from the length.
    boolean huffman = (in.peekByte(in.getPosition()) & 0x80) == 0x80;
    int length = decodeInteger(in, 7);
    byte[] entry = in.readBytes(length);
    return huffman? Huffman.decode(entry) : TextUtil.fromBytes(entry);
  }

  public static java.util.Vector decodeHeaders(byte[] data, int startIndex, int endIndex)
	{
    java.util.Vector headers = new java.util.Vector();

    int p;
    String n, v;

    PacketBuffer in = new PacketBuffer(data);

    // Each branch is chosen by the leading bits of the next byte, which is peeked without being
    // consumed; the readers in the branch then consume the whole field.
    while (in.getPosition() + startIndex < endIndex)
		{
      byte b = in.peekByte(in.getPosition());

      // 1xxxxxxx: indexed field; name and value both come from the table entry and nothing is
      // added.
      if ( (b & 0x80) == 0x80)
			{
        p = decodeInteger(in, 7);
        n = Connection.headerTable.getEntry(p).getName();
        v = Connection.headerTable.getEntry(p).getValue();
      }
			else if ( (b & 0x40) == 0x40)
			{
        // 01xxxxxx: literal with incremental indexing; index zero (the exact byte 0x40) means a
        // literal name follows, otherwise the name comes from the table entry, and the decoded
        // pair is then added to headerTable.
        if (b == (byte) 0x40)
				{
          in.readByte();
          n = decodeString(in);
        }
				else
				{
          p = decodeInteger(in, 6);
          n = Connection.headerTable.getEntry(p).getName();
        }

        v = decodeString(in);

        Connection.headerTable.add(n, v);
      }
			else if ( (b & 0xF0) == 0x10)
			{
        // 0001xxxx: a literal that is returned but not added to the table; index zero again means
        // a literal name follows.
        if (b == (byte) 0x10)
				{
          in.readByte();
          n = decodeString(in);
        }
				else
				{
          p = decodeInteger(in, 4);
          n = Connection.headerTable.getEntry(p).getName();
        }

        v = decodeString(in);
      }
			else if ( (b & 0xF0) == 0x00)
			{
        // 0000xxxx: the same layout as above with a 4-bit prefix, also not added to the table.
        if (b == (byte) 0x00)
				{
          in.readByte();
          n = decodeString(in);
        }
				else
				{
          p = decodeInteger(in, 4);
          n = Connection.headerTable.getEntry(p).getName();
        }

        v = decodeString(in);
      }
			else
			{
        // Other patterns, such as 001xxxxx table-size updates, are consumed but not applied;
        // no header is produced for them.
        decodeInteger(in, 5);
        continue;
      }

      headers.add(new Header(n, v));
    }

    return headers;
  }
}
