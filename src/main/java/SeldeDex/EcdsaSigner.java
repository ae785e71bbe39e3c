/*
 * Holds an elliptic-curve public point and an optional private key, plus static lookups that share
 * one curve index. Index 0, 1 and 2 map to P256, P384 and P521 in curveFromIndex. The same indexes
 * map to object identifiers in oidFromIndex and curveIndexFromOid, and to field sizes in
 * fieldSizeBytes; unknown input gives null, -1 or an empty string. setEccParameters must run
 * before signHash or verifySignature, since both check the stored point. signWithHashAlg hashes
 * the data with a resolved digest and passes the result to signHash.
 */
package SeldeDex;

import java.math.BigInteger;

public class EcdsaSigner extends AsymmetricAlgorithm {
  public static String HASH_ALG = "HASH";
  public static String HMAC_ALG = "HMAC";
  public static String TLS_PRF_ALG = "TLS_PRF";
  public static int VALUE_D = 0;
  public static int VALUE_E = 1;
  public static int VALUE_F = 2;
  public static int VALUE_G = 3;
  public static int VALUE_H = 4;
  public static int VALUE_I = 5;

  private byte[] privateKeyBytes = null;
  private byte[] parameterA = null;
  private byte[] parameterB = null;
  private int cofactor = 0;

  private static String CURVE_NAME_P256 = "ECDSA_P256";
  private static String CURVE_NAME_P384 = "ECDSA_P384";
  private static String CURVE_NAME_P521 = "ECDSA_P521";

  private static String KEY_STORAGE_PROVIDER = "Microsoft Software Key Storage Provider";

  private static int DEFAULT_CURVE_ORDINAL = 2;

  public static EcCurve curveFromIndex(int index)
  {
    if (index == 0)
      return EcCurve.P256;
    if (index == 1)
      return EcCurve.P384;
    if (index == 2) {
      return EcCurve.P521;
    }
    return null;
  }

  /**
   * Matches a curve by value, not by reference. The prime, both coefficients, both base point
   * coordinates and the order must all agree with one known curve, else -1. Every comparison goes
   * through bytesEqual, so arrays that differ only in leading zero bytes can still match.
   */
  public static int indexOfCurve(EcCurve curve) {
    if ((bytesEqual(curve.prime, EcCurve.P256.prime)) && (bytesEqual(curve.coefficientA, EcCurve.P256.coefficientA)) && (bytesEqual(curve.coefficientB, EcCurve.P256.coefficientB)) && (bytesEqual(curve.baseX, EcCurve.P256.baseX)) && (bytesEqual(curve.baseY, EcCurve.P256.baseY)) && (bytesEqual(curve.order, EcCurve.P256.order)))
    {
      return 0;
    }
    if ((bytesEqual(curve.prime, EcCurve.P384.prime)) && (bytesEqual(curve.coefficientA, EcCurve.P384.coefficientA)) && (bytesEqual(curve.coefficientB, EcCurve.P384.coefficientB)) && (bytesEqual(curve.baseX, EcCurve.P384.baseX)) && (bytesEqual(curve.baseY, EcCurve.P384.baseY)) && (bytesEqual(curve.order, EcCurve.P384.order)))
    {
      return 1;
    }
    if ((bytesEqual(curve.prime, EcCurve.P521.prime)) && (bytesEqual(curve.coefficientA, EcCurve.P521.coefficientA)) && (bytesEqual(curve.coefficientB, EcCurve.P521.coefficientB)) && (bytesEqual(curve.baseX, EcCurve.P521.baseX)) && (bytesEqual(curve.baseY, EcCurve.P521.baseY)) && (bytesEqual(curve.order, EcCurve.P521.order)))
    {
      return 2;
    }
    return -1;
  }

  /**
   * The same reference, including both null, counts as equal, while exactly one null never does.
   * Otherwise both arrays pass through CryptoUtil.trimLeadingZeros before the byte comparison.
   */
  private static boolean bytesEqual(byte[] first, byte[] second) {
    if (first == second) {
      return true;
    }
    if ((first == null) || (second == null)) {
      return false;
    }
    return ByteBuffer.areEqual(CryptoUtil.trimLeadingZeros(first), CryptoUtil.trimLeadingZeros(second));
  }

  public static int curveIndexFromOid(String oid)
  {
    if (StringUtil.equalsText(oid, "1.2.840.10045.3.1.7"))
      return 0;
    if (StringUtil.equalsText(oid, "1.3.132.0.34"))
      return 1;
    if (StringUtil.equalsText(oid, "1.3.132.0.35")) {
      return 2;
    }
    return -1;
  }

