/*
 * Encodes a SET OF (tag 0x31) in which every element must be an AttributeValue.
 */
package SeldeDex;

class AsnSetOf extends AsnList
{
  public AsnSetOf()
  {
    tag = 0X31;
  }

  @Override
  public void encode( AsnWriter writer ) throws CertificateException
  {
    AsnWriter elementsWriter = new AsnWriter();

    for ( int i = 0; i < elements.size(); i++ )
    {
      // Any other element type aborts the whole encoding with error 222 before anything reaches
      // the outer writer.
      if ( !( elements.get( i ) instanceof AttributeValue) )
        throw new CertificateException( 222,
          "Type validation error in SetOfAttributeValues." );
      ( (AttributeValue) elements.get( i ) ).encode( elementsWriter );
    }

    elementsWriter.wrap( tag );
    writer.write( elementsWriter.toByteArray() );
  }

  /**
   * Creates the element type this list builds when it needs a new item.
   */
  @Override
  protected AsnElement newElement()
  {
    return new AttributeValue();
  }
}
