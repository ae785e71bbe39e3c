/*
 * Wraps a regex Matcher over a fixed input and runs the first search at construction, so hasMatch
 * reports whether any match exists. find advances to later matches and records their bounds, while
 * replaceAllTo rewinds, substitutes every match and rewinds again.
 */
package SeldeDex;

/**
 * Iterates over the matches of a Matcher on a given input.
 */

class RegexScanner
{
  private java.util.regex.Matcher matcher = null;
  /**
   * find moves the old end into previousEnd before storing the new match's bounds.
   */
  private int start, end, previousEnd;
  private boolean matched;
  private String input = "";

  public RegexScanner( String s, java.util.regex.Matcher matcher )
  {
    this.start = 0;
    this.end = 0;
    this.previousEnd = 0;
    this.matched = false;
    this.input = s;
    this.matcher = matcher;
    this.reset();
  }

  public boolean hasMatch()
  {
    return this.matched;
  }

  public boolean find()
  {
    boolean status = false;
    // With no matcher, find returns false, so hasMatch stays false after reset.
    if ( this.matcher != null )
    {
      status = this.matcher.find();
      if ( status )
      {
        this.previousEnd = this.end;
        this.start = this.matcher.start();
        this.end = this.matcher.end();
      }
    }
    return status;
  }

  public boolean isGroupEmpty( int index )
  {
    String s = this.group( index );
    return s == null || s.length() == 0;
  }

  public String group( int index )
  {
    return this.matcher.group( index );
  }

  public void reset()
  {
    if ( this.matcher != null )
      this.matcher.reset();
    this.start = 0;
    this.end = 0;
    this.previousEnd = 0;
    // Rewinding re-runs the first search, leaving the scanner on the first match.
    this.matched = this.find();
  }

  public void appendReplacement( StringBuffer sb, String replacement )
  {
    this.matcher.appendReplacement( sb, replacement );
  }

  public String tail()
  {
    // With no match, end is 0 and the whole input is returned; for "a1b" with match "1", it
    // returns "b".
    return this.input.substring( this.end );
  }

  public void replaceAllTo( StringBuffer sb, String replacement )
  {
    // appendReplacement is only called when reset has found a match.
    this.reset();
    if ( this.matched )
    {
      do
      {
        this.appendReplacement( sb, replacement );
      }
      while ( this.find() );
    }

    sb.append( this.tail() );
    // Rewinds again so a later pass starts from the first match.
    this.reset();
  }

  public String replaceAll( String replacement )
  {
    StringBuffer sb = new StringBuffer();
    this.replaceAllTo( sb, replacement );
    return sb.toString();
  }

}
