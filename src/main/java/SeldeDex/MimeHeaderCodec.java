package SeldeDex;

import java.util.Vector;

/**
 * Encodes header values as RFC 2047 encoded words with line folding, decodes them back, and tracks
 * the charset pair used for header text.
 */
class MimeHeaderCodec extends CodecUtils
{
  private static Vector charsetNames;
  static
  {
    charsetNames = new Vector();
    charsetNames.addElement( "" );
    charsetNames.addElement( "US-ASCII");
  }

  private int mode;
  private String charsetName;
  private String secondaryCharset;
  private Vector charsetList;

  public MimeHeaderCodec( boolean useLocale )
  {
    charsetList = new Vector();

    if ( useLocale )
    {
      java.util.Locale locale = java.util.Locale.getDefault();
      if ( locale.equals( java.util.Locale.JAPAN ) ||
         locale.equals( java.util.Locale.JAPANESE) )
      {
        setMode( 1 );
      }
      else
      {
        setMode( 0 );
      }
    }
  }

  public MimeHeaderCodec()
  {
    this( true );
  }

  /**
   * Mode 1 makes ISO-2022-JP the secondary charset; any value outside 0..1 is stored as 0, and
   * every call rebuilds charsetList.
   */
  void setMode( int mode )
  {
    // modes out of range fall back to 0
    this.mode = ( mode < 0 || mode >= 2 ) ? 0 : mode;

    charsetList = new Vector();

    switch ( this.mode )
    {
      case 0:
        charsetName = null;
        secondaryCharset = null;
        charsetList.addElement( "" );
        charsetList.addElement( "US-ASCII" );
        break;
      case 1:
        this.charsetName = "";
        this.secondaryCharset = "ISO-2022-JP";
        charsetList.addElement( "" );
        charsetList.addElement( "US-ASCII" );
        charsetList.addElement( "ISO-2022-JP" );
        break;
    }
  }

  int getMode()
  {
    return mode;
  }

  // Reset all values as they are in the constructor
  void reset()
  {
    // Reapplying the current mode discards any charsets set since, because setMode rewrites both
    // charset fields.
    setMode( mode );
  }

  String getCharset()
  {
    // Gives "primary/secondary", or one name when the other is empty or both are equal; for
    // example "" and "ISO-2022-JP" give "ISO-2022-JP".
    String ret = charsetName != null ? charsetName : "";
    if ( secondaryCharset != null && secondaryCharset.length() > 0 &&
         ! ret.equals( secondaryCharset ) )
    {
      if ( ret.length() > 0 )
        ret += "/";
      ret += secondaryCharset;
    }
    return ret;
  }

  void setCharset( String charset )
  {
    if ( charset == null )
      charset = "";
    // With no slash the same name becomes both primary and secondary; "a/b" splits into "a" and
    // "b".
    int pos = charset.indexOf( "/" );
    charsetName = pos == -1 ? charset : charset.substring( 0, pos );
    secondaryCharset = pos == -1 ? charset : charset.substring( pos + 1 );
  }

  String getCharsetName()
  {
    return charsetName != null ?  charsetName : "";
  }

  void setCharsetName( String charset )
  {
    charsetName = charset;
  }

  void setSecondaryCharset( String charset )
  {
    secondaryCharset = charset == null ? "" : charset;
  }

  String getSecondaryCharset()
  {
    return secondaryCharset != null ? secondaryCharset : "";
  }

  private static String charsetFor( char c )
  {
    // Any character at or above 0x80 needs UTF-8; plain ASCII maps to "", meaning no encoding.
    return ( (int) c & 0xff80 ) != 0 ? "UTF-8" : "";
  }

  String encodeText( String str, int maxLineLen )
  {
    return encodeHeaderValueWith( "", str, maxLineLen, "" );
  }

  String encodeHeaderValue( String name, String value, int maxLineLen )
  {
    String charset = secondaryCharset != null ? secondaryCharset : "";
    return encodeHeaderValueWith( name, value, maxLineLen, charset );
  }

