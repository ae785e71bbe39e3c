/*
 * Parses one delivered certificate store, in PEM, DER, SSH, PPK or XML form chosen by a numeric
 * file type, into a Vector of certificate entries plus at most one key. It then answers lookups,
 * key exports and chain builds over that state. deliverData records the password and type and runs
 * parseStore, which either loops over PEM blocks or dispatches on the file type, handing key
 * material to parseKeyData, parsePemKey, decodePkcs8, decodePublicKey or collectXmlKeys. When a
 * parse adds no certificate but yields a private key, buildCertificate makes a self-signed entry
 * so lookups still find something. matchCertificate fills certificateBytes and alias, which
 * getCertificate reads later.
 */
package SeldeDex;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

/**
 * CertificateStore implementation for PEM/DER/SSH/PPK/XML certificate stores.
 *
 * @exclude
 */
public class CertificateStore2 extends ComponentBase implements CertificateStore
{
  /**
   * The single key the store holds. Each key block or key branch in parseStore overwrites it, so
   * when a store has several key blocks the last one parsed is kept. When set, it takes precedence
   * over entries in getPublicKey and decides what getEntryCount returns.
   */
  protected StoredKey key = null;
  protected String provider = "", password = "";
  /**
   * CertificateEntry objects in parse order. deliverData appends to this list without clearing it,
   * so a second delivery adds to the entries of the first.
   */
  protected Vector entries = new Vector();
  /**
   * Alias of the entry last matched by matchCertificate.
   */
  protected String alias = "";
  protected int storeType = 0;
  /**
   * Encoded bytes of the CertificateInfo built by the last matchCertificate call; getCertificate
   * parses these.
   */
  protected byte[] certificateBytes = EMPTY_BYTES;
  protected byte[] keyBytes = EMPTY_BYTES;
  /**
   * Set when a public key is parsed: the whole PEM block for PEM input, or the key blob for the
   * SSH branch. Once it is non-empty, matchCertificate describes this key instead of any matched
   * certificate entry.
   */
  protected byte[] publicKeyBytes = EMPTY_BYTES;
  /**
   * Text of the delivered bytes for the file types whose contents are read through readFileBytes;
   * otherwise null, and null again after reset.
   */
  protected String storeData = null;

  /*====================================================================================*
   * Construction
   *====================================================================================*/

  protected CertificateStore2 ()
  {
    super(new Object());
  }


  /*====================================================================================*
   * Certificate storage management and enumeration
   *====================================================================================*/

  @Override
  public void deliverData (int fileType, byte[] fileData, String storePassword)
  {
    // The password is stored before parsing because parseStore reads the field, not the argument.
    // With an empty password, untyped PEM key blocks are treated as public.
    this.password = storePassword;
    storeType = fileType;
    parseStore(fileType, fileData);
  }


  @Override
  public void reset ()
  {
    // Clears only storeData; entries, key, publicKeyBytes and certificateBytes keep their values.
    storeData = null;
  }


