/*
 * A Keccak digest with a 256-bit output and a 136-byte rate; clone creates a new instance and
 * copies the running state into it.
 */
package SeldeDex;

public class Keccak256Digest extends KeccakDigest {
  public Keccak256Digest() {
    digestBits = 256;
    rateBytes = 136;
    
    try {
      // Initialization errors are swallowed.
      initialize();
    }
    catch (Exception exception) {}
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    Keccak256Digest digest = new Keccak256Digest();
    copyStateTo(digest);
    return digest;
  }
}
