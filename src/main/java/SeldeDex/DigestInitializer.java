/*
 * Sets up a digest with a 256-bit output length whose eight 64-bit chaining words start from fixed
 * values loaded after the base reset.
 */
package SeldeDex;

public class DigestInitializer extends DigestBase
{
  public DigestInitializer()
  {
    hashBitLength = 256;

    try
    {
      // Any exception from initialize is caught and discarded.
      initialize();
    }
    catch ( Exception e )
    {
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // A clone starts from a fresh instance and then copies over the current state.
    DigestInitializer digest = new DigestInitializer();
    copyStateTo( digest );
    return digest;
  }

  @Override
  public void initialize() throws CryptoException
  {
    // The base reset runs first, so the values below replace whatever it put in state.
    super.initialize();

    state[0] = 2463787394917988140L;
    state[1] = -6965556091613846334L;
    state[2] = 2563595384472711505L;
    state[3] = -7622211418569250115L;
    state[4] = -7626776825740460061L;
    state[5] = -4729309413028513390L;
    state[6] = 3098927326965381290L;
    state[7] = 1060366662362279074L;
  }
}