  /**
   * Appends the bytes, then, if the line exceeds maxLineLen and they start with a blank, inserts
   * CRLF before them and returns the new line length.
   */
  private static int appendFolded( ByteBuffer buf, byte[] maybeFold,
    int curLength, int maxLineLen )
  {
    buf.append( maybeFold );
    int newLength = curLength + maybeFold.length;

    if ( newLength > maxLineLen )
    {
      // we must fold
      int start = buf.length() - maybeFold.length;
      if ( start <= 0 || maybeFold.length == 0 || ( maybeFold[0] != ' ' && maybeFold[0] != '\t' ) )
        return newLength;

      // scan back over spaces and tabs; a line break there means no fold
      for ( int i = start -1; i > 0; i-- )
      {
        byte b = buf.byteAt( i );
        if ( b == '\n' || b == '\r' )
          return newLength;

        if ( b != '\t' && b != ' ' )
          break;
      }

      // we should add a crlf here
      byte[] today = buf.bytesFrom( start );

      buf.truncate( start ).append( CRLF ).append( today );
      return today.length;
    }

    // default is return the new length without adding a crlf
    return newLength;
  }

  private static void appendEncodedWord( ByteBuffer buf, String str,
    String charset, String lastCharset, int maxWordLength )
  {
    // remember header value length
    int hsp = buf.lastIndexOf( CRLF ) + 2;
    if ( hsp == 1 )
      hsp = 0;    // no header

    int curLength = buf.length() - hsp;

    // Empty and US-ASCII text is written raw, split at whitespace so folds fall before a blank.
    if ( charset.equals( "" ) || charset.equals( "US-ASCII" ) )
    {
      // write without encoding
      StringBuffer word = new StringBuffer();

      for ( int i = 0; i < str.length(); i++ )
      {
        char c = str.charAt( i );
        if ( c == ' ' || c == '\t' || c == '\r' || c == '\n' )
        {
          // end of word encountered
          curLength = appendFolded( buf, toBytes( word.toString() ), curLength,
            maxWordLength );
          // The separator starts the next word, so a fold lands before the blank and the blank
          // begins the continuation line.
          word = new StringBuffer( "" + c );
        }
        else
          word.append( c );
      }

      // flush out last part here
      appendFolded( buf, toBytes( word.toString() ), curLength, maxWordLength );
    }
    else
    {
      // default is to encode and fold as required
      ByteBuffer encodedWord = new ByteBuffer();   // word we are building up
      Base64Codec encoder = new Base64Codec( null, new Object() );
      encoder.setFormat( 1 );
      encoder.setLineBreaks( false );

      // Starting at 1 skips a leading blank that was written raw; that character must stay outside
      // the encoded word.
      int wordStartPos = 1;
      if ( lastCharset.equals( "" ) )
      {
        // first pass, write any leading whitespace that's there
        char c = str.charAt( 0 );
        if ( c == ' ' || c == '\t' )
        {
          // just write it right to the stream and skip it
          curLength = appendFolded( buf, new byte[] { (byte) c }, curLength,
            maxWordLength );
        }
        else
          wordStartPos = 0;
      }
      else
      {
        // reset the word buffer
        encodedWord.reset( CR );
        wordStartPos = 0;
      }

      byte[] tag = toBytes(  "=?" + charset + "?B?" );
      byte[] endTag = toBytes( "?=" );

      // figure out max length of actual encoded word, including tags
      int maxLength = ( maxWordLength - 4 -
        ( tag.length + endTag.length ) ) * 3 / 4;

      while ( wordStartPos < str.length() )
      {
        int availableSpace = maxLength - curLength;
        int endPos;
        try
        {
          if ( availableSpace < 16 )
          {
            // not enough room, measure from the start of the current line
            int start = Math.max( buf.lastIndexOf( CR ),
              buf.lastIndexOf( LF ) );

            availableSpace = maxLength - ( buf.length() - start );
          }

          // A fresh line is assumed when even the current line has under 16 units free.
          if ( availableSpace < 16 )
            availableSpace = maxLength - 1; // still not enough room, create more

          // Halving the base64 capacity bounds the chunk in characters so its multibyte UTF-8 form
          // still fits.
          endPos = ( ( availableSpace * 3 / 4 ) / 2 ) + wordStartPos;

          if ( endPos > str.length() )
            endPos = str.length();
          else
            endPos -= 2;    // keep two spaces for multibyte utf-8 chars

          encoder.setDecodedData( getBytes( str.substring( wordStartPos, endPos ), charset ) );
          encoder.encode();
          byte[] b = encoder.getEncodedData();
          encodedWord.append( tag, 0, tag.length );
          encodedWord.append( b, 0, b.length );
          encodedWord.append( endTag, 0, endTag.length );
          if ( endPos < str.length() )
            encodedWord.append( CRLF, 0, CRLF.length );

          byte[] maybeFold = encodedWord.toByteArray();
          curLength = appendFolded( buf, maybeFold, curLength, maxLength );
        }
        catch ( Exception e )
        {
          // the rest cannot be encoded
          break;
        }

        try
        {
          encodedWord.reset( CR );
        }
        catch ( Exception e )
        {
        }
        wordStartPos = endPos;
      }
    }
  }

