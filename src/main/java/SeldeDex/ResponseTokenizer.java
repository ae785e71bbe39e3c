package SeldeDex;

/**
 * Tokenizer for an IMAP response string (a string statement of the form
 * <code>(123 "abc de" (THE QUICK BROWN FOX) {34}\r\nhyphen
 * )</code>). Tokens are separated by spaces and are one of:
 * <ul>
 *   <li> literals: {@code {n}}, CRLF and n characters
 *   <li> quoted strings, returned without quotes and escapes
 *   <li> parenthesized lists, returned as they are
 *   <li> atoms (string of non-space characters ending in a space or eol)
 * </ul>
 */
class ResponseTokenizer
{
  private int pos = 0;
  private int end;
  private String text;

  /**
   * Create a new tokenizer for the given text.
   * @param trimParens if {@code true}, drop a leading '(' and a trailing ')'
   */
  ResponseTokenizer( String text, boolean trimParens )
  {
    // end excludes a trimmed ')'; pos and end bound every later scan.
    end = (this.text = text).length();

    if ( trimParens && end > 0 )
    {
      if ( text.charAt( 0 ) == '(' )
        ++pos;
      if ( text.charAt( end-1 ) == ')' )
        --end;
    }
  }

  /**
    * Create a new tokenizer for the given text.
    */
  ResponseTokenizer( String text )
  {
    this( text, false );
  }

  /**
   * Return the next token.
   * @return the next token. If all inputs have been consumed, return
   *         an empty string
   */
  String next()
  {
    return nextToken( true );
  }

  /**
   * Return the next token.
   * @return the next token. If all inputs have been consumed, return
   *         an empty string
   */
  String nextToken( boolean skip )
  {
    if ( !hasMore() )
      return "";

    try
    {
      int start = pos;
      char ch = text.charAt( pos++ );

      // skip whitespace
      while ( ch == ' ' )
        ch = text.charAt( pos++ );
      start = pos - 1;

      // a literal?
      if ( ch == '{' )
      {
        int cb = text.indexOf( '}', pos );
        // The count is read from just after '{' up to '}'; for "{34}" that gives 34.
        int len = ImapClient.parseInt( text.substring( start+1, cb ) );
        cb++;
        // The literal body starts after "}" and CRLF and runs for len characters.
        int stop = cb + "\r\n".length() + len;
        pos = stop;

        if (pos < end && text.charAt( pos ) == ' ')
          ++pos;

        return text.substring( cb + "\r\n".length(), stop );
      }
      // a quoted string?
      else if ( ch == '"' )
      {
        StringBuffer unquoted = new StringBuffer();
        // readQuoted stops at the closing quote; adding 2 steps past that quote and the space
        // after it.
        pos = readQuoted( text, pos, unquoted ) + 2;
        return unquoted.toString();
      }
      // a group of parentheses?
      else if ( ch == '(' )
      {
        int level = 1;

        while ( pos < end )
        {
          ch = text.charAt( pos++ );

          if ( ch == '"' )
          {
            pos = text.indexOf( '"', pos );

            // A quote preceded by a backslash is escaped, so the search continues for the real
            // closing quote.
            while ( text.charAt( pos - 1 ) == '\\' )
              pos = text.indexOf( '"', pos + 1 );

            pos++;
          }
          else if ( ch == '{' )
          {
            int cb = text.indexOf( '}', pos );
            int len = ImapClient.parseInt( text.substring( pos, cb ) );
            // A nested literal is skipped whole so parentheses inside it are not counted.
            pos = cb + 1 + "\r\n".length() + len;
          }
          else if ( ch == '(' )
            level++;
          else if ( ch == ')' )
            level--;

          // A group is returned with its parentheses once they balance.
          if ( level == 0 )
            break;
        }

        int end = pos;
        if ( pos < this.end && text.charAt( pos ) == ' ' )
          pos++;
        return text.substring( start, end );
      }
      // a string atom
      else
      {
        pos = text.indexOf( ' ', pos ) + 1;

        // With no space left, the atom runs to end; pos is set to end+1 so pos-1 is end.
        if ( pos == 0 )
          pos = end + 1;

        return text.substring( start, pos-1 );
      }
    }
    catch ( IndexOutOfBoundsException ex )
    {
      // never mind - input is too short
      pos = end;
      return "";
    }
  }

  /**
   * Return the last quoted string in the input. The method does not
   * advance the input pointer.
   * @return the last "quoted text" block; "" if no such quotes found.
   */
  String lastQuoted()
  {
    if (!hasMore())
      return "";

    try
    {
      // search from the rear
      int stop = text.lastIndexOf('\"');
      int start = text.lastIndexOf('\"', stop-1);
      // Escaped quotes are skipped so start is the opening quote of the last quoted block.
      while ( start != 0 && text.charAt( start - 1 ) == '\\' )
        start = text.lastIndexOf( '\"', start - 1 );

      return text.substring( start + 1, stop );

    }
    catch ( IndexOutOfBoundsException ex )
    {
      // do nothing and fall through
    }
    return "";
  }

  /**
   * Copy the contents of the given text up to the next unescaped quote mark
   * into <code>result</code>. Return the final position read.
   */
  static int readQuoted( String text, int pos, StringBuffer result )
  {
    int end = text.length();
    // find the end of the string
    while ( pos < end )
    {
      char ch = text.charAt( pos );

      if ( ch == '"' )
        break;

      if ( ch == '\\' )
      {
        if ( pos < end-1 )
        {
          // is it escaped?
          ch = text.charAt( ++pos );

          // Only \" and \\ are unescaped; any other backslash pair is kept as both characters.
          if ( ch != '"' && ch != '\\' )
            result.append( '\\' );
        }
      }
      result.append( ch );
      pos++;
    }
    return pos;
  }

  /**
   * Return the input string quoted and escaped for IMAP command
   * invocations.
   * @param str the string to prepare
   * @param asAstring drop a quote or backslash at either end of the string
   */
  static String quote( String str, boolean asAstring )
  {
    StringBuffer text = new StringBuffer();
    for ( int n = 0; n < str.length(); ++n )
    {
      char ch = str.charAt( n );

      if ( ch == '\\' || ch == '"' )
      {
        // With asAstring, a quote or backslash in first or last position is dropped rather than
        // escaped.
        if ( asAstring && ( n == 0 || n+1 == str.length() ) )
          continue;
        text.append( '\\' );
      }
      text.append( ch );
    }
    return "\"" + text.toString() + "\"";
  }

  /**
   * Return {@code true} if any input remains to be tokenized.
   */
  boolean hasMore()
  {
    return pos < end;
  }
}