  /**
   * Fills entries and key from one delivered store. Text is scanned for PEM blocks first. Only
   * when none is found does the file type pick a DER, SSH, PPK or XML reader, and an unlisted type
   * without PEM blocks throws error 271.
   */
  private void parseStore (int fileType, byte[] fileData)
  {
    String decoded = CodecUtils.bytesToString(fileData);
    byte[] data = fileData;
    // For these file types the delivered bytes are not parsed directly. Their text is kept in
    // storeData and passed to readFileBytes, and the returned bytes and their text replace data
    // and decoded for all later parsing.
    if (
        fileType == 6 ||
        fileType == 8 ||
        fileType == 13 ||
        fileType == 14 ||
        fileType == 16
       )
    {
      this.storeData = decoded;
      data = KeyCertUtil.readFileBytes(decoded);
      decoded = CodecUtils.toText(data);
    }

    // Blank text ends the parse with nothing added and no exception.
    if (CodecUtils.isBlank(decoded))
    {
      return;
    }

    // Entry count before this parse, so the self-signed fallback at the end fires only when this
    // call added no certificate, even if earlier deliveries did.
    int count = entries.size();
    RegexScanner rgx = KeyCertUtil.PEM_BLOCK_PATTERN.match(decoded);
    if (rgx.find())
    {
      do
      {
        String pemBlock = rgx.group(0);
        String pemType = rgx.group(3);
        String keyAlgorithm = rgx.group(5);
        String pubPriv = rgx.group(7);
        String headers = rgx.group(8);
        String body = rgx.group(9);
        // A block with no type label. For the SSH file types the captured public/private word
        // becomes an SSH2 algorithm name. The listed certificate types reject the block, and every
        // other type keeps keyAlgorithm as captured.
        if (pemType == null || pemType.length() == 0)
        {
          switch (fileType)
          {
            case 10:
            case 13:
            {
              keyAlgorithm = "SSH2 " + pubPriv;
              break;
            }
            case 6:
            case 7:
            case 8:
            case 9:
            {
              throw new CertificateException(271, "Cannot open certificate store: public key encoding method is unknown.");
            }
          }

          // Without a type label, public versus private is decided from the password alone: a
          // non-empty store password marks the block PRIVATE, an empty or null one PUBLIC.
          String storePwd = password;
          if (storePwd != null && storePwd.length() > 0)
          {
            pubPriv = "PRIVATE";
          }
          else
          {
            pubPriv = "PUBLIC";
          }
        }

        if (pemType != null && pemType.equalsIgnoreCase("CERTIFICATE"))
        {
          CertificateEntry entry = new CertificateEntry();
          // The body is turned to bytes and passed through padFirstByte before wrapping, the same
          // preparation parseKeyData applies to key bodies.
          entry.choice = wrapCertificate(KeyCertUtil.padFirstByte(CodecUtils.toBytes(body)));
          entry.alias = getAlias(entry.choice);
          entries.add(entry);
        }
        else
        {
          if (CodecUtils.sameText(pubPriv, "PUBLIC"))
          {
            // The full block, header lines included, is kept; matchCertificate strips it with
            // unwrapPemBody before hashing.
            publicKeyBytes = CodecUtils.toBytes(pemBlock);
          }
          // Each key block replaces the previous key, so only the last one survives.
          key = parseKeyText(body, password, headers, pubPriv, keyAlgorithm, provider);
        }
      }
      while (rgx.findNext());
    }
    else
    {
      switch (fileType)
      {
        case 8:
        case 9:
        {
          try
          {
            CertificateEntry entry = new CertificateEntry();
            // Types 8 and 9 pass data through padFirstByte, whereas types 6 and 7 below wrap the
            // bytes as they are. A wrap failure is rethrown as error 271 with the cause attached.
            entry.choice = wrapCertificate(KeyCertUtil.padFirstByte(data));
            entry.alias = getAlias(entry.choice);
            entries.add(entry);
          }
          catch (CertificateException ex)
          {
            throw new CertificateException(ex, 271, "Invalid certificate.");
          }
          break;
        }
        case 10:
        case 13:
        {
          // If the SSH line pattern matches, its sixth group is decoded into the key blob;
          // otherwise the whole data is used as the blob. Either way the blob is parsed as an SSH2
          // public key with no password or headers.
          rgx = KeyCertUtil.SSH_KEY_PATTERN.match(decoded);
          if (rgx.find())
          {
            data = CodecUtils.decodeKeyBlob(rgx.group(6));
          }
          publicKeyBytes = data;
          key = parseKeyData(data, "", "", "PUBLIC", "SSH2 PUBLIC", provider);
          break;
        }
        case 14:
        case 15:
        {
          // A PPK store must match the pattern; parsePemKey then reads the algorithm, the public
          // part and the private part from its groups.
          rgx = KeyCertUtil.PUTTY_KEY_PATTERN.match(decoded);
          if (!rgx.find())
          {
            throw new CertificateException(271, "Cannot open certificate store: PPK encoding method is unknown.");
          }
          key = parsePemKey(rgx, password, provider);
          break;
        }
        case 16:
        case 17:
        {
          // A text check for one of the three element names that collectXmlKeys handles, made
          // before the document is parsed with validation.
          if ((decoded.indexOf("DSAKeyValue") < 0) && (decoded.indexOf("RSAKeyValue") < 0) && (decoded.indexOf("X509Data") < 0))
          {
            throw new CertificateException(271, "Cannot open certificate store: XML encoding method is unknown.");
          }
          XmlDocument doc = new XmlDocument(null, new Object());
          doc.setValidating(true);
          doc.parse(decoded);
          Vector xmlKeys = new Vector();
          collectXmlKeys(doc.root, provider, entries, xmlKeys);
          if ((entries.size() <= 0) && (xmlKeys.size() <= 0))
          {
            throw new CertificateException(271, "Cannot open certificate store: XML encoding method is unknown.");
          }
          // When the XML yields several keys, the first one found in document order becomes the
          // store key and the rest are dropped.
          if (xmlKeys.size() > 0)
          {
            key = (StoredKey)xmlKeys.get(0);
          }
          break;
        }
        case 6:
        case 7:
        {
          try
          {
            CertificateEntry entry = new CertificateEntry();
            entry.choice = wrapCertificate(data);
            entry.alias = getAlias(entry.choice);
            entries.add(entry);
          }
          catch (CertificateException ex)
          {
            throw new CertificateException(271, "Cannot open certificate store: could not read store data.");
          }
          break;
        }
        default:
        {
          throw new CertificateException(271, "Cannot open certificate store: could not read store data.");
        }
      }
    }

    // A key without any certificate gets a generated self-signed certificate entry
    if (entries.size() == count && key != null && key.getPrivateKey() != null)
    {
      // Reached only when this parse added no certificate and the key has a private part; a
      // public-only key leaves entries unchanged.
      CertificateEntry entry = new CertificateEntry();
      entry.choice = buildCertificate(key);

      byte[] encodedBytes = encodeCertificate(entry.choice);
      CodecUtils.toHex(encodedBytes);

      entry.alias = getAlias(entry.choice);
      // Marks the generated entry so lookups can report it as built from a key rather than read
      // from the store.
      entry.fromKey = true;
      entries.add(entry);
    }
  }


  /**
   * Builds a self-signed certificate for the key pair. The key type picks the KeyCertUtil
   * converter: 2 is treated as DSA, 3 as EC and any other value as RSA. The subject is a CN
   * carrying a fresh id from newId. The casts throw ClassCastException if the key objects do not
   * match the reported type.
   */
  private static CertificateChoice buildCertificate (StoredKey key)
  {
    CertificateChoice entry = new CertificateChoice();
    Object tbsPub;
    if (key.getKeyType() == 2)
    {
      tbsPub = KeyCertUtil.convertDsaKey((DSAPrivateKey)(key.getPrivateKey()), (DSAPublicKey)(key.getPublicKey()));
    }
    else if (key.getKeyType() == 3)
    {
      tbsPub = KeyCertUtil.convertEcKey((ECPrivateKey)(key.getPrivateKey()), (ECPublicKey)(key.getPublicKey()));
    }
    else
    {
      tbsPub = KeyCertUtil.convertRsaKey((RSAPrivateKey)(key.getPrivateKey()), (RSAPublicKey)(key.getPublicKey()));
    }

    String hwId = CodecUtils.newId();
    String subjectDn = "CN=pem_key_" + hwId;
    try
    {
      // Failures from createCertificate surface as CertificateException, so parseStore raises a
      // single exception type.
      entry.certificate = KeyCertUtil.createCertificate(tbsPub, subjectDn, 1, 0, 365, null, null, "SHA1");
    }
    catch (CryptoException ex)
    {
      throw new CertificateException(ex);
    }
    return entry;
  }


