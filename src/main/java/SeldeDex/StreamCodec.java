/*
 * Runs a block cipher through the stream mode base class, using a key schedule expanded once in
 * the constructor.
 */
package SeldeDex;

class StreamCodec extends StreamCipherMode
{
  private int[] table;
  private int blockSize;
  private int tableSize;

  StreamCodec( byte[] key, byte[] iv, int mode, int pad, int blockSize )
  {
    super( iv, blockSize, blockSize,  mode, pad );
    this.table = new int[ 120 ];
    this.blockSize = CodecTables.DEFAULT_BLOCK_SIZE;
    this.tableSize = 10;
    this.blockSize = blockSize;

    // For modes 3 and 4 the expanded schedule fills the encrypt slot of expandKey, otherwise its
    // decrypt slot. The returned count goes into tableSize.
    if ( this.mode == 4 || this.mode == 3 )
      tableSize = CodecTables.expandKey( key, blockSize, table, new int[ 120 ] );
    else
      tableSize = CodecTables.expandKey( key, blockSize, new int[ 120 ], table );

    keySet = true;
    ivSet = true;
  }

  @Override
  protected void transform() throws Exception
  {
    // The same mode test as the constructor picks encryptBlock or decryptBlock, so each call uses
    // the schedule built for it.
    if ( mode == 4 || mode == 3 )
      CodecTables.encryptBlock( block, table, tableSize, blockSize );
    else
      CodecTables.decryptBlock( block, table, tableSize, blockSize );
  }
}