  // Encode header-value in ASCII encodings (UTF-8, ISO-88591, etc) but
  // leave unencoded in US-ASCII
  public static String encodeHeaderValueWith( String name, String str,
    int maxWordLength, String encoding )
  {
    ByteBuffer buf = new ByteBuffer();
    // The name sits at the start of the first line, so its length counts toward the first fold.
    buf.append( name );  // prime for remainder of call

    // last charset is used to know if we are at start of string (to possibly
    // write out leading space or tab or to know if we are at last word and we
    // may have to write out trailing space or tab
    String lastCharset = "";

    // keep track of the charset of the current word
    String charset = "";

    // keep track of the charset of the current character
    String lastCharCharset = "";

    // word we are currently building up
    StringBuffer word = new StringBuffer( "" );

    // possible long string of whitespace
    StringBuffer whiteSpace = new StringBuffer();

    for ( int i = 0; i < str.length(); i++ )
    {
      char c = str.charAt( i );

      // line breaks are treated as spaces
      if ( c == '\r' || c == '\n' )
        c = ' ';

      if ( c == ' ' || c == '\t' )
      {
        // Pending whitespace absorbs the previous word, so runs of the same charset are emitted
        // together with their separators.
        whiteSpace.append( word );  // include word if more spaces follow
        word = new StringBuffer( "" + c );
        lastCharCharset = "";       // don't trust this on space
      }
      else
      {
        // keep track of where we are back at the start of a word
        if ( c == '"' )
        {
          // double quote requires special handling
          if ( ! word.toString().endsWith( "\\" ) )
          {
            StringBuffer w = new StringBuffer( whiteSpace.toString() + word );

            if ( w.length() > 0 )
              appendEncodedWord( buf, w.toString(), charset, lastCharset,
              maxWordLength );

            // write double quote out separately and reset variables
            appendEncodedWord( buf, "\"", "", charset, maxWordLength );
            whiteSpace = new StringBuffer();
            word = new StringBuffer();
            charset = "";
            lastCharCharset = "";
            lastCharset = "";
          }
          else
            word.append( c );
        }
        else
        {
          String cs = charsetFor( c );

          if ( !cs.equals(lastCharCharset) )
          {
            // charset of character differs from last
            if ( cs.equals(charset) )
            {
              // we are back to the charset of the current word
              lastCharCharset = cs;
            }
            else if ( !charset.equals(encoding) && encoding.length() > 0 )
            {
              // switch to the given encoding, writing out the pending whitespace first
              if ( whiteSpace.length() > 0 )
                appendEncodedWord( buf, whiteSpace.toString(), charset, lastCharset,
                maxWordLength );
              whiteSpace = new StringBuffer();
              lastCharCharset = encoding;
              lastCharset = charset;
              charset = lastCharCharset;
            }
            else if ( !cs.equals("") && encoding.length() == 0 )
            {
              // switch to the charset of this character, writing out the pending
              // whitespace first
              if ( whiteSpace.length() > 0 )
                appendEncodedWord( buf, whiteSpace.toString(), charset, lastCharset,
                maxWordLength );
              whiteSpace = new StringBuffer();
              lastCharset = charset;
              charset = cs;
              lastCharCharset = charset;
            }
          }

          // append current character to word
          word.append( c );
        }
      }
    }

    // might have no trailing space or whitespace
    StringBuffer w = new StringBuffer( whiteSpace.toString() + word );

    // write the last part to the stream and force the buffer to get written
    appendEncodedWord( buf, w.toString(), charset, lastCharset, maxWordLength );

    return fromBytes( buf.toByteArray() );
  }