  /**
   * Wraps encoded bytes in a new CertificateChoice. The branches for types 6 to 9 catch
   * CertificateException around this call and the getAlias call that follows it.
   */
  private static CertificateChoice wrapCertificate (byte[] encodedBytes)
  {
    CertificateChoice choice = new CertificateChoice();
    choice.setEncoded(encodedBytes);
    return choice;
  }


  /**
   * Walks the XML tree depth-first in child order. An X509Data, RSAKeyValue or DSAKeyValue node is
   * consumed without searching its children further. Any other node is treated as a container
   * whose children are visited. A null node ends that branch of the walk.
   */
  private static void collectXmlKeys (XmlElement node, String provider, Vector certificateEntries, Vector xmlKeys)
  {
    if (node == null)
    {
      return;
    }

    if (node.hasName("X509Data"))
    {
      // An X509Data node without an X509Certificate child adds nothing. With one, its Base64 text
      // becomes a certificate entry.
      XmlElement certTag = node.findChild("X509Certificate");
      if (certTag != null)
      {
        CertificateEntry entry = new CertificateEntry();
        entry.choice = wrapCertificate(CodecUtils.decodeBase64(certTag.getText()));
        entry.alias = getAlias(entry.choice);
        certificateEntries.add(entry);
      }

    }
    else if (node.hasName("RSAKeyValue"))
    {
      RsaKeyParams params = new RsaKeyParams();
      // Child names are matched one by one and unknown children are ignored. A missing component
      // leaves its params field at its default, and a key object is still added.
      for (int i = 0; i < node.getChildCount(); i++)
      {
        XmlElement childNode = node.getChild(i);
        if (childNode.hasName("Modulus"))
        {
          params.modulus = CodecUtils.decodeBase64(childNode.getText());
        }
        else if (childNode.hasName("Exponent"))
        {
          params.exponent = CodecUtils.decodeBase64(childNode.getText());
        }
        else if (childNode.hasName("D"))
        {
          params.privateExponent = CodecUtils.decodeBase64(childNode.getText());
        }
        else if (childNode.hasName("P"))
        {
          params.p = CodecUtils.decodeBase64(childNode.getText());
        }
        else if (childNode.hasName("Q"))
        {
          params.q = CodecUtils.decodeBase64(childNode.getText());
        }
        else if (childNode.hasName("InverseQ"))
        {
          params.inverseQ = CodecUtils.decodeBase64(childNode.getText());
        }
      }
      xmlKeys.add(new RsaXmlKey(params, provider));
    }
    else if (node.hasName("DSAKeyValue"))
    {
      DsaKeyParams params = new DsaKeyParams();
      for (int i = 0; i < node.getChildCount(); i++)
      {
        XmlElement childNode = node.getChild(i);
        if (childNode.hasName("P"))
        {
          params.p = CodecUtils.decodeBase64(childNode.getText());
        }
        else if (childNode.hasName("Q"))
        {
          params.q = CodecUtils.decodeBase64(childNode.getText());
        }
        else if (childNode.hasName("G"))
        {
          params.g = CodecUtils.decodeBase64(childNode.getText());
        }
        else if (childNode.hasName("Y"))
        {
          params.y = CodecUtils.decodeBase64(childNode.getText());
        }
        else if (childNode.hasName("X"))
        {
          params.x = CodecUtils.decodeBase64(childNode.getText());
        }
      }
      xmlKeys.add(new DsaXmlKey(params, provider));
    }
    else
    {
      // Not a key or certificate node, so each child is visited with the same output vectors.
      for (int i = 0; i < node.getChildCount(); i++)
      {
        collectXmlKeys(node.getChild(i), provider, certificateEntries, xmlKeys);
      }
    }
  }