  public static String oidFromIndex(int index)
  {
    if (index == 0)
      return "1.2.840.10045.3.1.7";
    if (index == 1)
      return "1.3.132.0.34";
    if (index == 2) {
      return "1.3.132.0.35";
    }
    return "";
  }

  /**
   * The bytes needed for one coordinate. Index 2 gives 66 because 521 bits need 66 whole bytes; 65
   * bytes hold only 520.
   */
  public static int fieldSizeBytes(int curveIndex)
  {
    if (curveIndex == 0)
      return 32;
    if (curveIndex == 1)
      return 48;
    if (curveIndex == 2) {
      return 66;
    }
    return -1;
  }

  public void setEccParameters(EccParameters parameters)
    throws CryptoException
  {
    // Both coordinates must be present, and the check runs before any field changes, so a rejected
    // call leaves earlier parameters in place.
    if ((parameters.publicX == null) || (new BigInteger(1, parameters.publicX).intValue() == 0) || (parameters.publicY == null) || (new BigInteger(1, parameters.publicY).intValue() == 0))
    {
      throw new CryptoException("Specified ECC parameters are invalid.");
    }

    // The coordinates and key are copied into new arrays, so later changes to the caller's arrays
    // do not reach this object.
    parameterA = new byte[parameters.publicX.length];
    System.arraycopy(parameters.publicX, 0, parameterA, 0, parameterA.length);
    parameterB = new byte[parameters.publicY.length];
    System.arraycopy(parameters.publicY, 0, parameterB, 0, parameterB.length);

    // A null private key leaves any earlier stored key in place; a fresh object keeps null, which
    // signHash refuses.
    if (parameters.privateKey != null) {
      privateKeyBytes = new byte[parameters.privateKey.length];
      System.arraycopy(parameters.privateKey, 0, privateKeyBytes, 0, privateKeyBytes.length);
    }

    cofactor = parameters.cofactor;
  }

  public byte[] signWithHashAlg(byte[] rgbData, Object halg)
    throws CryptoException
  {
    Digest digest = resolveHash(halg);

    return signHash(digest.computeHash(rgbData));
  }

  public byte[] signHash(byte[] rgbHash)
    throws CryptoException
  {
    if (rgbHash == null) {
      throw new ArgumentNullException("rgbHash");
    }

    // Checks run in order: null hash, missing public point, missing private key. An object given
    // only a public point therefore fails at the last check.
    if ((parameterA == null) || (parameterB == null)) {
      throw new CryptoException("ECC parameters not set.");
    }

    if (privateKeyBytes == null) {
      throw new CryptoException("Cannot sign without a private key.");
    }

    throw new CertificateException(702, "Not implemented.");
  }

  public boolean verifySignature(byte[] rgbHash, byte[] rgbSignature)
    throws CryptoException
  {
    if (rgbHash == null) {
      throw new ArgumentNullException("rgbHash");
    }

    if (rgbSignature == null) {
      throw new ArgumentNullException("rgbSignature");
    }

    if ((parameterA == null) || (parameterB == null)) {
      throw new CryptoException("ECC parameters not set.");
    }

    throw new CertificateException(702, "Not implemented.");
  }

  // Left-pads with zero bytes, or drops leading zero bytes, to reach the desired size.
  public static byte[] padToLength(byte[] arg, int desiredSize)
  {
    if ((arg == null) || (arg.length == desiredSize)) {
      return arg;
    }

    byte[] value = arg;
    if (value.length < desiredSize) {
      ByteBuffer buf = new ByteBuffer();
      // Zeros are added until zeros plus input reach desiredSize. For example, 30 bytes padded to
      // 32 get two leading zero bytes.
      while (buf.size() + value.length < desiredSize) {
        buf.appendByte((byte) 0);
      }

      buf.appendBytes(arg);
      value = buf.toByteArray();
    }
    else
    {
      // Only leading zero bytes are removed, and removal stops at the first non-zero byte, so the
      // result can stay longer than desiredSize. {0,0,5} to size 1 gives {5}, but {1,2} to size 1
      // stays {1,2}.
      while ((value.length > 0) && (value[0] == 0L) && (value.length > desiredSize))
      {
        value = java.util.Arrays.copyOfRange(value, 1, value.length);
      }
    }

    return value;
  }

  private static Digest resolveHash(Object halg)
    throws CryptoException
  {
    if (halg == null) {
      throw new ArgumentNullException("halg");
    }

    Digest digest = null;
    if ((halg instanceof String))
      digest = CryptoUtil.createDigest((String)halg);
    else if ((halg instanceof Digest))
      digest = (Digest)halg;
    else {
      throw new IllegalArgumentException("EC requires a hash.");
    }

    return digest;
  }
}