  // Decode encoded words in header strings.
  String decodeHeader( String strIn )
  {
    return decodeEncodedWords( strIn );
  }

  /**
   * Decodes B and Q encoded words, drops whitespace-only text between two decoded words, then converts
   * ISO-2022-JP escape runs; the result is trimmed.
   */
  public static String decodeEncodedWords( String strIn )
  {
    Base64Codec decoder = new Base64Codec( null, new Object() );

    StringBuffer strBuff = new StringBuffer();
    String decodedText = "";

    int start  = 0;     // start of encoded word
    int lastPos = 0;    // starting position in strIn of un-encoded text
    int delim3 = 0;     // position of ending delimiter

    // Whitespace between encoded words is dropped. We find the first
    // encoded word by looking for =?, then its charset by finding the
    // first ?, then its encoding by finding the next ?, then the encoded
    // text by looking for the next ?=.
    while ( true )
    {
      start = strIn.indexOf( "=?", lastPos );
      if ( start == -1 )
        break;

      delim3 = strIn.indexOf( "?=", start + 2 );
      if ( delim3 == -1 )
        break;

      int wordStart = start;
      String part = strIn.substring( lastPos, start );
      // Whitespace between adjacent encoded words is dropped, but leading text before the first
      // word is kept.
      if ( decodedText.length() > 0 && part.trim().length() == 0 )
        part = "";
      decodedText = decodedText + part;
      start += 2;

      int delim1 = strIn.indexOf( "?", start );
      if ( delim1 == -1 )
        break;

      String charset = strIn.substring( start, delim1 );

      start = delim1 + 1;
      int delim2 = strIn.indexOf( "?", start );
      if ( delim2 == -1 )
        break;

      String encoding = strIn.substring( start, delim2 );

      start = delim2 + 1;
      delim3 = strIn.indexOf( "?=", start );
      if ( delim3 == -1 )
      {
        // A word with no closing "?=" after its parts is left undecoded; the text from its "=?"
        // onward is appended as is.
        lastPos = wordStart;
        break;
      }
      String encodedText = strIn.substring( start, delim3 );

      // decode this encoded word with a decoder that will be reset to appropriate
      // character encoding
      try
      {
        // there are two encodings allowed: "b" or "q"
        int codecType = encoding.equalsIgnoreCase("b") ? 1 : 2;
        if ( codecType == 2 )
          encodedText = encodedText.replace( '_', ' ' );
        byte[] encodedBytes = toBytes( encodedText );
        decoder.setEncodedData( encodedBytes );
        decoder.setFormat( codecType );
        decoder.decode( 1 );

        encodedBytes = decoder.getDecodedData();
        decodedText = decodedText + getString( encodedBytes, charset );
      }
      catch ( Exception e )
      {
        // skip a word that cannot be decoded
      }

      // get past terminating sequence delimiter
      lastPos = delim3 + 2;
      String space = " ";
      // One space right after an encoded word is consumed when another encoded word follows it.
      if ( strIn.indexOf( space , lastPos ) == lastPos && strIn.startsWith( "=?", lastPos + 1 ) )
        lastPos++;
    }

    // write what's left
    decodedText = decodedText + strIn.substring( lastPos );

    // Japanese text is decoded as ISO-2022-JP: each run from an escape
    // sequence ESC $ @ or ESC $ B up to and including the closing ESC ( B
    // or ESC ( J is decoded.
    start  = 0;
    lastPos = 0;

    while ( true )
    {
      // "ESC $ @" is tried first; "ESC $ B" is used only when it is absent.
      start = decodedText.indexOf( "\033$@", lastPos );
      if ( start == -1 )
        start = decodedText.indexOf( "\033$B", lastPos );

      if ( start != -1 )
      {
        strBuff.append( decodedText.substring( lastPos, start ) );
        lastPos = decodedText.indexOf( "\033(B", start );
        if ( lastPos == -1 )
          lastPos = decodedText.indexOf( "\033(J", start );

        if ( lastPos == -1 )
        {
          lastPos = start;
          break;
        }

        lastPos += 3;

        try
        {
          byte[] encodedBytes = toBytes( decodedText.substring( start, lastPos ) );
          String escapedText = getString( encodedBytes, "ISO-2022-JP" );
          // Text outside an escape run before it has already been copied into strBuff.
          strBuff.append( escapedText );
        }
        catch ( Exception e )
        {
          // must be invalid encoded escape sequence, continue with what we've got
        }
      }
      else
        break;
    }

    // append what's left to buffer, if maybe there is something to append
    if ( lastPos >= 0 && lastPos < decodedText.length() )
      strBuff.append( decodedText.substring( lastPos ) );

    // return trimmed string
    return strBuff.toString().trim();
  }