  /**
   * Reads a PPK key from the matched pattern. Group 3 is the algorithm name passed to
   * decryptAes256Key, group 6 is the public part and group 8 is the encrypted private part. The
   * private part is decrypted before the algorithm is read from the public part.
   */
  private static StoredKey parsePemKey (RegexScanner rgx, String storePassword, String provider)
  {
    String keyAlgorithm = rgx.group(3);
    String sshPublicB64 = rgx.group(6);
    String sshPrivateEnc = rgx.group(8);

    OutputBuffer privateData = new OutputBuffer(KeyCertUtil.decryptAes256Key(KeyCertUtil.padFirstByte(CodecUtils.toBytes(sshPrivateEnc)), storePassword, keyAlgorithm));
    OutputBuffer publicData = new OutputBuffer(KeyCertUtil.padFirstByte(CodecUtils.toBytes(sshPublicB64)));

    String algorithm;
    try
    {
      // The first string of the public blob names the algorithm; a read failure here is rethrown
      // as error 271 with an encoding hint. Only ssh-rsa and ssh-dss are accepted, compared
      // ignoring case.
      algorithm = publicData.readString();
    }
    catch (CertificateException ex)
    {
      throw new CertificateException(ex, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");

    }

    if (algorithm.equalsIgnoreCase("ssh-rsa"))
    {
      return new RsaSshKeyPair(publicData, privateData, provider);
    }

    if (algorithm.equalsIgnoreCase("ssh-dss"))
    {
      return new DsaSshKeyPair(publicData, privateData, provider);
    }

    throw new CertificateException(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
  }


  private static StoredKey parseKeyText (String body, String password, String headers, String pubPriv, String keyAlgorithm, String provider)
  {
    byte[] data = CodecUtils.toBytes(body);
    return parseKeyData(data, password, headers, pubPriv, keyAlgorithm, provider);
  }


  /**
   * Turns raw key bytes into a StoredKey. The parser is chosen from keyAlgorithm and pubPriv and,
   * for classic encrypted PEM, from a DEK-Info header. A branch that finds no matching key class
   * leaves key null, which ends in the format-unknown exception rather than a null return.
   */
  private static StoredKey parseKeyData (byte[] data, String password, String headers, String pubPriv, String keyAlgorithm, String provider)
  {
    boolean isPrivate = (pubPriv != null) && pubPriv.equalsIgnoreCase("PRIVATE");
    StoredKey key = null;
    String dekAlgorithm = null;
    byte[] dekIv = null;


    if (headers != null && headers.length() > 0)
    {
      RegexScanner rgx = KeyCertUtil.HEADER_PATTERN.match(headers);
      if (rgx.find())
      {
        do
        {
          String header = rgx.group(1);
          String value = rgx.group(2);
          if (value != null && value.length() > 0)
          {
            value = value.trim();
            if (header.equalsIgnoreCase("DEK-Info"))
            {
              // DEK-Info holds an algorithm and an IV separated by a comma. For example, value
              // "X,Y" gives dekAlgorithm X and an IV made from Y and resized to 8 bytes.
              String[] tokens = CodecUtils.split(value, ",", true);
              dekAlgorithm = tokens[0];
              dekIv = CodecUtils.resize(8, CodecUtils.toBytes(tokens[1]));
            }
          }
        }
        while (rgx.findNext());
      }
    }

    // Padding is applied once here, so every branch below works on the padded bytes, including
    // decodePkcs8, which is called with withFirstByte false.
    data = KeyCertUtil.padFirstByte(data);
    if (keyAlgorithm.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE"))
    {
      OutputBuffer buffer = new OutputBuffer(data);
      // SSH.com private key magic number
      if (buffer.readInt() != 1064303083)
      {
        String errorMessage = "Cannot open certificate store: invalid header in \"" + keyAlgorithm + "\" data.";
        throw new CertificateException(271, errorMessage);
      }
      // The second header int is read and skipped to reach the type and cipher strings.
      buffer.readInt();
      String sshPrivateType = buffer.readString();
      String sshCipher = buffer.readString();
      byte[] encryptedPrivateData = buffer.readBytes();
      // The blob is decrypted with the cipher name stored in the blob itself and no IV. The type
      // is then lower-cased so the prefix checks ignore case; an unmatched type leaves key null.
      byte[] decrypted = KeyCertUtil.decryptPemData(encryptedPrivateData, password, sshCipher, (byte[])null, true);
      sshPrivateType = sshPrivateType.toLowerCase();
      if (sshPrivateType.startsWith("if-modn{sign{rsa"))
      {
        key = new RsaSshPrivateKey(decrypted, provider);
      }
      else if (sshPrivateType.startsWith("dl-modp{sign{dsa"))
      {
        key = new DsaSshPrivateKey(decrypted, provider);
      }
      else if (sshPrivateType.startsWith("ec-modp"))
      {
        key = new EcSshPrivateKey(decrypted, provider);
      }
    }
    else if (keyAlgorithm.equalsIgnoreCase("SSH2 PUBLIC"))
    {
      OutputBuffer buffer = new OutputBuffer(data);
      String sshPublicType;
      try
      {
        sshPublicType = buffer.readString();
      }
      catch (CertificateException ex)
      {
        throw new CertificateException(ex, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");

      }
      // After the type string is read, the same buffer goes to the key class, which continues from
      // the next field. The ecdsa-sha2- prefix is compared case-sensitively, unlike the two exact
      // names.
      if (sshPublicType.equalsIgnoreCase("ssh-rsa"))
      {
        key = new RsaSshPublicKey(buffer, provider);
      }
      else if (sshPublicType.equalsIgnoreCase("ssh-dss"))
      {
        key = new DsaSshPublicKey(buffer, provider);
      }
      else if (sshPublicType.startsWith("ecdsa-sha2-"))
      {
        key = new EcSshPublicKey(buffer, provider);
      }
      else
      {
        throw new CertificateException(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
      }
    }
    else if (isPrivate)
    {
      // With no DEK-Info, a plain PRIVATE or ENCRYPTED PRIVATE label means PKCS#8, which
      // decodePkcs8 decrypts if needed. Any other private label, or any DEK header, goes through
      // decryptPemData with the header's algorithm and IV, which may be null. The
      // algorithm-specific class then parses the result.
      if (dekAlgorithm == null && dekIv == null && (keyAlgorithm.equalsIgnoreCase("ENCRYPTED PRIVATE") || keyAlgorithm.equalsIgnoreCase("PRIVATE")))
      {
        boolean encrypted = keyAlgorithm.equalsIgnoreCase("ENCRYPTED PRIVATE");
        key = decodePkcs8(data, false, encrypted, password, provider);
      }
      else
      {
        byte[] decrypted = KeyCertUtil.decryptPemData(data, password, dekAlgorithm, dekIv, false);
        if (keyAlgorithm.equalsIgnoreCase("RSA PRIVATE"))
        {
          key = new RsaPemPrivateKey(decrypted, provider);
        }
        else if (keyAlgorithm.equalsIgnoreCase("DSA PRIVATE"))
        {
          key = new DsaPemPrivateKey(decrypted, provider);
        }
        else if (keyAlgorithm.equalsIgnoreCase("EC PRIVATE"))
        {
          key = new EcPemPrivateKey(decrypted, provider);
        }
      }
    }
    else if (keyAlgorithm.equalsIgnoreCase("RSA PUBLIC"))
    {
      key = new RsaDerPublicKey(data, provider);
    }
    else if (keyAlgorithm.equalsIgnoreCase("DSA PUBLIC"))
    {
      key = new DsaDerPublicKey(data, provider);
    }
    else if (keyAlgorithm.equalsIgnoreCase("EC PUBLIC"))
    {
      key = new EcDerPublicKey(data, provider);
    }
    else if (keyAlgorithm.equalsIgnoreCase("PUBLIC"))
    {
      // An untyped public label goes to decodePublicKey, which reads the algorithm OID from the
      // data to pick the key class.
      key = decodePublicKey(data, provider);
    }

    if (key == null)
    {
      throw new CertificateException(271, "Cannot open certificate store: the private key format is unknown.");
    }

    return key;
  }


  /**
   * Decodes a PKCS#8 private key, decrypting it first when encrypted is set. Only PBES2 with
   * PBKDF2 and DES-EDE3-CBC is accepted. After any decryption, the algorithm OID picks an RSA, DSA
   * or EC class. A CertificateException passes through unchanged, and any other exception becomes
   * error 271 with its description.
   */
  private static StoredKey decodePkcs8 (byte[] keyData, boolean withFirstByte, boolean encrypted, String password, String provider)
  {
    try
    {
      byte[] inData = keyData;
      if (withFirstByte)
      {
        inData = KeyCertUtil.padFirstByte(inData);
      }
      byte[] data = inData;
      if (encrypted)
      {
        AsnWriter parser = new AsnWriter(data);

        // The encrypted structure is read by position. Element 0 holds the scheme identifier and
        // the encrypted bytes. Inside the scheme parameters, child 0 is the key derivation OID
        // with its salt and iteration count, and child 1 is the cipher OID with its IV.
        byte[] encryptedData = parser.get(0).getBytes(1);
        String enc_keySchem = parser.get(0).get(0).getOid();
        String name = parser.get(0).get(0).get(1).get(0).getOid();
        AsnWriter f = parser.get(0).get(0).get(1).get(0).get(1);
        byte[] salt = f.getContent();
        int iter = f.getInt();
        f = parser.get(0).get(0).get(1).get(1);
        String encOid = f.getOid();
        byte[] iv = f.getContent();

        if (!name.equals("1.2.840.113549.1.5.12") || !enc_keySchem.equals("1.2.840.113549.1.5.13"))
        {
          throw new CertificateException(271, "Failed to decode PKCS8 private key: we only support pkcs5PBKDF2 & pkcs5PBES2.");
        }

        if (!encOid.equals("1.2.840.113549.3.7"))
        {
          throw new CertificateException(271, "Failed to decode PKCS8 private key: we only support DES-EDE3-CBC encryption schema.");
        }

        data = encryptedData;
        // Decrypts with the salt, iteration count and IV read above and hmacsha1. The result
        // replaces data, so the code below sees plain key bytes.
        data = KeyCertUtil.decryptPemBlock(data, password, "DES-EDE3-CBC", salt, false, "hmacsha1", iter, iv);
      }
      AsnWriter asnData = new AsnWriter(data);
      asnData.open();
      // After open, element 1 carries the algorithm OID. The three accepted OIDs map to RSA, DSA
      // and EC classes; any other OID throws with the OID in the message.
      String identifier = asnData.get(1).getOid();
      StoredKey key;
      if (identifier.equals("1.2.840.113549.1.1.1"))
      {
        key = new RsaPemPrivateKey(data, provider);
      }
      else if (identifier.equals("1.2.840.10040.4.1"))
      {
        key = new DsaPemPrivateKey(data, provider);
      }
      else if (identifier.equals("1.2.840.10045.2.1"))
      {
        key = new EcPkcs8PrivateKey(data, provider);
      }
      else
      {
        throw new CertificateException(271, "Cannot open certificate store: unknown algorithm OID: " + identifier);

      }
      return key;
    }
    catch (CertificateException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new CertificateException(271, "Failed to decode PKCS8 private key: " + CertificateException.describe(ex));

    }
  }


  private static StoredKey decodePublicKey (byte[] keyData, String provider)
  {
    try
    {
      AsnWriter asnData = new AsnWriter(keyData);
      asnData.open();
      // Same dispatch as decodePkcs8, but the OID is read from element 0 and the public key
      // classes receive the undecoded bytes.
      String identifier = asnData.get(0).getOid();
      StoredKey key;
      if (identifier.equals("1.2.840.113549.1.1.1"))
      {
        key = new RsaDerPublicKey(keyData, provider);
      }
      else if (identifier.equals("1.2.840.10040.4.1"))
      {
        key = new DsaDerPublicKey(keyData, provider);
      }
      else if (identifier.equals("1.2.840.10045.2.1"))
      {
        key = new EcDerPublicKey(keyData, provider);
      }
      else
      {
        throw new CertificateException(271, "Cannot open certificate store: unknown algorithm OID: " + identifier);

      }
      return key;
    }
    catch (CertificateException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new CertificateException(271, "Failed to decode public key: " + CertificateException.describe(ex));

    }
  }


  @Override
  public CertificateInfo lookupEntry (String keyId, byte[] thumbprint)
  {
    // Empty issuer and serial send matchCertificate down the alias and thumbprint path.
    return matchCertificate("", "", keyId, thumbprint);
  }


  /**
   * Finds an entry by issuer plus serial when both are given, otherwise by alias or thumbprint,
   * and builds a CertificateInfo. A stored public key wins over any matched entry. If nothing
   * matches and no key exists, it throws error 272; with a key but no entry and no public bytes,
   * it returns an empty CertificateInfo.
   */
  protected CertificateInfo matchCertificate (String issuerDn, String matchedSerialHex, String keyId, byte[] thumbprint)
  {
    CertificateEntry matchedEntry = null;
    for (int i = 0; i < entries.size(); i++)
    {
      CertificateEntry entry = (CertificateEntry)entries.get(i);
      // Issuer-and-serial mode compares serials ignoring case and never breaks, so the last entry
      // matching both wins; the alias checks below are skipped.
      if (issuerDn.length() > 0 && matchedSerialHex.length() > 0)
      {
        String entryIssuer = getIssuerName(entry.choice);
        String entrySerial = getSerialHex(entry.choice);
        if (entryIssuer.equals(issuerDn) && entrySerial.toUpperCase().equals(matchedSerialHex.toUpperCase()))
        {
          matchedEntry = entry;
        }
        continue;
      }

      String entryAlias = getAlias(entry.choice);

      // A "*" or an alias equal to keyId ignoring case stops the scan at once, so a later
      // thumbprint match cannot replace it.
      if ((keyId.equals("*")) || CodecUtils.sameText(entryAlias, keyId))
      {
        matchedEntry = entry;
        break;
      }

      // A case-insensitive substring match counts only while nothing has matched. An empty keyId
      // is a substring of every alias.
      if (matchedEntry == null && entryAlias.toLowerCase().indexOf(keyId.toLowerCase()) > -1)
      {
        matchedEntry = entry;
      }

      // The thumbprint is compared with the whole encoded certificate, not a digest of it, and a
      // match overrides an earlier substring match.
      if (CodecUtils.bytesEqual(thumbprint, encodeCertificate(entry.choice)))
      {
        matchedEntry = entry;
      }
    }

    CertificateInfo certInfo = new CertificateInfo();

    // The info carries the public key bytes, an algorithm name for key types 1 and 2 only, the key
    // length and thumbprints.
    if ((publicKeyBytes != null) && (publicKeyBytes.length > 0))
    {
      certInfo.setEncoded(publicKeyBytes);
      if (key != null && key.getKeyType() == 1)
      {
        certInfo.setKeyAlgorithm("RSA");
      }
      else if (key != null && key.getKeyType() == 2)
      {
        certInfo.setKeyAlgorithm("DSA");
      }
      byte[] pub = EMPTY_BYTES;
      // Thumbprints hash key bytes, not PEM text: a PEM block is unwrapped to its body, and other
      // bytes only go through padFirstByte.
      RegexScanner rgx = KeyCertUtil.PEM_BLOCK_PATTERN.match(CodecUtils.asString(publicKeyBytes));
      if (!rgx.find())
      {
        pub = KeyCertUtil.padFirstByte(publicKeyBytes);
      }
      else
      {
        pub = KeyCertUtil.unwrapPemBody(publicKeyBytes);
      }
      certInfo.setMd5Thumbprint(KeyCertUtil.digestHex("MD5", pub));
      certInfo.setSha1Thumbprint(KeyCertUtil.digestHex("SHA1", pub));
      certInfo.setSha256Thumbprint(KeyCertUtil.digestHex("SHA256", pub));
      if (key != null)
      {
        certInfo.setKeySize(key.getKeyLength());
      }
    }
    else if (matchedEntry != null)
    {
      this.alias = getAlias(matchedEntry.choice);
      byte[] allBytes = encodeCertificate(matchedEntry.choice);
      certInfo.setEncoded(allBytes);
      certInfo.setValidFrom(formatNotBefore(matchedEntry.choice));
      certInfo.setValidTo(formatNotAfter(matchedEntry.choice));
      certInfo.setExtensions(getExtensions(matchedEntry.choice));
      certInfo.setIssuer(getIssuerName(matchedEntry.choice));
      certInfo.setSubject(matchedEntry.alias);
      certInfo.setKeyAlgorithm(getPublicKeyFormat(matchedEntry.choice));
      certInfo.setKeySize(getKeySize(matchedEntry.choice));
      certInfo.setSerialNumber(getSerialHex(matchedEntry.choice));
      certInfo.setSignatureAlgorithm(getSignatureAlgorithm(matchedEntry.choice));
      certInfo.setAlias(this.alias);
      certInfo.setMd5Thumbprint(KeyCertUtil.digestHex("MD5", allBytes));
      certInfo.setSha1Thumbprint(KeyCertUtil.digestHex("SHA1", allBytes));
      certInfo.setSha256Thumbprint(KeyCertUtil.digestHex("SHA256", allBytes));
      certInfo.setVersion(getVersion(matchedEntry.choice));
      certInfo.setEntryInfo(matchedEntry.info);
      certInfo.setFromKey(matchedEntry.fromKey);
    }
    else if (key == null)
    {
      throw new CertificateException(272, "Cannot find specified certificate.");
    }

    // Keeps whatever encoding the info carries: public key bytes from the first branch,
    // certificate bytes from the second.
    certificateBytes = certInfo.getEncoded();
    return certInfo;
  }


  @Override
  public void selectAlias (String keyId)
  {
    throw new CertificateException(702, "Not implemented.");
  }


  protected byte[] encodeCertificate (CertificateChoice cert)
  {
    return CodecUtils.copyBytes(cert.getEncoded());
  }


  protected String formatNotBefore (CertificateChoice cert)
  {
    // The validity time is decoded using its own stored format, then rendered with day,
    // abbreviated month, year and 24-hour time.
    return DateFormatter.format(KeyCertUtil.parseDate(cert.certificate.tbsCertificate.validity.notBefore.encoded, cert.certificate.tbsCertificate.validity.notBefore.format), "dd-MMM-yyyy HH:mm:ss");
  }


  protected String formatNotAfter (CertificateChoice cert)
  {
    return DateFormatter.format(KeyCertUtil.parseDate(cert.certificate.tbsCertificate.validity.notAfter.encoded, cert.certificate.tbsCertificate.validity.notAfter.format), "dd-MMM-yyyy HH:mm:ss");
  }


  /**
   * Returns an empty Vector when the certificate has no extensions, so callers get no null.
   */
  protected Vector getExtensions (CertificateChoice cert)
  {
    if (cert.certificate.tbsCertificate.extensions.present)
    {
      ExtensionList exExt = new ExtensionList();
      exExt.decode(cert.certificate.tbsCertificate.extensions.content);
      return KeyCertUtil.extensionsToVector(exExt);
    }
    return new Vector();
  }


  protected String getIssuerName (CertificateChoice cert)
  {
    return KeyCertUtil.formatDistinguishedName(cert.certificate.tbsCertificate.issuer.value);
  }


  protected static String getKeyAlgorithmName (CertificateChoice cert)
  {
    return KeyCertUtil.encodePublicKeyPem(cert.certificate.tbsCertificate.subjectPublicKeyInfo);
  }


  protected String getPublicKeyFormat (CertificateChoice cert)
  {
    return KeyCertUtil.getPublicKeyAlgorithm(cert.certificate.tbsCertificate.subjectPublicKeyInfo);
  }


  protected int getKeySize (CertificateChoice cert)
  {
    return KeyCertUtil.getPublicKeyBits(cert.certificate.tbsCertificate.subjectPublicKeyInfo);
  }


  /**
   * Hex of the serial read as an unsigned number, left-padded with zeros to two digits per content
   * byte so leading zero bytes survive. For example, content {0x00, 0x0A} gives BigInteger 10,
   * then "A", then "000A" after padding to four digits.
   */
  protected String getSerialHex (CertificateChoice cert)
  {
    byte[] serialData = cert.certificate.tbsCertificate.serialNumber.content;
    String serialNumber = (new BigInteger(1, serialData)).toString(16).toUpperCase();
    for (int i = serialNumber.length(); i < serialData.length * 2; i++)
    {
      serialNumber = "0" + serialNumber;
    }
    return serialNumber;
  }


  protected String getSignatureAlgorithm (CertificateChoice cert)
  {
    return KeyCertUtil.getAlgorithmName(cert.certificate.signatureAlgorithm.algorithm.oid);
  }


  protected static String getAlias (CertificateChoice cert)
  {
    return KeyCertUtil.formatDistinguishedName(cert.certificate.tbsCertificate.subject.value);
  }


  /**
   * X.509 stores the version minus one, so 0, 1 and 2 map to V1, V2 and V3; any other value gives
   * an empty string.
   */
  protected String getVersion (CertificateChoice cert)
  {
    switch (((DefaultBlockCipher)cert.certificate.tbsCertificate.version.value).value)
    {
      case 0:
        return "V1";
      case 1:
        return "V2";
      case 2:
        return "V3";
      default:
        return "";
    }
  }


  @Override
  public PrivateKey getPrivateKey (String keyId, String password)
  {
    // Ignores keyId and password and returns the private part of the stored key, or null when no
    // key was parsed.
    if (key != null)
    {
      return key.getPrivateKey();
    }
    else
    {
      return null;
    }
  }


  @Override
  public PublicKey getPublicKey (String keyId, byte[] thumbprint)
  {
    // A stored key answers every request, whatever the keyId or thumbprint.
    if (key != null)
    {
      return key.getPublicKey();
    }

    CertificateEntry matchedEntry = null;
    for (int i = 0; i < entries.size(); i++)
    {
      CertificateEntry entry = (CertificateEntry)entries.get(i);
      // Unlike matchCertificate, these alias checks are case-sensitive and do not stop the scan.
      // The last exact or "*" hit wins, so "*" selects the last entry, and a thumbprint match on a
      // later entry overrides it.
      if ((keyId.equals("*")) || getAlias(entry.choice).equals(keyId))
      {
        matchedEntry = entry;
      }
      else if (matchedEntry == null && getAlias(entry.choice).indexOf(keyId) > -1)
      {
        matchedEntry = entry;
      }
      if (CodecUtils.bytesEqual(thumbprint, encodeCertificate(entry.choice)))
      {
        matchedEntry = entry;
      }
    }

    return (matchedEntry == null) ? null : publicKeyOf(matchedEntry.choice);
  }


  protected PublicKey publicKeyOf (CertificateChoice cert)
  {
    if (cert == null)
    {
      return null;
    }
    // A null choice gives null; otherwise the subject public key info is converted to a Java
    // PublicKey.
    return KeyCertUtil.toJavaPublicKey(cert.certificate.tbsCertificate.subjectPublicKeyInfo);
  }


  @Override
  public String exportKey (String keyId, byte[] thumbprint)
  {
    // Exports a public key as text, preferring an entry matched as in getPublicKey over the stored
    // key. RSA is wrapped as PUBLIC KEY, and DSA and ECC get their own labels. Any other algorithm
    // name is returned as unwrapped DER text, and with no entry or key the result is the text of
    // an empty array.
    CertificateEntry matchedEntry = null;

    for (int i = 0; i < entries.size(); i++)
    {
      CertificateEntry entry = (CertificateEntry)entries.get(i);
      if (keyId.equals("*") || getAlias(entry.choice).equals(keyId))
      {
        matchedEntry = entry;
      }
      else if (matchedEntry == null && getAlias(entry.choice).indexOf(keyId) > -1)
      {
        matchedEntry = entry;
      }

      if (CodecUtils.bytesEqual(thumbprint, encodeCertificate(entry.choice)))
      {
        matchedEntry = entry;
      }
    }

    String encType = "";
    byte[] keyBytes = EMPTY_BYTES;

    PublicKey pk = null;
    if (matchedEntry != null && matchedEntry.choice != null)
    {
      pk = publicKeyOf(matchedEntry.choice);
      encType = getPublicKeyFormat(matchedEntry.choice);
    }
    else if (key != null)
    {
      pk = key.getPublicKey();
      if (this.key.getKeyType() == 1)
      {
        encType = "RSA";
      }
      else if (this.key.getKeyType() == 2)
      {
        encType = "DSA";
      }
      else if (this.key.getKeyType() == 3)
      {
        encType = "ECC";
      }
    }

    if (pk != null)
    {
      keyBytes = pk.getEncoded();
    }

    if (encType.equals("RSA"))
    {
      keyBytes = CodecUtils.wrapPem(keyBytes, "PUBLIC KEY");
    }
    else if (encType.equals("DSA"))
    {
      keyBytes = CodecUtils.wrapPem(keyBytes, "DSA PUBLIC KEY");
    }
    else if (encType.equals("ECC"))
    {
      keyBytes = CodecUtils.wrapPem(keyBytes, "EC PUBLIC KEY");
    }
    return CodecUtils.toText(keyBytes);
  }


  @Override
  public String resolveAlias (String keyId, String password)
  {
    try
    {
      // Returns the stored private key as text, or null without a key or on any exception.
      // getEntryCount yields the key type here, so only types 1 and 2 get a PRIVATE KEY wrapper;
      // other types return the raw encoding as text.
      if (key == null)
      {
        return null;
      }
      PrivateKey pk = key.getPrivateKey();
      byte[] keyBytes = EMPTY_BYTES;

      if (pk != null)
      {
        keyBytes = pk.getEncoded();
      }

      switch (getEntryCount())
      {
        case 1:
        {
          keyBytes = CodecUtils.wrapPem(keyBytes, "PRIVATE KEY");
          break;
        }
        case 2:
        {
          keyBytes = CodecUtils.wrapPem(keyBytes, "PRIVATE KEY");
          break;
        }
      }

      return CodecUtils.toText(keyBytes);
    }
    catch (Exception ex)
    {
      return null;
    }
  }


  @Override
  public boolean hasAlias (String keyId)
  {
    try
    {
      // True only when a key with a private part is loaded; keyId is ignored, and any exception
      // gives false.
      if (key == null)
      {
        return false;
      }
      boolean b = false;
      if (key.getPrivateKey() != null)
      {
        b = true;
      }
      return b;
    }
    catch (Exception ignored)
    {
      return false;
    }
  }


  @Override
  public String getSubjectName (String keyId)
  {
    return "";
  }


  @Override
  public int getEntryCount ()
  {
    // Not a count: with a key it returns the key type; without one it returns -1 when certificates
    // exist and 0 when the store is empty.
    if (key == null)
    {
      if (entries.size() > 0)
      {
        return -1;
      }
      else
      {
        return 0;
      }
    }
    else
    {
      return key.getKeyType();
    }
  }


  @Override
  public Certificate2[] listEntries (String keyId)
  {
    // Returns the leaf as a PEM-wrapped Certificate2, followed by the issuers addChain finds. The
    // leaf is the last entry whose alias equals keyId exactly, or the first entry if none does. An
    // empty store gives an empty array.
    Vector certificates = new Vector();
    CertificateChoice leafCert = null;

    for (int i = 0; i < entries.size(); i++)
    {
      CertificateEntry e = (CertificateEntry)entries.get(i);
      if (e.alias.equals(keyId))
      {
        leafCert = e.choice;
      }
    }

    if (leafCert == null && entries.size() > 0)
    {
      leafCert = ((CertificateEntry)entries.get(0)).choice;
    }

    if (leafCert != null)
    {
      byte[] data = encodeCertificate(leafCert);
      data = CodecUtils.wrapPem(data, "CERTIFICATE");
      certificates.add(new Certificate2(data));

      addChain(leafCert, certificates);
    }

    return (Certificate2[])certificates.toArray(new Certificate2[0]);
  }


  /**
   * Follows issuer links upward. For each entry whose subject equals the current issuer name, it
   * calls verifyCertificate; the first one that returns true is appended and becomes the next
   * step. Self-issued certificates end the chain. Candidates that fail or throw CryptoException
   * are skipped, and the walk stops when none verifies.
   */
  private void addChain (CertificateChoice entry, Vector certificates)
  {
    String match = getAlias(entry);
    String signer = getIssuerName(entry);
    if (match.equals(signer))
    {
      return;
    }


    for (int i = 0; i < entries.size(); i++)
    {
      CertificateEntry e = (CertificateEntry)entries.get(i);

      if (signer.equals(getAlias(e.choice)))
      {

        Certificate2 c = new Certificate2(CodecUtils.wrapPem(encodeCertificate(e.choice), "CERTIFICATE"));
        try
        {
          if (KeyCertUtil.verifyCertificate(entry.certificate, c))
          {
            certificates.add(c);
            addChain(e.choice, certificates);
            return;
          }
        }
        catch (CryptoException ignored)
        {
        }

      }
    }
  }


  @Override
  public void applyConfig (CertificateManager mgr)
    throws Exception
  {
    CertificateChoice cert = null;

    // Reports each entry to the manager in parse order, as PEM with its alias, issuer and serial;
    // the final flag is false for every call.
    for (int i = 0; i < entries.size(); i++)
    {
      cert = ((CertificateEntry)entries.get(i)).choice;
      mgr.fireCertList(CodecUtils.wrapPem(encodeCertificate(cert), "CERTIFICATE"), getAlias(cert), getIssuerName(cert), getSerialHex(cert), false);
    }
  }


  @Override
  public Certificate[] getCertificateChain (String alias)
  {
    // Reuses listEntries, so leaf selection and chain order are the same, and converts each PEM
    // certificate to a Java Certificate.
    Certificate2[] list = listEntries(alias);
    Certificate[] javaCerts = new Certificate[list.length];
    for (int i = 0; i < list.length; i++)
    {
      javaCerts[i] = KeyCertUtil.parseCertificate(list[i].getEncoded());
    }
    return javaCerts;
  }


  @Override
  public void importKeyPair (String alias, Certificate javaCerts, PrivateKey key, String password, Certificate[] chain)
  {
    throw new CertificateException(702, "Functionality not available");
  }


  @Override
  public void storeKeyPair (String alias, int keySize, int hashAlgorithm, int subjectOID, Certificate2 userCert, CertificateInfo subjCertInfo, Vector subjFullChain, String storeType, int format, String password)
  {
    throw new CertificateException(702, "Functionality not available");
  }


  @Override
  public X509Certificate getCertificate ()
  {
    // Parses the bytes saved by the last matchCertificate; returns null before any lookup or when
    // those bytes are empty.
    if (certificateBytes != null && certificateBytes.length > 0)
    {
      return KeyCertUtil.parseCertificate(certificateBytes);
    }
    else
    {
      return null;
    }
  }


  @Override
  public void setCertificate (X509Certificate certificate)
  {
    throw new CertificateException(702, "Functionality not available");
  }
}