  String decodeBytes( byte[] input, int sIdx, int eIdx )
  {
    if ( charsetName != null && charsetName.length() > 0 )
      return getString( input, sIdx, eIdx, this.charsetName );
    else
      return getString( input, sIdx, eIdx );
  }

  String decodeBytes( byte[] input )
  {
    if ( charsetName != null && charsetName.length() > 0 )
      return getString( input, this.charsetName );
    else
      return getString( input );
  }

  byte[] encodeString( String str ) throws CertificateException
  {
    if ( secondaryCharset != null && secondaryCharset.length() > 0 )
      return getBytes( str, this.secondaryCharset );
    else
      return getBytes( str );
  }

  // sets character set automatically from the body content type
  void setCharsetFromContentType( String contentType )
  {
    // A null primary charset means no charset is taken from the content type.
    if ( charsetName == null )
      return;

    String ct = contentType.toLowerCase();
    int charsetPos = ct.indexOf( "charset" );
    if ( charsetPos == -1 )
      return;

    // Positions come from the lowercased copy but are used on the original; both have the same
    // length for ASCII input.
    int equalsPos = contentType.indexOf( "=", charsetPos );
    if ( equalsPos == -1 )
      return;

    int endOfCharset = contentType.indexOf( ";", equalsPos + 1 );

    if ( endOfCharset == -1 )
      charsetName = contentType.substring( equalsPos + 1 );
    else
      charsetName = contentType.substring( equalsPos + 1, endOfCharset );

    charsetName = charsetName.trim();
    // One surrounding quote of either kind is removed at each end: "\"utf-8\"" becomes "utf-8".
    if ( charsetName.startsWith( "\"" ) || charsetName.startsWith( "'" ) )
      charsetName = charsetName.substring( 1 );
    if ( charsetName.endsWith( "\"" ) || charsetName.endsWith( "'" ) )
      charsetName = charsetName.substring( 0, charsetName.length() - 1 );
  }

  /**
   * Doubles a dot at the start of the buffer and after every LF, so lines starting with "." cannot
   * be taken as the SMTP end marker.
   */
  static ByteBuffer dotStuff( ByteBuffer in )
  {
    byte[] dot = toBytes( "." );
    byte[] lineStartDot = toBytes( "\n." );

    int index = 0;    // where to start next dot search
    ByteBuffer buf = new ByteBuffer();

    if ( in.indexOf( dot ) == 0 )
    {
      // double the leading dot
      buf.append( dot ).append( dot );

      index = 1;
    }

    // look for lines beginning with a dot and double the dot
    int offset;
    // A match at offset 0 is a leading "\n." and is stuffed like any other.
    while ( (offset = in.indexOf( lineStartDot, index )) >= 0 )
    {
      // the text, the newline and dot, then the second dot
      buf.append( in.slice( index, offset ) ).append( lineStartDot ).append( dot );

      index = offset + 2; // skip over the newline and dot
    }

    // grab what was left
    return buf.append( in.slice( index, in.length() ) );
  }
}
