/*
 * Converts keys and certificates between JDK key objects, byte-array key holders (RsaKeyParams,
 * DsaKeyParams, EcKeyParams) and text or DER forms, and builds signed certificates and PKCS#12
 * files. Keys come from Certificate2 or the java.security key interfaces. For XML they are resized
 * to fixed widths; for DER structures they get padLeadingZero. createPkcs12 generates a key and
 * has createCertificate issue and sign a certificate for it. It then packs the key and certificate
 * bags under password encryption and a MAC. Other helpers parse and print distinguished names,
 * subject alternative names and certificate requests, and turn private keys into encrypted PEM or
 * PKCS#8 text.
 */
package SeldeDex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Every member is static, so the class is used without instances; the static fields, OID_NAMES
 * among them, are shared by all callers.
 */
class KeyCertUtil
{
    /**
     * Bit masks for the key-usage byte, highest bit first; entry i pairs with KEY_USAGE_NAMES[i],
     * so a usage byte of 0xA0 (128 + 32) means Digital Signatures and Key Encryption.
     */
    public static final int[] KEY_USAGE_BITS = { 128, 64, 32, 16, 8, 4, 2, 1 };

    /**
     * Display names in the same order as KEY_USAGE_BITS; both arrays must keep eight matching
     * entries for the index pairing to hold.
     */
    public static final String[] KEY_USAGE_NAMES = {
        "Digital Signatures",
        "Key Authentication",
        "Key Encryption",
        "Data Encryption",
        "Key Agreement",
        "Certificate Signing",
        "Key Signing",
        "Encryption Only"
    };

    /**
     * Picks the date layout from the tag. Tag 24 is tried against the listed four-digit-year
     * patterns, with or without fractional seconds and a trailing Z. Every other tag is treated as
     * a two-digit-year time and handed to DateUtils.parseUtc after the century fix below.
     */
    public static Date parseDate(int tag, String value)
    {
        if (tag == 24)
        {
            return DateUtils.parseWithFormats(value, new String[] {
                "yyyyMMddHH",
                "yyyyMMddHHmm",
                "yyyyMMddHHmmss",
                "yyyyMMddHHmmss.SSS",
                "yyyyMMddHH'Z'",
                "yyyyMMddHHmm'Z'",
                "yyyyMMddHHmmss'Z'",
                "yyyyMMddHHmmss.SSS'Z'"
                }, true);
        }
        else
        {
            // Two-digit years below 50 get a "20" prefix, so "300101120000Z" becomes
            // "20300101120000Z"; years 50 to 99 are passed on unchanged. formatUtcTime applies the
            // same 2050 split when writing.
            if (CodecUtils.parseInt(value.substring(0, 2)) < 50) value = "20" + value;
            return DateUtils.parseUtc(value);
        }
    }

    /**
     * Captures a PEM block framed by 4 or 5 dashes. Group 3 is the label, for example RSA PRIVATE
     * KEY or CERTIFICATE, and group 8 holds any "Name: value" header lines with backslash
     * continuations. Group 9 is the base64 body and group 10 the END line, which must repeat the
     * same dashes and label through the back-references.
     */
    public static RegexPattern PEM_BLOCK_PATTERN = new RegexPattern("((-{4,5})[ \\t]?BEGIN ((((?:(.+) )?(PRIVATE|PUBLIC)) KEY)|CERTIFICATE)[ \\t]?\\2)(?:[\\r\\n|\\r|\\n]*)((?:.*:(?:[ \\t](?:[^\\\\\\r\\n]*(?:\\\\(?:\\r\\n|\\r|\\n)?)?)*)?(?:\\r\\n|\\r|\\n))*)(?:[\\r\\n|\\r|\\n]*)((?:[a-zA-Z0-9+/]+={0,2}(?:[\\r\\n|\\r|\\n]+))+)(\\2[ \\t]?END \\3[ \\t]?\\2)(?:[\\r\\n|\\r|\\n]*)", 6);
    /**
     * Matches one header line: group 1 is the name up to the colon and group 2 the value, which
     * may continue onto following lines when a line ends with a backslash.
     */
    public static RegexPattern HEADER_PATTERN = new RegexPattern("([^: \\t\\r\\n]+)[ \\t]*:((?:[^\\\\\\r\\n]*(?:[ \\t]*\\\\(?:\\r\\n|\\r|\\n))*)+)(?:\\r\\n|\\r|\\n)", 6);
    /**
     * Matches a one-line public key: group 1 is the key type (ssh-rsa, ssh-dsa, ssh-dss or an
     * ecdsa-sha2-nistp type for 256, 384 or 521), group 6 the base64 blob and group 7 an optional
     * trailing comment.
     */
    public static RegexPattern SSH_KEY_PATTERN = new RegexPattern("((ssh-(rsa|dsa|dss))|(ecdsa-sha2-nistp(256|384|521))) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?", 6);
    /**
     * Matches a version 1 or 2 key file holding an rsa or dss key, with fields in fixed order. The
     * nine groups capture the version, the key type and the encryption name (aes256-cbc or none,
     * the names decryptAes256Key accepts). Then come the comment, the public line count and base64
     * text, the private line count and base64 text, and the MAC hex.
     */
    public static RegexPattern PUTTY_KEY_PATTERN = new RegexPattern("PuTTY-User-Key-File-(1|2):[ \\t]*ssh-(rsa|dss)[ \\t]*(?:[\\r\\n|\\r|\\n]*)Encryption:[ \\t]*(aes256-cbc|none)[ \\t]*(?:[\\r\\n|\\r|\\n]*)Comment:[ \\t]*(.*)[ \\t]*(?:[\\r\\n|\\r|\\n]*)Public-Lines:[ \\t]*(\\d+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)([a-zA-Z0-9+/\\s]+={0,2})[ \\t]*(?:[\\r\\n|\\r|\\n]*)Private-Lines:[ \\t]*(\\d+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)([a-zA-Z0-9+/\\s]+={0,2})[ \\t]*(?:[\\r\\n|\\r|\\n]*)Private-MAC:[ \\t]*([a-zA-Z0-9]+)[ \\t]*(?:[\\r\\n|\\r|\\n]*)", 6);

    /**
     * Maps attribute OID strings to the short labels used in distinguished-name text; read
     * forwards by lookupOidName and in reverse by findOidByName.
     */
    protected static Hashtable OID_NAMES = new Hashtable();
    public static int oidIndex = 0;

    /**
     * Fills OID_NAMES once when the class loads, before any name formatting or parsing can use it.
     * Each short label must stay unique, because findOidByName returns the first OID whose label
     * matches.
     */
    static
    {
        SocketUtils.put(OID_NAMES, "1.2.840.113549.1.9.1", "E");
        SocketUtils.put(OID_NAMES, "2.5.4.3", "CN");
        SocketUtils.put(OID_NAMES, "2.5.4.6", "C");
        SocketUtils.put(OID_NAMES, "2.5.4.7", "L");
        SocketUtils.put(OID_NAMES, "2.5.4.8", "S");
        SocketUtils.put(OID_NAMES, "2.5.4.9", "STREET");
        SocketUtils.put(OID_NAMES, "2.5.4.10", "O");
        SocketUtils.put(OID_NAMES, "2.5.4.11", "OU");
        SocketUtils.put(OID_NAMES, "2.5.4.12", "T");
        SocketUtils.put(OID_NAMES, "2.5.4.17", "PostalCode");
        SocketUtils.put(OID_NAMES, "2.5.4.4", "SN");
        SocketUtils.put(OID_NAMES, "2.5.4.42", "G");
        SocketUtils.put(OID_NAMES, "2.5.4.43", "I");
    }

    /**
     * Returns null for an OID with no label, which formatDistinguishedName takes as the signal to
     * keep the dotted OID.
     */
    public static String lookupOidName(String oid)
    {
        return (String)SocketUtils.get(OID_NAMES, oid);
    }

    private static String findOidByName(String name)
    {
        KeyEnumerator en = SocketUtils.keys(OID_NAMES);
        while (en.hasNext())
        {
            String oid = (String)en.next();
            if (name.equals((String)SocketUtils.get(OID_NAMES, oid))) return oid;
        }
        return name;
    }

    /**
     * Chooses the DER string tag for an attribute value: 22 (IA5String) for the four listed OIDs,
     * among them the one OID_NAMES labels E, and 19 (PrintableString) for every other attribute.
     */
    private static int getStringType(String oid)
    {
        if (oid.equals("1.2.840.113549.1.9.1") || oid.equals("0.9.2342.19200300.100.1.2.25")
            || oid.equals("0.9.2342.19200300.100.1.3") || oid.equals("1.2.840.113549.1.9.2")) return 22;
        return 19;
    }

    /**
     * Flattens every RDN and every entry inside it into one comma-separated list in stored order;
     * entries CN=host and O=Example give "CN=host, O=Example". Multi-valued RDNs lose their
     * grouping, since all entries are joined the same way.
     */
    public static String formatDistinguishedName(DistinguishedName name)
    {
        Vector rdns = name.rdns;
        String nameStr = "";
        for (int i = 0; i < rdns.size(); i++)
        {
            Vector att = ((RelativeDn)rdns.get(i)).entries;
            for (int j = 0; j < att.size(); j++)
            {
                NameEntry entry = (NameEntry)att.get(j);
                String type = entry.type.oid;
                String value;
                // Tag 30 values are stored as UTF-16BE (BMPString) text; all other string tags are
                // read byte for byte as ASCII.
                if (entry.value.tag == 30) value = CodecUtils.decodeString(entry.value.value, "UTF-16BE");
                else value = CodecUtils.toAsciiString(entry.value.value);
                // Quoting values that contain a comma lets parseDistinguishedName read them back
                // as one value instead of splitting them.
                if (value.indexOf(",") >= 0) value = "\"" + value + "\"";
                // Known OIDs print as their short label; others stay in dotted form, which
                // findOidByName still accepts when the text is parsed back.
                if (lookupOidName(type) != null) type = lookupOidName(type);
                nameStr += (nameStr.length() > 0 ? ", " : "") + type + "=" + value;
            }
        }
        return nameStr;
    }

    /**
     * Parses "TYPE=value, TYPE=value" text with a small state machine. Each finished pair becomes
     * its own single-entry RDN, so CN=a, O="x, y" yields two RDNs with values a and x, y. Spaces
     * are dropped from types but kept in values.
     */
    public static DistinguishedName parseDistinguishedName(String nameStr)
    {
        DistinguishedName name = new DistinguishedName();
        StringBuffer currentType = new StringBuffer(), currentValue = new StringBuffer();
        // inType starts true because every pair opens with its type; submit marks a finished pair
        // to be stored.
        boolean inType = true, inQuote = false, submit = false;
        for (int i = 0; i < nameStr.length(); i++)
        {
            char ch = nameStr.charAt(i);
            if (inType)
            {
                // Spaces anywhere in the type are dropped, so " O" after a comma reads as O.
                if (ch == '=') inType = false;
                else if (ch != ' ') currentType.append(ch);
                // continue skips the end-of-string check below, so input that ends while a type is
                // still being read, or right at its '=', never submits that last pair.
                continue;
            }
            else if (inQuote)
            {
                if (ch == '"') inQuote = false;
                else currentValue.append(ch);
            }
            else
            {
                // Quote characters only switch quoting on and off and are not stored; everything
                // between them, commas included, goes into the value.
                if (ch == '"') inQuote = true;
                else if (ch == ',')
                {
                    // An unquoted comma ends the value and switches back to reading the next type.
                    inType = true;
                    submit = true;
                }
                else currentValue.append(ch);
            }
            // The final character forces a submit so the last pair, which has no trailing comma,
            // is kept.
            if (i == nameStr.length() - 1) submit = true;
            if (submit)
            {
                NameEntry entry = new NameEntry();
                // Short labels are turned back into OIDs, the string tag is then chosen from that
                // OID, and the value is stored as UTF-8 bytes.
                String type = findOidByName(currentType.toString());
                entry.type.oid = type;
                entry.value.tag = getStringType(type);
                entry.value.value = CodecUtils.toUtf8Bytes(currentValue.toString());
                RelativeDn rdn = new RelativeDn();
                rdn.add(entry);
                name.add(rdn);
                currentType = new StringBuffer();
                currentValue = new StringBuffer();
                submit = false;
            }
        }
        return name;
    }

    /**
     * Formats a date in GMT for a certificate validity field. Both the two-digit-year and
     * four-digit-year forms are built, and the two-digit one is kept for years before 2050.
     * 2030-01-02 03:04:05 gives "300102030405Z" and the same moment in 2051 gives
     * "20510102030405Z".
     */
    public static String formatUtcTime(Date date)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String utcTime = sdf.format(date) + "Z";
        sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String genTime = sdf.format(date) + "Z";
        // The text comparison runs on the four-digit year, so "2049" selects the short form and
        // "2050" the long one, matching the split parseDate undoes.
        if (genTime.substring(0, 4).compareTo("2050") < 0) return utcTime;
        return genTime;
    }

    /**
     * Reads both keys from the certificate and casts them to the RSA interfaces, so it must only
     * be called for an RSA certificate. An empty subject drops the public key and a missing
     * private key drops the private one. With both dropped, convertRsaKey returns null.
     */
    public static Object buildRsaKey(Certificate2 certificate)
    {
        RSAPrivateKey priv = (RSAPrivateKey)certificate.getPrivateKey();
        RSAPublicKey pub = (RSAPublicKey)certificate.getPublicKey();
        if (certificate.getSubjectName().length() <= 0) pub = null;
        if (!certificate.hasPrivateKey()) priv = null;
        return convertRsaKey(priv, pub);
    }

    /**
     * Copies the key numbers into an RsaKeyParams as BigInteger.toByteArray output. The private
     * key is applied second, so its modulus overwrites the public one, and a CRT private key also
     * supplies the public exponent and the five CRT values. A non-CRT private key given without a
     * public key leaves the public exponent null.
     */
    public static Object convertRsaKey(RSAPrivateKey keyPriv, RSAPublicKey keyPub)
    {
        if (keyPriv == null && keyPub == null) return null;
        RsaKeyParams key = new RsaKeyParams();
        if (keyPub != null)
        {
            key.modulus = toUnsignedBytes(keyPub.getModulus());
            key.publicExponent = toUnsignedBytes(keyPub.getPublicExponent());
        }
        if (keyPriv != null)
        {
            key.modulus = toUnsignedBytes(keyPriv.getModulus());
            key.privateExponent = toUnsignedBytes(keyPriv.getPrivateExponent());
            if (keyPriv instanceof RSAPrivateCrtKey)
            {
                RSAPrivateCrtKey privCrt = (RSAPrivateCrtKey)keyPriv;
                key.publicExponent = toUnsignedBytes(privCrt.getPublicExponent());
                key.prime1 = toUnsignedBytes(privCrt.getPrimeP());
                key.prime2 = toUnsignedBytes(privCrt.getPrimeQ());
                key.exponent1 = toUnsignedBytes(privCrt.getPrimeExponentP());
                key.exponent2 = toUnsignedBytes(privCrt.getPrimeExponentQ());
                key.coefficient = toUnsignedBytes(privCrt.getCrtCoefficient());
            }
        }
        return key;
    }

    public static Object buildDsaKey(Certificate2 certificate)
    {
        DSAPrivateKey priv = (DSAPrivateKey)certificate.getPrivateKey();
        DSAPublicKey pub = (DSAPublicKey)certificate.getPublicKey();
        if (certificate.getSubjectName().length() <= 0) pub = null;
        if (!certificate.hasPrivateKey()) priv = null;
        return convertDsaKey(priv, pub);
    }

    /**
     * Same shape as convertRsaKey: y comes from the public key and x from the private key. p, q
     * and g come from whichever key is applied last, the private one when present. With neither
     * key it returns null.
     */
    public static Object convertDsaKey(DSAPrivateKey keyPriv, DSAPublicKey keyPub)
    {
        DSAParams dsa = null;
        if (keyPriv == null && keyPub == null) return null;
        DsaKeyParams key = new DsaKeyParams();
        if (keyPub != null)
        {
            key.publicValue = toUnsignedBytes(keyPub.getY());
            dsa = keyPub.getParams();
        }
        if (keyPriv != null)
        {
            key.privateValue = toUnsignedBytes(keyPriv.getX());
            dsa = keyPriv.getParams();
        }
        if (dsa != null)
        {
            key.p = toUnsignedBytes(dsa.getP());
            key.g = toUnsignedBytes(dsa.getG());
            key.q = toUnsignedBytes(dsa.getQ());
        }
        return key;
    }

    /**
     * Collects the secret scalar S and the public point's affine x and y. Here the public key is
     * applied last, so its curve parameters win. The curve must be one EcCurves.indexOf knows,
     * otherwise error 280 is thrown; with neither key the result is null.
     */
    public static Object convertEcKey(ECPrivateKey keyPriv, ECPublicKey keyPub)
    {
        ECParameterSpec ec = null;
        if (keyPriv == null && keyPub == null) return null;
        EcKeyParams key = new EcKeyParams();
        if (keyPriv != null)
        {
            key.privateValue = toUnsignedBytes(keyPriv.getS());
            ec = keyPriv.getParams();
        }
        if (keyPub != null)
        {
            key.x = toUnsignedBytes(keyPub.getW().getAffineX());
            key.y = toUnsignedBytes(keyPub.getW().getAffineY());
            ec = keyPub.getParams();
        }
        if (ec != null)
        {
            key.curveIndex = EcCurves.indexOf(ec);
            if (key.curveIndex == -1) throw new CertificateException(280, "Error decoding key: unsupported EC curve.");
        }
        return key;
    }

    /**
     * Resizes the key values in place to lengths derived from p so XML output has fixed-width
     * fields; p must be set. p, g and y get the full length and q and x the subgroup length chosen
     * from it, while j is left untouched.
     */
    public static void normalizeDsaKey(DsaKeyParams key)
    {
        // Rounds p's bit length plus 8 down to a multiple of 64, which absorbs a sign byte. A
        // 129-byte p gives (1032 + 8) / 64 * 64 = 1024 bits, and so does a plain 128-byte p, (1024
        // + 8) / 64 * 64.
        int len = ((key.p.length * 8) + 8) / 64 * 64;
        key.publicValue = padBytes(len / 8, key.publicValue);
        key.g = padBytes(len / 8, key.g);
        key.p = padBytes(len / 8, key.p);
        // Subgroup length follows the size of p: below 2048 bits it is 160 bits (20 bytes), below
        // 3072 it is 224, otherwise 256.
        int qlen = (len < 2048 ? 160 : (len < 3072 ? 224 : 256));
        key.q = padBytes(qlen / 8, key.q);
        key.privateValue = padBytes(qlen / 8, key.privateValue);
    }

    /**
     * Does nothing without a modulus. Otherwise it resizes the modulus and private exponent to the
     * rounded key length and the primes, CRT exponents and coefficient to half of it. The public
     * exponent keeps its own length.
     */
    public static void normalizeRsaKey(RsaKeyParams key)
    {
        if (key.modulus == null) return;
        // Rounds the modulus byte count to a multiple of 8, remainders 4 to 7 going up, then
        // converts to bits. 129 bytes give 128 bytes (1024 bits), and 127 bytes give the same, so
        // a sign byte and a short top byte are both evened out.
        int len = ((key.modulus.length - (key.modulus.length % 8)) + (key.modulus.length % 8 < 4 ? 0 : 8)) * 8;
        key.modulus = padBytes(len / 8, key.modulus);
        key.privateExponent = padBytes(len / 8, key.privateExponent);
        key.prime1 = padBytes(len / 16, key.prime1);
        key.prime2 = padBytes(len / 16, key.prime2);
        key.exponent2 = padBytes(len / 16, key.exponent2);
        key.coefficient = padBytes(len / 16, key.coefficient);
        key.exponent1 = padBytes(len / 16, key.exponent1);
    }

    /**
     * Fits key to newLen bytes, keeping its low-order bytes at the end. Leading zeros are added
     * when it is short, and leading bytes are dropped when it is long. newLen 4 with {1, 2} gives
     * {0, 0, 1, 2}, and newLen 2 with {0, 1, 2} gives {1, 2}. Null stays null, and an array
     * already of that length is returned as is.
     */
    public static byte[] padBytes(int newLen, byte[] key)
    {
        if (key == null) return null;
        int keyLen = newLen - key.length;
        if (keyLen != 0)
        {
            byte[] newKey = new byte[key.length + keyLen];
            // When growing, the old bytes are copied after keyLen zero bytes; when shrinking, the
            // first -keyLen bytes are skipped.
            if (keyLen > 0) System.arraycopy(key, 0, newKey, keyLen, key.length);
            else System.arraycopy(key, -keyLen, newKey, 0, newKey.length);
            return newKey;
        }
        return key;
    }

    /**
     * Key type 1 is handled as RSA and 2 as DSA, each going through its buildXxxKey method and XML
     * writer. A null certificate, any other type, or a certificate yielding neither key gives an
     * empty string.
     */
    public static String keyToXml(Certificate2 certificate, boolean includePrivate)
    {
        if (certificate == null) return "";
        if (certificate.getKeyType() == 1)
        {
            Object oKey = buildRsaKey(certificate);
            if (oKey == null) return "";
            RsaKeyParams key = (RsaKeyParams)oKey;
            return rsaKeyToXml(key, includePrivate);
        }
        else if (certificate.getKeyType() == 2)
        {
            Object oKey = buildDsaKey(certificate);
            if (oKey == null) return "";
            DsaKeyParams key = (DsaKeyParams)oKey;
            return dsaKeyToXml(key, includePrivate);
        }
        return "";
    }

    /**
     * Normalizing first changes the caller's RsaKeyParams arrays in place. Each element is written
     * only when its value is non-empty: Modulus and Exponent, then for private output P, Q, DP,
     * DQ, InverseQ and D.
     */
    public static String rsaKeyToXml(RsaKeyParams key, boolean includePrivate)
    {
        StringBuffer keyBuf = new StringBuffer();
        KeyCertUtil.normalizeRsaKey(key);
        keyBuf.append("<RSAKeyValue>");
        appendXmlElement(keyBuf, "Modulus", key.modulus);
        appendXmlElement(keyBuf, "Exponent", key.publicExponent);
        if (includePrivate)
        {
            appendXmlElement(keyBuf, "P", key.prime1);
            appendXmlElement(keyBuf, "Q", key.prime2);
            appendXmlElement(keyBuf, "DP", key.exponent1);
            appendXmlElement(keyBuf, "DQ", key.exponent2);
            appendXmlElement(keyBuf, "InverseQ", key.coefficient);
            appendXmlElement(keyBuf, "D", key.privateExponent);
        }
        keyBuf.append("</RSAKeyValue>");
        return keyBuf.toString();
    }

    /**
     * normalizeDsaKey resizes the caller's arrays first. P, Q, G, Y and J are written when
     * present, and X only for private output.
     */
    public static String dsaKeyToXml(DsaKeyParams key, boolean includePrivate)
    {
        normalizeDsaKey(key);
        StringBuffer keyBuf = new StringBuffer();
        keyBuf.append("<DSAKeyValue>");
        appendXmlElement(keyBuf, "P", key.p);
        appendXmlElement(keyBuf, "Q", key.q);
        appendXmlElement(keyBuf, "G", key.g);
        appendXmlElement(keyBuf, "Y", key.publicValue);
        appendXmlElement(keyBuf, "J", key.j);
        if (includePrivate) appendXmlElement(keyBuf, "X", key.privateValue);
        keyBuf.append("</DSAKeyValue>");
        return keyBuf.toString();
    }

    /**
     * Skips null or empty values so absent parts leave no empty tags; the bytes are turned into
     * text by CodecUtils.encodeLines between the opening and closing tags.
     */
    private static void appendXmlElement(StringBuffer buffer, String name, byte[] value)
    {
        if (value == null || value.length <= 0) return;
        buffer.append("<" + name + ">");
        buffer.append(CodecUtils.bytesToString(CodecUtils.encodeLines(value, false)));
        buffer.append("</" + name + ">");
    }

    /**
     * Returns BigInteger.toByteArray, a two's-complement form that gains a leading zero byte when
     * the top bit is set; normalizeRsaKey and normalizeDsaKey trim such bytes later.
     */
    private static byte[] toUnsignedBytes(BigInteger value)
    {
        if (value == null) return null;
        return value.toByteArray();
    }

    /**
     * Store types 2 and 3 open a PKCS12 keystore and any other type a JKS one. A non-empty
     * provider name is passed to KeyStore.getInstance, and any lookup failure becomes error 271.
     * The store comes back unloaded, so the caller must load it before use.
     */
    public static KeyStore openKeyStore(int storeType, String provider)
    {
        String type = "jks";
        if (storeType == 2 || storeType == 3) type = "pkcs12";
        try
        {
            return provider != null && provider.length() > 0 ? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
        }
        catch (Exception ex)
        {
            throw new CertificateException(271, "Cannot open certificate store: " + CertificateException.messageOf(ex));
        }
    }

    /**
     * Opens the file first so a missing or unreadable file yields error 303, then reads exactly
     * File.length() bytes. Read failures give error 305, and the stream is closed in every case.
     */
    public static byte[] readFileBytes(String filePath)
    {
        FileInputStream stream;
        try
        {
            stream = new FileInputStream(filePath);
        }
        catch (IOException eF)
        {
            throw new CertificateException(303, "Could not open file (" + filePath + ").");
        }

        try
        {
            // The size is read once and cast to int, so the file must fit in an int-sized array;
            // an empty file returns an empty array after a zero-length read.
            int len = (int)new File(filePath).length();
            byte[] fileRead = new byte[len];
            int offset = 0, read;
            while ((read = stream.read(fileRead, offset, len - offset)) > 0 && offset < len) offset += read;
            // Reaching the end of the stream before len bytes, for example when the file shrinks
            // after its size was read, is reported as unexpected EOF.
            if (offset < len) throw new CertificateException(305, "Could not read file contents: reached unexpected EOF (" + filePath + ").");
            return fileRead;
        }
        catch (IOException eR)
        {
            throw new CertificateException(305, "Could not read file contents (" + filePath + ").");
        }
        finally
        {
            try { stream.close(); } catch (IOException eS) { }
        }
    }

    /**
     * Hashes input with the digest named by agl and formats the hash with CodecUtils.formatBytes.
     * Null or empty input gives an empty string. If the digest cannot be created or run, the
     * exception is dropped and zero hash bytes are formatted instead.
     */
    public static String digestHex(String agl, byte[] input)
    {
        if (input == null || input.length == 0) return "";
        byte[] hashed = new byte[] { };
        try
        {
            hashed = Digest.forName(agl).digest(input);
        }
        catch (Exception e)
        {
        }
        return CodecUtils.toAsciiString(CodecUtils.formatBytes(8, hashed, 0, hashed.length));
    }

    /**
     * Returns the input unchanged when no PEM block is found. Otherwise it returns the group 9
     * body, still base64 text with its line breaks, as bytes passed through padFirstByte.
     */
    protected static byte[] unwrapPemBody(byte[] pem)
    {
        RegexMatch m = PEM_BLOCK_PATTERN.scan(CodecUtils.bytesToString(pem));
        if (!m.hasMatch()) return pem;
        return padFirstByte(CodecUtils.stringToBytes(m.group(9)));
    }

    /**
     * Runs the bytes through CodecUtils.padBytes with 1 when CodecUtils.isNonNegative rejects
     * them, and returns them unchanged otherwise.
     */
    public static byte[] padFirstByte(byte[] bs)
    {
        if (!CodecUtils.isNonNegative(bs)) bs = CodecUtils.padBytes(1, bs);
        return bs;
    }

    /**
     * Shorthand for decryptPemBlock with no extra value, zero hash iterations and no cipher IV
     * override.
     */
    public static byte[] decryptPemData(byte[] data, String algorithm, String password, byte[] iv, boolean padded)
    {
        return decryptPemBlock(data, algorithm, password, iv, padded, null, 0, null);
    }

    /**
     * Here password carries the cipher name: null or "none" returns the data untouched, the three
     * 3DES names select a 24-byte key and AES-128-CBC a 16-byte key, and any other name is error
     * 271. DerSequenceCodec derives the key from algorithm, extra, the IV and hashIter, and the
     * data is then decrypted with padding mode 1.
     */
    public static byte[] decryptPemBlock(byte[] data, String algorithm, String password, byte[] iv, boolean padded, String extra, int hashIter, byte[] passphrase)
    {
        if (password != null && !password.equalsIgnoreCase("none"))
        {
            int keySize = 0;
            String alg = "";
            // The 3DES names must match exactly, while AES-128-CBC is compared without regard to
            // case.
            if (password.equals("DES-EDE3-CBC") || password.equals("3des-cbc") || password.equals("DES-EDE3-CFB"))
            {
                keySize = 24;
                alg = "3des";
            }
            else if (password.equalsIgnoreCase("AES-128-CBC"))
            {
                keySize = 16;
                alg = "aes";
            }
            else throw new CertificateException(271, "Cannot open certificate store: unknown algorithm identifer \"" + password + "\".");
            byte[] derivedKey = new byte[keySize];
            byte[] derivedIv = null;
            // An 8-byte IV is derived only for padded input; unpadded input uses the caller's iv
            // as the cipher IV.
            if (padded) derivedIv = new byte[8];

            CipherBase tDes;
            try
            {
                tDes = CryptoUtils.getCipher(alg);
            }
            catch (Exception e)
            {
                throw new CertificateException(271, CertificateException.messageOf(e));
            }
            // Names ending in CFB select mode 4 and all others mode 1, so DES-EDE3-CFB is the only
            // accepted name that changes mode.
            CryptoUtils.setMode(tDes, password.endsWith("CFB") ? 4 : 1);
            CryptoUtils.setPadding(tDes, 1);

            try
            {
                DerSequenceCodec ds = new DerSequenceCodec();
                if (extra != null) ds.setExtra(extra);
                ds.setAlgorithm(algorithm);
                // The deriver sees at most the first 8 IV bytes, so a 16-byte IV is cut to 8 for
                // derivation while the full array can still serve as the cipher IV.
                if (iv != null && iv.length > 8) ds.setIv(CodecUtils.copyRange(iv, 0, 8));
                else ds.setIv(iv);
                ds.deriveKey(hashIter, derivedKey, derivedIv, padded);
                byte[] cipherIv = padded ? derivedIv : iv;
                // A non-empty passphrase array replaces whichever cipher IV was chosen, leaving iv
                // to feed the deriver only.
                if (passphrase != null && passphrase.length > 0) cipherIv = passphrase;
                data = tDes.createDecryptor(derivedKey, cipherIv).process(data, 0, data.length);
            }
            catch (Exception e)
            {
                throw new CertificateException(271, "Cannot open certificate store: could not decrypt data (" + CertificateException.messageOf(e) + ").");
            }
        }
        return data;
    }

    /**
     * Passes an empty cipher name to pkcs12Decrypt, which then selects 3DES with a 24-byte key in
     * mode 1; the result is data in encrypted form, which wrapPemEncrypted relies on.
     */
    public static byte[] decryptData(byte[] data, String algorithm, byte[] iv)
    {
        return pkcs12Decrypt(data, algorithm, "", iv, null, 0, null);
    }

    /**
     * Selects the cipher from password as decryptPemBlock does, except that a blank value also
     * means 3DES. It derives the key through DerSequenceCodec and runs the data through an
     * encryptor, so the output is ciphertext. Padding mode 2 is used and no IV is derived; the
     * cipher IV is iv unless passphrase is non-empty.
     */
    public static byte[] pkcs12Decrypt(byte[] data, String algorithm, String password, byte[] iv, String extra, int hashIter, byte[] passphrase)
    {
        int keySize = 0;
        String alg = "";
        if (CodecUtils.isBlank(password))
        {
            keySize = 24;
            alg = "3des";
        }
        else if (password.equals("DES-EDE3-CBC") || password.equals("3des-cbc") || password.equals("DES-EDE3-CFB"))
        {
            keySize = 24;
            alg = "3des";
        }
        else if (password.equalsIgnoreCase("AES-128-CBC"))
        {
            keySize = 16;
            alg = "aes";
        }
        else throw new CertificateException(271, "Cannot open certificate store: unknown algorithm identifer \"" + password + "\".");
        byte[] derivedKey = new byte[keySize];

        CipherBase tDes;
        try
        {
            tDes = CryptoUtils.getCipher(alg);
        }
        catch (Exception e)
        {
            throw new CertificateException(271, CertificateException.messageOf(e));
        }
        CryptoUtils.setMode(tDes, password.endsWith("CFB") ? 4 : 1);
        CryptoUtils.setPadding(tDes, 2);

        try
        {
            DerSequenceCodec ds = new DerSequenceCodec();
            if (extra != null) ds.setExtra(extra);
            ds.setAlgorithm(algorithm);
            if (iv != null && iv.length > 8) ds.setIv(CodecUtils.copyRange(iv, 0, 8));
            else ds.setIv(iv);
            ds.deriveKey(hashIter, derivedKey, null, false);
            byte[] cipherIv = iv;
            if (passphrase != null && passphrase.length > 0) cipherIv = passphrase;
            // Failures during derivation or encryption are reported as error 271 with the cause's
            // message.
            data = tDes.createEncryptor(derivedKey, cipherIv).process(data, 0, data.length);
        }
        catch (Exception e)
        {
            throw new CertificateException(271, "Could not encrypt data (" + CertificateException.messageOf(e) + ").");
        }
        return data;
    }

    /**
     * Encrypts data with a fresh random 8-byte IV and PEM-encodes the ciphertext under label with
     * a Proc-Type and DEK-Info header. algorithm reaches the key deriver through decryptData.
     */
    public static byte[] wrapPemEncrypted(byte[] data, String label, String algorithm)
    {
        byte[] iv = CryptoUtils.randomBytes(8);
        data = decryptData(data, algorithm, iv);
        // The header names DES-EDE3-CBC because decryptData always uses 3DES in mode 1, and
        // carries the IV as hex; the trailing blank line ends the header section.
        String hdr = "Proc-Type: 4,ENCRYPTED\r\nDEK-Info: DES-EDE3-CBC," + CodecUtils.bytesToString(CodecUtils.encodeHex(8, iv, true)) + "\r\n\r\n";
        return CodecUtils.pemEncodeWithHeader(data, label, 5, 64, hdr);
    }

    /**
     * Only aes256-cbc, in any case, is decrypted; null or "none" returns data untouched and any
     * other name is error 271. The 32-byte AES key comes from two digests of a 4-byte counter
     * followed by the password bytes. Decryption runs in mode 1 with a newly allocated 16-byte
     * array as IV.
     */
    public static byte[] decryptAes256Key(byte[] data, String password, String encoding)
    {
        if (encoding != null && !encoding.equalsIgnoreCase("none"))
        {
            encoding = encoding.toLowerCase();
            if (encoding.equals("aes256-cbc"))
            {
                CipherBase aes;
                try
                {
                    aes = CryptoUtils.getCipher("aes");
                }
                catch (Exception e)
                {
                    throw new CertificateException(271, CertificateException.messageOf(e));
                }
                CryptoUtils.setMode(aes, 1);
                try
                {
                    byte[] keyBytes = CodecUtils.toPasswordBytes(password);
                    byte[] derivedKey = new byte[32];
                    DigestBase hash = new DigestBase();
                    // First round: counter 0 then the password; the first 20 bytes of its digest
                    // fill key bytes 0 to 19.
                    hash.update(new byte[] { 0, 0, 0, 0 }, 0, 4, derivedKey, 0);
                    hash.write(keyBytes, 0, keyBytes.length);
                    SocketUtils.copyBytes(CryptoUtils.finish(hash), 0, derivedKey, 0, 20);
                    hash.reset();
                    // The digest is reset and repeated with counter 1; only 12 of its bytes are
                    // needed, since 20 + 12 = 32 key bytes.
                    hash.update(new byte[] { 0, 0, 0, 1 }, 0, 4, derivedKey, 20);
                    hash.write(keyBytes, 0, keyBytes.length);
                    SocketUtils.copyBytes(CryptoUtils.finish(hash), 0, derivedKey, 20, 12);
                    data = aes.createDecryptor(derivedKey, new byte[16]).process(data, 0, data.length);
                }
                catch (Exception e)
                {
                    throw new CertificateException(271, "Cannot open certificate store: could not decrypt data (" + CertificateException.messageOf(e) + ").");
                }
            }
            else throw new CertificateException(271, "Cannot open certificate store: unknown algorithm identifer \"" + encoding + "\".");
        }
        return data;
    }

    /**
     * Wraps an RSA private key as a PrivateKeyInfo. The eight key numbers are padded so DER reads
     * them as positive and encoded as an inner version-0 sequence inside the private-key octets.
     * The outside carries the RSA key OID and NULL parameters. Every component must be present and
     * non-empty, since padLeadingZero reads the first byte.
     */
    private static PrivateKeyInfo buildRsaKeyInfo(RsaKeyParams key)
    {
        RsaPrivateKeyInfo keyInfo = new RsaPrivateKeyInfo();
        keyInfo.version.intValue = 0;
        keyInfo.modulus.value = padLeadingZero(key.modulus);
        keyInfo.publicExponent.value = padLeadingZero(key.publicExponent);
        keyInfo.privateExponent.value = padLeadingZero(key.privateExponent);
        keyInfo.prime1.value = padLeadingZero(key.prime1);
        keyInfo.prime2.value = padLeadingZero(key.prime2);
        keyInfo.exponent1.value = padLeadingZero(key.exponent1);
        keyInfo.exponent2.value = padLeadingZero(key.exponent2);
        keyInfo.coefficient.value = padLeadingZero(key.coefficient);
        keyInfo.trailer.flag = false;
        PrivateKeyInfo rsaInfo = new PrivateKeyInfo();
        rsaInfo.version.intValue = 0;
        rsaInfo.algorithm.oid.oid = "1.2.840.113549.1.1.1";
        rsaInfo.privateKey.value = keyInfo.encode();
        rsaInfo.nullParams.flag = true;
        return rsaInfo;
    }

    /**
     * For DSA the domain values p, q and g go into the algorithm parameters and only the private
     * value x is encoded as the private key; x and all three parameters must be present.
     */
    private static PrivateKeyInfo buildDsaKeyInfo(DsaKeyParams key)
    {
        DsaParameters keyInfo = new DsaParameters();
        keyInfo.g.value = padLeadingZero(key.g);
        keyInfo.p.value = padLeadingZero(key.p);
        keyInfo.q.value = padLeadingZero(key.q);
        IntegerElement intInfo = new IntegerElement();
        intInfo.value = padLeadingZero(key.privateValue);
        PrivateKeyInfo dsaInfo = new PrivateKeyInfo();
        dsaInfo.version.intValue = 0;
        dsaInfo.algorithm.oid.oid = "1.2.840.10040.4.1";
        dsaInfo.algorithm.params = keyInfo;
        dsaInfo.privateKey.value = intInfo.encode();
        dsaInfo.nullParams.flag = true;
        return dsaInfo;
    }

    /**
     * Generates a fresh RSA or DSA key of keySize and issues a certificate for it through
     * createCertificate. The returned DER PFX has a plain data part holding the encrypted private
     * key bag and an encrypted-data part holding the certificate bags. A password MAC covers both,
     * and pfxPassword protects both encryptions and the MAC.
     */
    public static byte[] createPkcs12(String caPath, int serialNumber, String pfxPassword, int lifeBefore, int lifeAfter, Certificate2 selfCert,
        CertificateChain userChain, Vector selfExts, int keySize, String caHashAlg) throws Exception
    {
        getSignatureOid(caHashAlg);
        // check key algorithm (self signed or CA)
        String signAlg = "1.2.840.113549.1.1.1";
        // DSA is chosen when the issuing certificate or the chain reports DSA; in every other case
        // an RSA key is generated.
        if (selfCert != null && selfCert.getKeyAlgorithm().equals("DSA")) signAlg = "1.2.840.10040.4.1";
        else if (userChain != null && userChain.getAlgorithmName().equals("DSA")) signAlg = "1.2.840.10040.4.1";
        // generate key
        PrivateKeyInfo infoPub = null;
        Object key = null;
        if (signAlg.equals("1.2.840.113549.1.1.1"))
        {
            RsaKeyHandler rsa = new RsaKeyHandler();
            rsa.setKeySize(keySize);
            key = ((RsaKeyHandler)rsa).generate(true);
            infoPub = buildRsaKeyInfo((RsaKeyParams)key);
        }
        else if (signAlg.equals("1.2.840.10040.4.1"))
        {
            DsaKeyHandler dsa = new DsaKeyHandler();
            dsa.setKeySize(keySize);
            key = ((DsaKeyHandler)dsa).generate(true);
            infoPub = buildDsaKeyInfo((DsaKeyParams)key);
        }
        // encrypted private key
        PbeParameters pbeParams = new PbeParameters();
        // The salt array and the 2000-iteration count go into pbeParams, the same object that
        // later serves the certificate part with a refilled salt.
        byte[] salt = CryptoUtils.randomBytes(8);
        CryptoUtils.fillRandom(salt);
        pbeParams.salt.value = salt;
        pbeParams.iterations.intValue = 2000;
        EncryptedKeyInfo pkSeq = new EncryptedKeyInfo();
        pkSeq.algorithm.oid.oid = "1.2.840.113549.1.12.1.3";
        pkSeq.algorithm.params = pbeParams;
        // The key is encrypted under the PBE OID that encryptPbeData maps to a 192-bit key and
        // PbeDesCipher.
        pkSeq.data.value = encryptPbeData(infoPub.encode(), "1.2.840.113549.1.12.1.3", pbeParams.salt.value, pbeParams.iterations.intValue, pfxPassword);
        // key bag attributes
        AttributeSet idAtt = new AttributeSet();
        idAtt.type.oid = "1.2.840.113549.1.9.21";
        AsnRecord value = new AsnRecord();
        // This local key ID attribute is shared with the first certificate bag, which is how the
        // key and its certificate are paired inside the file; its value is the 4-byte form of
        // 0x01000000.
        value.value = CodecUtils.intToBytes(0x01000000);
        idAtt.values.add(value);
        AttributeSet nameAtt = new AttributeSet();
        nameAtt.type.oid = "1.2.840.113549.1.9.20";
        Random rnd = new Random();
        String randNum = "";
        // Friendly name: 18 random digits, each 0 to 8 since nextInt(9) never returns 9, stored as
        // UTF-16BE text under tag 30.
        for (int i = 0; i < 18; i++) randNum += rnd.nextInt(9);
        AsnElement bmpVal = new AsnElement();
        bmpVal.setTag(30);
        bmpVal.value = CodecUtils.encodeString(randNum, "UTF-16BE");
        nameAtt.values.add(bmpVal);
        SafeBag bag = new SafeBag();
        bag.type.oid = "1.2.840.113549.1.12.10.1.2";
        bag.value.content = pkSeq;
        bag.attributes.add(idAtt);
        bag.attributes.add(nameAtt);
        SafeContents contents = new SafeContents();
        contents.add(bag);
        OctetData octets = new OctetData();
        // The key bag is encoded to bytes here, before the shared salt array is refilled for the
        // certificate part; encoding it later would write the new salt next to a key encrypted
        // with the old one.
        octets.value = contents.encode();
        ContentInfo ci = new ContentInfo();
        ci.type.oid = "1.2.840.113549.1.7.1";
        ci.data.content = octets;
        // certificate
        CertificateSequence caSeq = createCertificate(key, caPath, serialNumber, lifeBefore, lifeAfter, selfCert, selfExts, caHashAlg);
        EncodedCertificate caBag = new EncodedCertificate();
        caBag.value = caSeq.encode();
        contents = new SafeContents();
        addCertificateBag(contents, idAtt, caBag);
        if (selfCert != null)
        {
            Certificate2[] chain = selfCert.getChain();
            for (int i = 0; i < chain.length; i++)
            {
                caBag = new EncodedCertificate();
                caBag.value = chain[i].getDer();
                addCertificateBag(contents, null, caBag);
            }
        }
        // encrypted certificate data
        CryptoUtils.fillRandom(salt);
        pbeParams.salt.value = salt;
        EncryptedDataInfo eData = new EncryptedDataInfo();
        eData.version.intValue = 0;
        eData.content.type.oid = "1.2.840.113549.1.7.1";
        eData.content.algorithm.oid.oid = "1.2.840.113549.1.12.1.6";
        eData.content.algorithm.params = pbeParams;
        // The certificate bags use the PBE OID that encryptPbeData maps to a 40-bit key and
        // PbeRc2Cipher.
        eData.content.encryptedContent.value = encryptPbeData(contents.encode(), "1.2.840.113549.1.12.1.6", pbeParams.salt.value, pbeParams.iterations.intValue, pfxPassword);
        ContentInfo caInfo = new ContentInfo();
        caInfo.type.oid = "1.2.840.113549.1.7.6";
        caInfo.data.content = eData;
        // DER
        ContentInfoSequence authSafe = new ContentInfoSequence();
        authSafe.add(ci);
        authSafe.add(caInfo);
        // MAC
        MacData mac = new MacData();
        // The MAC names the SHA-1 digest OID and uses a 20-byte random salt; computeMac derives
        // its key from pfxPassword.
        mac.digestInfo.algorithm.oid.oid = "1.3.14.3.2.26";
        mac.digestInfo.algorithm.params.setNull(false);
        byte[] macSalt = new byte[20];
        CryptoUtils.fillRandom(macSalt);
        mac.salt.value = macSalt;
        // The MAC covers authSafe.encode(), and the PFX content encodes the same unchanged
        // structure again, so both encodings must give identical bytes for the MAC to match.
        mac.digestInfo.digest.value = computeMac(authSafe.encode(), macSalt, pfxPassword);
        mac.iterations.setNull(false);
        // PKCS12
        Pkcs12Pfx pfx = new Pkcs12Pfx();
        pfx.version.intValue = 3;
        pfx.content.type.oid = "1.2.840.113549.1.7.1";
        pfx.content.data.content = new AsnRecord(authSafe.encode());
        pfx.mac = mac;
        return pfx.encode();
    }

    /**
     * Builds and signs an X.509 certificate for comboKey, which must be RsaKeyParams, DsaKeyParams
     * or EcKeyParams. The subject always comes from certPath. With a null selfCert the certificate
     * is self-issued and signed with comboKey. Otherwise the issuer is selfCert's subject and
     * selfCert's own RSA or DSA key signs it.
     */
    public static CertificateSequence createCertificate(Object comboKey, String certPath, int serialNumber, int lifeBefore, int lifeAfter, Certificate2 selfCert,
        Vector selfExts, String caHashAlg) throws CryptoException
    {
        // caHashAlg picks an RSA signature OID; a DSA key overrides it with the DSA-with-SHA1 OID,
        // and an EC key with one tied to its curve further down.
        String signAlg = getSignatureOid(caHashAlg);
        String keyAlg;
        if (comboKey instanceof DsaKeyParams)
        {
            signAlg = "1.2.840.10040.4.3";
            keyAlg = "1.2.840.10040.4.1";
        }
        else if (comboKey instanceof EcKeyParams)
        {
            signAlg = "1.2.840.10045.4.3.2";
            keyAlg = "1.2.840.10045.2.1";
        }
        else keyAlg = "1.2.840.113549.1.1.1";
        OidVersion sigVer = new OidVersion();
        // Version value 2 is how an X.509 v3 certificate is encoded.
        sigVer.intValue = 2;
        CertificateSequence sequence = new CertificateSequence();
        sequence.version.value.content = sigVer;
        // BigInteger(1, ...) reads the int's bytes as an unsigned number, so toByteArray yields a
        // positive DER integer, gaining a leading zero byte when the top bit is set.
        sequence.version.serial.value = new BigInteger(1, CodecUtils.intToBytes(serialNumber)).toByteArray();

        if (selfCert == null)
        {
            sequence.version.issuer.name = parseDistinguishedName(certPath);
        }
        else
        {
            sequence.version.issuer.name = parseDistinguishedName(selfCert.getSubject());
        }

        // notBefore is now plus lifeBefore days and notAfter is counted from notBefore, not from
        // now: lifeBefore -1 and lifeAfter 365 give a start one day ago and an end 364 days from
        // now.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, lifeBefore);
        Date notBefore = calendar.getTime();
        calendar.add(Calendar.DATE, lifeAfter);
        Date notAfter = calendar.getTime();
        sequence.version.validity.notBefore.time = formatUtcTime(notBefore);
        sequence.version.validity.notAfter.time = formatUtcTime(notAfter);
        sequence.version.subject.name = parseDistinguishedName(certPath);

        byte[] subPub = null;
        if (keyAlg.equals("1.2.840.113549.1.1.1"))
        {
            RsaKeyParams rsaKey = (RsaKeyParams)comboKey;
            RsaPublicKeyInfo keyInfo = new RsaPublicKeyInfo();
            keyInfo.exponent.value = rsaKey.publicExponent;
            keyInfo.modulus.value = rsaKey.modulus;
            subPub = keyInfo.encode();
            // The key bytes are shifted right by one so index 0 holds a zero, the unused-bits
            // count of a DER BIT STRING; the DSA, EC and signature values get the same prefix.
            byte[] subPubWrapped = new byte[subPub.length + 1];
            System.arraycopy(subPub, 0, subPubWrapped, 1, subPub.length);
            sequence.version.publicKey.algorithm.oid.oid = "1.2.840.113549.1.1.1";
            sequence.version.publicKey.bits.value = subPubWrapped;
            sequence.version.publicKey.key = keyInfo;
            sequence.version.signature.oid.oid = signAlg;
        }
        else if (keyAlg.equals("1.2.840.10040.4.1"))
        {
            DsaKeyParams rsaKey = (DsaKeyParams)comboKey;
            DsaParameters keyInfo = new DsaParameters();
            keyInfo.g.value = padLeadingZero(rsaKey.g);
            keyInfo.p.value = padLeadingZero(rsaKey.p);
            keyInfo.q.value = padLeadingZero(rsaKey.q);
            DerInteger intInfo = new DerInteger();
            intInfo.value = padLeadingZero(rsaKey.publicValue);
            subPub = intInfo.encode();
            byte[] subPubWrapped = new byte[subPub.length + 1];
            System.arraycopy(subPub, 0, subPubWrapped, 1, subPub.length);
            sequence.version.publicKey.algorithm.oid.oid = "1.2.840.10040.4.1";
            sequence.version.publicKey.bits.value = subPubWrapped;
            sequence.version.publicKey.key = intInfo;
            sequence.version.publicKey.algorithm.params = keyInfo;
            sequence.version.signature.oid.oid = signAlg;
        }
        else if (keyAlg.equals("1.2.840.10045.2.1"))
        {
            EcKeyParams rsaKey = (EcKeyParams)comboKey;
            // An EC key without both public coordinates has no point to place in the certificate,
            // so it is rejected.
            if (rsaKey.x == null || rsaKey.y == null) throw new CertificateException("No EC public key.");
            byte[] data = EcCurves.encodePoint(rsaKey.x, rsaKey.y, rsaKey.curveIndex);
            EcPoint point = new EcPoint(data);
            byte[] subPubWrapped = new byte[data.length + 1];
            System.arraycopy(data, 0, subPubWrapped, 1, data.length);
            sequence.version.publicKey.algorithm.oid.oid = "1.2.840.10045.2.1";
            sequence.version.publicKey.bits.value = subPubWrapped;
            sequence.version.publicKey.key = point;
            EcCurveOid curveOid = new EcCurveOid();
            curveOid.oid = EcdsaSigner.oidFromIndex(rsaKey.curveIndex);
            // The signature OID is replaced by the one ecCurveSignatureOid ties to the curve
            // index, so EC certificates are signed with a hash matched to the curve; indexes other
            // than 0 to 2 throw.
            signAlg = ecCurveSignatureOid(rsaKey.curveIndex);
            sequence.version.publicKey.algorithm.params = curveOid;
            sequence.version.signature.oid.oid = signAlg;
        }

        // v3 extensions
        if (selfExts != null && selfExts.size() > 0)
        {
            // Extensions are written only when selfExts is non-empty; each keeps its OID and
            // value, and a critical entry's flag is the byte FF.
            sequence.version.extensions.flag = true;
            ExtensionSequence exs = new ExtensionSequence();
            for (int i = 0; i < selfExts.size(); i++)
            {
                ExtensionEntry entry = (ExtensionEntry)selfExts.get(i);
                String oid = entry.getOid();
                ExtensionEntryEncoder extSeq = new ExtensionEntryEncoder();
                extSeq.oid.oid = oid;
                extSeq.value.value = entry.getValue();
                if (entry.isCritical())
                {
                    extSeq.critical.flag = true;
                    extSeq.critical.value = new byte[] { (byte)0xFF };
                }
                else extSeq.critical.flag = false;
                exs.add(extSeq);
            }
            sequence.version.extensions.value = exs.encode();
        }

        byte[] signature = null;
        // With an issuing certificate, its key signs the encoding of sequence.version; key type 1
        // is RSA, 2 is DSA, and 3 (EC) is rejected. The inner signature OID and extensions must
        // already be set at this point because they are part of the signed bytes.
        if (selfCert != null)
        {
            if (selfCert.getKeyType() == 1)
            {
                sequence.signature.oid.oid = signAlg;
                RsaKeyParams rsaKey = (RsaKeyParams)buildRsaKey(selfCert);
                RsaKeyHandler rsa = new RsaKeyHandler();
                rsa.setKey(rsaKey);
                signature = rsa.sign(sequence.version.encode(), getRsaHashAlgorithm(signAlg));
            }
            else if (selfCert.getKeyType() == 2)
            {
                sequence.signature.oid.oid = signAlg;
                DsaKeyParams rsaKey = (DsaKeyParams)buildDsaKey(selfCert);
                DsaKeyHandler dsa = new DsaKeyHandler();
                dsa.setKey(rsaKey);
                byte[] digSig = dsa.sign(sequence.version.encode());
                DsaSignatureSequence dsaSeq = new DsaSignatureSequence();
                // The DSA signer's output is split into two 20-byte halves, r and s, so this path
                // expects a 40-byte signature.
                dsaSeq.r.value = CodecUtils.copyRange(digSig, 0, 20);
                dsaSeq.s.value = CodecUtils.copyRange(digSig, 20, 20);
                signature = dsaSeq.encode();
            }
            else if (selfCert.getKeyType() == 3)
            {
                throw new CertificateException("Issue EC certificate is not supported.");
            }
        }
        else
        {
            // Without an issuing certificate the new key signs its own certificate, choosing the
            // signer from the key's algorithm OID.
            if (keyAlg.equals("1.2.840.113549.1.1.1"))
            {
                sequence.signature.oid.oid = signAlg;
                RsaKeyParams rsaKey = (RsaKeyParams)comboKey;
                RsaKeyHandler rsa = new RsaKeyHandler();
                rsa.setKey(rsaKey);
                signature = rsa.sign(sequence.version.encode(), getRsaHashAlgorithm(signAlg));
            }
            else if (keyAlg.equals("1.2.840.10040.4.1"))
            {
                sequence.signature.oid.oid = signAlg;
                DsaKeyParams rsaKey = (DsaKeyParams)comboKey;
                DsaKeyHandler dsa = new DsaKeyHandler();
                dsa.setKey(rsaKey);
                byte[] digSig = dsa.sign(sequence.version.encode());
                DsaSignatureSequence dsaSeq = new DsaSignatureSequence();
                dsaSeq.r.value = CodecUtils.copyRange(digSig, 0, 20);
                dsaSeq.s.value = CodecUtils.copyRange(digSig, 20, 20);
                signature = dsaSeq.encode();
            }
            else if (keyAlg.equals("1.2.840.10045.2.1"))
            {
                sequence.signature.oid.oid = signAlg;
                EcKeyParams rsaKey = (EcKeyParams)comboKey;
                EcdsaSigner ecdsa = new EcdsaSigner();
                ecdsa.setEccParameters(rsaKey);
                byte[] digSig = ecdsa.signWithHashAlg(sequence.version.encode(), getEcdsaHashAlgorithm(signAlg));
                EcSignatureSequence ecSeq = new EcSignatureSequence();
                // ECDSA output is split evenly into r and s, whatever the curve size.
                ecSeq.r.value = CodecUtils.copyRange(digSig, 0, digSig.length / 2);
                ecSeq.s.value = CodecUtils.copyRange(digSig, digSig.length / 2, digSig.length / 2);
                signature = ecSeq.encode();
            }
        }
        // signature data
        byte[] sigWrapped = new byte[signature.length + 1];
        System.arraycopy(signature, 0, sigWrapped, 1, signature.length);
        sequence.signatureValue.value = sigWrapped;
        return sequence;
    }

    /**
     * Checks certificate's signature with chainCert's key, rebuilt by buildRsaKey or buildDsaKey.
     * For RSA the signed part is verified against the stored signature bytes. For DSA, r and s are
     * decoded from the signature starting at offset 1, past the unused-bits byte, and joined
     * first. Other key types return false.
     */
    public static boolean verifyCertificate(CertificateSequence certificate, Certificate2 chainCert) throws CryptoException
    {
        if (chainCert.getKeyType() == 1)
        {
            RsaKeyParams rsaKey = (RsaKeyParams)buildRsaKey(chainCert);
            RsaKeyHandler rsa = new RsaKeyHandler();
            rsa.setKey(rsaKey);
            return rsa.verify(certificate.version.encode(), getRsaHashAlgorithm(certificate.signature.oid.oid), certificate.signatureValue.value);
        }
        else if (chainCert.getKeyType() == 2)
        {
            DsaKeyParams rsaKey = (DsaKeyParams)buildDsaKey(chainCert);
            DsaKeyHandler dsa = new DsaKeyHandler();
            dsa.setKey(rsaKey);
            DsaSignatureSequence dsaSeq = new DsaSignatureSequence();
            dsaSeq.decode(certificate.signatureValue.value, 1);
            byte[] digSig = new byte[dsaSeq.r.value.length + dsaSeq.s.value.length];
            System.arraycopy(dsaSeq.r.value, 0, digSig, 0, dsaSeq.r.value.length);
            System.arraycopy(dsaSeq.s.value, 0, digSig, dsaSeq.r.value.length, dsaSeq.s.value.length);
            return dsa.verify(certificate.version.encode(), digSig);
        }
        return false;
    }

    /**
     * Maps an RSA signature OID to a new digest object; both SHA-1 OIDs, the ones getAlgorithmName
     * names sha1RSA and RSA_SHA1RSA, use DigestBase. Any other OID, DSA and EC ones included,
     * throws CryptoException.
     */
    private static Digest getRsaHashAlgorithm(String agl) throws CryptoException
    {
        Digest algorithm = null;
        if (agl.equals("1.2.840.113549.1.1.2")) algorithm = new Md2Digest();
        else if (agl.equals("1.2.840.113549.1.1.4")) algorithm = new Md5Digest();
        else if (agl.equals("1.2.840.113549.1.1.5") || agl.equals("1.3.14.3.2.29")) algorithm = new DigestBase();
        else if (agl.equals("1.2.840.113549.1.1.11")) algorithm = new Sha256Digest();
        else if (agl.equals("1.2.840.113549.1.1.12")) algorithm = new Sha384Digest();
        else if (agl.equals("1.2.840.113549.1.1.13")) algorithm = new Sha512Digest();
        else if (agl.equals("1.2.840.113549.1.1.14")) algorithm = new Sha224Digest();
        else throw new CryptoException("Unsupported hash.");
        return algorithm;
    }

    /**
     * Same mapping for ECDSA signature OIDs; the three OIDs ecCurveSignatureOid returns resolve to
     * Sha256Digest, Sha384Digest and Sha512Digest.
     */
    private static Digest getEcdsaHashAlgorithm(String agl) throws CryptoException
    {
        if (agl.equals("1.2.840.10045.4.1")) return new DigestBase();
        else if (agl.equals("1.2.840.10045.4.3.2")) return new Sha256Digest();
        else if (agl.equals("1.2.840.10045.4.3.3")) return new Sha384Digest();
        else if (agl.equals("1.2.840.10045.4.3.4")) return new Sha512Digest();
        else if (agl.equals("1.2.840.10045.4.3.1")) return new Sha224Digest();
        else throw new CryptoException("Unsupported hash.");
    }

    /**
     * Curve indexes 0, 1 and 2 map to the ECDSA OIDs that getEcdsaHashAlgorithm pairs with
     * SHA-256, SHA-384 and SHA-512; any other index throws.
     */
    private static String ecCurveSignatureOid(int index) throws CryptoException
    {
        if (index == 0) return "1.2.840.10045.4.3.2";
        else if (index == 1) return "1.2.840.10045.4.3.3";
        else if (index == 2) return "1.2.840.10045.4.3.4";
        throw new CryptoException("Unsupported curve.");
    }

    /**
     * Turns a hash name into an RSA signature OID by case-insensitive substring search, so
     * "sha256WithRSA" gives the SHA-256 one. Null or empty means SHA-1. A name that matches
     * nothing, such as an OID, is returned unchanged.
     */
    public static String getSignatureOid(String name)
    {
        if (name != null && name.length() > 0)
        {
            String upperName = name.toUpperCase();
            // Checks run in fixed order and the first hit wins, so a name containing both MD5 and
            // SHA256 maps to MD5.
            if (upperName.indexOf("MD2") >= 0) name = "1.2.840.113549.1.1.2";
            else if (upperName.indexOf("MD5") >= 0) name = "1.2.840.113549.1.1.4";
            else if (upperName.indexOf("SHA1") >= 0 || upperName.indexOf("SHA-1") >= 0) name = "1.2.840.113549.1.1.5";
            else if (upperName.indexOf("SHA256") >= 0 || upperName.indexOf("SHA-256") >= 0) name = "1.2.840.113549.1.1.11";
            else if (upperName.indexOf("SHA384") >= 0 || upperName.indexOf("SHA-384") >= 0) name = "1.2.840.113549.1.1.12";
            else if (upperName.indexOf("SHA512") >= 0 || upperName.indexOf("SHA-512") >= 0) name = "1.2.840.113549.1.1.13";
            else if (upperName.indexOf("SHA224") >= 0 || upperName.indexOf("SHA-224") >= 0) name = "1.2.840.113549.1.1.14";
        }
        else name = "1.2.840.113549.1.1.5";
        return name;
    }

    /**
     * Derives a key of the size tied to the PBE OID, plus an 8-byte IV, from password, salt and
     * iterations with SHA-1, then encrypts with the matching cipher. Any failure is reported as a
     * wrong password (error 271). An OID outside the six listed gives an empty array.
     */
    private static byte[] encryptPbeData(byte[] input, String algorithm, byte[] salt, int iterations, String password)
    {
        int keySize = 128;
        // Key sizes in bits: 128 and 40 for the first two OIDs, 192 and 128 for the next two, 128
        // and 40 for the last two; unknown OIDs default to 40.
        if (algorithm.equals("1.2.840.113549.1.12.1.1")) keySize = 128;
        else if (algorithm.equals("1.2.840.113549.1.12.1.2")) keySize = 40;
        else if (algorithm.equals("1.2.840.113549.1.12.1.3")) keySize = 192;
        else if (algorithm.equals("1.2.840.113549.1.12.1.4") || algorithm.equals("1.2.840.113549.1.12.1.5")) keySize = 128;
        else if (algorithm.equals("1.2.840.113549.1.12.1.6")) keySize = 40;
        else keySize = 40;
        PbeKeyDeriver key = new PbeKeyDeriver();
        key.setSalt(salt);
        key.setHash("SHA1");
        key.setPassword(password);
        try
        {
            // keySize / 8 gives the byte count, so 192 bits means 24 key bytes and 40 bits means
            // 5.
            byte[] derivedKey = key.deriveKey(iterations, keySize / 8);
            byte[] derivedIv = key.deriveIv(iterations, 8);
            // The first pair of OIDs uses PbeRc4Cipher, the middle pair PbeDesCipher and the last
            // pair PbeRc2Cipher, which also takes the key size in bits.
            if (algorithm.equals("1.2.840.113549.1.12.1.1") || algorithm.equals("1.2.840.113549.1.12.1.2"))
            {
                return PbeRc4Cipher.encrypt(input, derivedKey);
            }
            else if (algorithm.equals("1.2.840.113549.1.12.1.3") || algorithm.equals("1.2.840.113549.1.12.1.4"))
            {
                return PbeDesCipher.encrypt(input, derivedKey, derivedIv);
            }
            else if (algorithm.equals("1.2.840.113549.1.12.1.5") || algorithm.equals("1.2.840.113549.1.12.1.6"))
            {
                return PbeRc2Cipher.encrypt(input, derivedKey, derivedIv, keySize);
            }
        }
        catch (Exception e)
        {
            throw new CertificateException(271, "Cannot open certificate store: The specified password is not correct.");
        }
        return new byte[] { };
    }

    /**
     * Adds a zero byte in front when the first byte has its top bit set, so DER reads the value as
     * positive: {0x80, 0x01} becomes {0x00, 0x80, 0x01} and {0x7F} stays. A value already carrying
     * a sign byte is left alone; the array must be non-null and non-empty.
     */
    private static byte[] padLeadingZero(byte[] data)
    {
        if ((data[0] & 0xFF) >= 128)
        {
            byte[] newData = new byte[data.length + 1];
            System.arraycopy(data, 0, newData, 1, data.length);
            return newData;
        }
        return data;
    }

    /**
     * Wraps one DER certificate in an X.509 certificate bag inside a SafeBag; the local key ID
     * attribute is added only when given, which createPkcs12 does just for the certificate
     * matching its key.
     */
    private static void addCertificateBag(SafeContents safeContents, AttributeSet localKeyId, EncodedCertificate certificate)
    {
        CertBagInfo cert = new CertBagInfo();
        cert.type.oid = "1.2.840.113549.1.9.22.1";
        cert.value.content = certificate;
        SafeBag bag = new SafeBag();
        bag.type.oid = "1.2.840.113549.1.12.10.1.3";
        bag.value.content = cert;
        if (localKeyId != null) bag.attributes.add(localKeyId);
        safeContents.add(bag);
    }

    /**
     * Derives a 20-byte MAC key from password and salt with SHA-1 and one iteration, then returns
     * the HMAC-SHA1 of authSafe; any failure becomes error 222.
     */
    private static byte[] computeMac(byte[] authSafe, byte[] salt, String password)
    {
        PbeKeyDeriver key = new PbeKeyDeriver();
        key.setSalt(salt);
        key.setHash("SHA1");
        key.setPassword(password);
        try
        {
            byte[] derivedKey = key.deriveMacKey(1, 20);
            return new HmacSha1(derivedKey).compute(authSafe);
        }
        catch (Exception e)
        {
            throw new CertificateException(222, "The specified password is not correct.");
        }
    }

    /**
     * Parses one X.509 certificate with the JDK CertificateFactory. Empty input and any parse
     * error both become error 280, and the stream is closed in every case.
     */
    public static X509Certificate parseCertificate(byte[] data)
    {
        if (data == null || data.length == 0) throw new CertificateException(280, "The certificate could not be decoded: certificate data is empty.");
        InputStream stream = new ByteArrayInputStream(data);
        try
        {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate)certificateFactory.generateCertificate(stream);
            return cert;
        }
        catch (Exception ex)
        {
            throw new CertificateException(280, "The certificate could not be decoded: " + CertificateException.messageOf(ex));
        }
        finally
        {
            try { stream.close(); }
            catch (IOException e) { }
        }
    }

    /**
     * Four OIDs get fixed display names here; every other OID falls through to oidToName.
     */
    public static String getAlgorithmName(String oid)
    {
        if (oid.equals("1.3.14.3.2.29")) return "sha1RSA";
        else if (oid.equals("1.2.840.113549.1.1.5")) return "RSA_SHA1RSA";
        else if (oid.equals("1.2.840.10040.4.3")) return "DATA_STRUCTURE";
        else if (oid.equals("1.2.840.113549.1.1.4")) return "RSA_MD5";
        else return oidToName(oid);
    }

    /**
     * Looks an OID up in a fixed chain of equality checks and returns the first matching label; an
     * unlisted OID is returned as given.
     */
    public static String oidToName(String oid)
    {
        if (oid.equals("1.2.840.113549")) return "RSA";
        else if (oid.equals("1.2.840.113549.1")) return "PKCS";
        else if (oid.equals("1.2.840.113549.2")) return "RSA_HASH";
        else if (oid.equals("1.2.840.113549.3")) return "RSA_ENCRYPT";
        else if (oid.equals("1.2.840.113549.1.1")) return "PKCS_1";
        else if (oid.equals("1.2.840.113549.1.2")) return "PKCS_2";
        else if (oid.equals("1.2.840.113549.1.3")) return "PKCS_3";
        else if (oid.equals("1.2.840.113549.1.4")) return "PKCS_4";
        else if (oid.equals("1.2.840.113549.1.5")) return "PKCS_5";
        else if (oid.equals("1.2.840.113549.1.6")) return "PKCS_6";
        else if (oid.equals("1.2.840.113549.1.7")) return "PKCS_7";
        else if (oid.equals("1.2.840.113549.1.8")) return "PKCS_8";
        else if (oid.equals("1.2.840.113549.1.9")) return "PKCS_9";
        else if (oid.equals("1.2.840.113549.1.10")) return "PKCS_10";
        else if (oid.equals("1.2.840.113549.1.12")) return "PKCS_12";
        else if (oid.equals("1.2.840.113549.1.1.2")) return "RSA_MD2";
        else if (oid.equals("1.2.840.113549.1.1.3")) return "RSA_MD4";
        else if (oid.equals("1.2.840.113549.1.1.4")) return "RSA_MD5";
        else if (oid.equals("1.2.840.113549.1.1.1")) return "RSA_RSA";
        else if (oid.equals("1.2.840.113549.1.1.2")) return "RSA_MD2RSA";
        else if (oid.equals("1.2.840.113549.1.1.3")) return "RSA_MD4RSA";
        else if (oid.equals("1.2.840.113549.1.1.4")) return "RSA_MD5RSA";
        else if (oid.equals("1.2.840.113549.1.1.5")) return "RSA_SHA1RSA";
        else if (oid.equals("1.2.840.113549.1.1.6")) return "RSA_SETOAEP_RSA";
        else if (oid.equals("1.2.840.113549.1.1.11")) return "RSA_SHA256RSA";
        else if (oid.equals("1.2.840.113549.1.1.12")) return "RSA_SHA384RSA";
        else if (oid.equals("1.2.840.113549.1.1.13")) return "RSA_SHA512RSA";
        else if (oid.equals("1.2.840.113549.1.1.14")) return "RSA_SHA224RSA";
        else if (oid.equals("1.2.840.113549.1.3.1")) return "RSA_DH";
        else if (oid.equals("1.2.840.113549.1.7.1")) return "RSA_data";
        else if (oid.equals("1.2.840.113549.1.7.2")) return "RSA_signedData";
        else if (oid.equals("1.2.840.113549.1.7.3")) return "RSA_envelopedData";
        else if (oid.equals("1.2.840.113549.1.7.4")) return "RSA_signEnvData";
        else if (oid.equals("1.2.840.113549.1.7.5")) return "RSA_digestedData";
        else if (oid.equals("1.2.840.113549.1.7.5")) return "RSA_hashedData";
        else if (oid.equals("1.2.840.113549.1.7.6")) return "RSA_encryptedData";
        else if (oid.equals("1.2.840.113549.1.9.1")) return "RSA_emailAddr";
        else if (oid.equals("1.2.840.113549.1.9.2")) return "RSA_unstructName";
        else if (oid.equals("1.2.840.113549.1.9.3")) return "RSA_contentType";
        else if (oid.equals("1.2.840.113549.1.9.4")) return "RSA_messageDigest";
        else if (oid.equals("1.2.840.113549.1.9.5")) return "RSA_signingTime";
        else if (oid.equals("1.2.840.113549.1.9.6")) return "RSA_counterSign";
        else if (oid.equals("1.2.840.113549.1.9.7")) return "RSA_challengePwd";
        else if (oid.equals("1.2.840.113549.1.9.8")) return "RSA_unstructAddr";
        else if (oid.equals("1.2.840.113549.1.9.9")) return "RSA_extCertAttrs";
        else if (oid.equals("1.2.840.113549.1.9.15")) return "RSA_SMIMECapabilities";
        else if (oid.equals("1.2.840.113549.1.9.15.1")) return "RSA_preferSignedData";
        else if (oid.equals("1.2.840.113549.3.2")) return "RSA_RC2CBC";
        else if (oid.equals("1.2.840.113549.3.4")) return "RSA_RC4";
        else if (oid.equals("1.2.840.113549.3.7")) return "RSA_DES_EDE3_CBC";
        else if (oid.equals("1.2.840.113549.3.9")) return "RSA_RC5_CBCPad";
        else if (oid.equals("1.2.840.10046")) return "ANSI_x942";
        else if (oid.equals("1.2.840.10046.2.1")) return "ANSI_x942_DH";
        else if (oid.equals("1.2.840.10040")) return "X957";
        else if (oid.equals("1.2.840.10040.4.1")) return "X957_DSA";
        else if (oid.equals("1.2.840.10040.4.3")) return "DATA_STRUCTURE";
        else if (oid.equals("2.5")) return "DS";
        else if (oid.equals("2.5.8")) return "DSALG";
        else if (oid.equals("2.5.8.1")) return "DSALG_CRPT";
        else if (oid.equals("2.5.8.2")) return "DSALG_HASH";
        else if (oid.equals("2.5.8.3")) return "DSALG_SIGN";
        else if (oid.equals("2.5.8.1.1")) return "DSALG_RSA";
        else if (oid.equals("1.3.14")) return "OIW";
        else if (oid.equals("1.3.14.3.2")) return "OIWSEC";
        else if (oid.equals("1.3.14.3.2.2")) return "OIWSEC_md4RSA";
        else if (oid.equals("1.3.14.3.2.3")) return "OIWSEC_md5RSA";
        else if (oid.equals("1.3.14.3.2.4")) return "OIWSEC_md4RSA2";
        else if (oid.equals("1.3.14.3.2.6")) return "OIWSEC_desECB";
        else if (oid.equals("1.3.14.3.2.7")) return "OIWSEC_desCBC";
        else if (oid.equals("1.3.14.3.2.8")) return "OIWSEC_desOFB";
        else if (oid.equals("1.3.14.3.2.9")) return "OIWSEC_desCFB";
        else if (oid.equals("1.3.14.3.2.10")) return "OIWSEC_desMAC";
        else if (oid.equals("1.3.14.3.2.11")) return "OIWSEC_rsaSign";
        else if (oid.equals("1.3.14.3.2.12")) return "OIWSEC_dsa";
        else if (oid.equals("1.3.14.3.2.13")) return "OIWSEC_shaDSA";
        else if (oid.equals("1.3.14.3.2.14")) return "OIWSEC_mdc2RSA";
        else if (oid.equals("1.3.14.3.2.15")) return "OIWSEC_shaRSA";
        else if (oid.equals("1.3.14.3.2.16")) return "OIWSEC_dhCommMod";
        else if (oid.equals("1.3.14.3.2.17")) return "OIWSEC_desEDE";
        else if (oid.equals("1.3.14.3.2.18")) return "OIWSEC_sha";
        else if (oid.equals("1.3.14.3.2.19")) return "OIWSEC_mdc2";
        else if (oid.equals("1.3.14.3.2.20")) return "OIWSEC_dsaComm";
        else if (oid.equals("1.3.14.3.2.21")) return "OIWSEC_dsaCommSHA";
        else if (oid.equals("1.3.14.3.2.22")) return "OIWSEC_rsaXchg";
        else if (oid.equals("1.3.14.3.2.23")) return "OIWSEC_keyHashSeal";
        else if (oid.equals("1.3.14.3.2.24")) return "OIWSEC_md2RSASign";
        else if (oid.equals("1.3.14.3.2.25")) return "OIWSEC_md5RSASign";
        else if (oid.equals("1.3.14.3.2.26")) return "OIWSEC_sha1";
        else if (oid.equals("1.3.14.3.2.27")) return "OIWSEC_dsaSHA1";
        else if (oid.equals("1.3.14.3.2.28")) return "OIWSEC_dsaCommSHA1";
        else if (oid.equals("1.3.14.3.2.29")) return "OIWSEC_sha1RSASign";
        else if (oid.equals("1.3.14.7.2")) return "OIWDIR";
        else if (oid.equals("1.3.14.7.2.1")) return "OIWDIR_CRPT";
        else if (oid.equals("1.3.14.7.2.2")) return "OIWDIR_HASH";
        else if (oid.equals("1.3.14.7.2.3")) return "OIWDIR_SIGN";
        else if (oid.equals("1.3.14.7.2.2.1")) return "OIWDIR_md2";
        else if (oid.equals("1.3.14.7.2.3.1")) return "OIWDIR_md2RSA";
        else if (oid.equals("2.16.840.1.101.2.1")) return "INFOSEC";
        else if (oid.equals("2.16.840.1.101.2.1.1.1")) return "INFOSEC_sdnsSignature";
        else if (oid.equals("2.16.840.1.101.2.1.1.2")) return "INFOSEC_mosaicSignature";
        else if (oid.equals("2.16.840.1.101.2.1.1.3")) return "INFOSEC_sdnsConfidentiality";
        else if (oid.equals("2.16.840.1.101.2.1.1.4")) return "INFOSEC_mosaicConfidentiality";
        else if (oid.equals("2.16.840.1.101.2.1.1.5")) return "INFOSEC_sdnsIntegrity";
        else if (oid.equals("2.16.840.1.101.2.1.1.6")) return "INFOSEC_mosaicIntegrity";
        else if (oid.equals("2.16.840.1.101.2.1.1.7")) return "INFOSEC_sdnsTokenProtection";
        else if (oid.equals("2.16.840.1.101.2.1.1.8")) return "INFOSEC_mosaicTokenProtection";
        else if (oid.equals("2.16.840.1.101.2.1.1.9")) return "INFOSEC_sdnsKeyManagement";
        else if (oid.equals("2.16.840.1.101.2.1.1.10")) return "INFOSEC_mosaicKeyManagement";
        else if (oid.equals("2.16.840.1.101.2.1.1.11")) return "INFOSEC_sdnsKMandSig";
        else if (oid.equals("2.16.840.1.101.2.1.1.12")) return "INFOSEC_mosaicKMandSig";
        else if (oid.equals("2.16.840.1.101.2.1.1.13")) return "INFOSEC_SuiteASignature";
        else if (oid.equals("2.16.840.1.101.2.1.1.14")) return "INFOSEC_SuiteAConfidentiality";
        else if (oid.equals("2.16.840.1.101.2.1.1.15")) return "INFOSEC_SuiteAIntegrity";
        else if (oid.equals("2.16.840.1.101.2.1.1.16")) return "INFOSEC_SuiteATokenProtection";
        else if (oid.equals("2.16.840.1.101.2.1.1.17")) return "INFOSEC_SuiteAKeyManagement";
        else if (oid.equals("2.16.840.1.101.2.1.1.18")) return "INFOSEC_SuiteAKMandSig";
        else if (oid.equals("2.16.840.1.101.2.1.1.19")) return "INFOSEC_mosaicUpdatedSig";
        else if (oid.equals("2.16.840.1.101.2.1.1.20")) return "INFOSEC_mosaicKMandUpdSig";
        else if (oid.equals("2.16.840.1.101.2.1.1.21")) return "INFOSEC_mosaicUpdatedInteg";
        return oid;
    }

    /**
     * Writes each non-empty key number as a DER integer in fixed order: modulus, public exponent,
     * private exponent, primes, CRT exponents, coefficient. The sequence is then PEM-encoded. A
     * missing value is skipped rather than written as a placeholder, so a partial key moves the
     * later fields forward.
     */
    public static String encodeRsaPrivateKeyPem(RsaKeyParams key)
    {
        DerWriter writer = new DerWriter();
        writer.makeSequence();
        // The key counts as private when it has a private exponent or both primes; then a version
        // 0 integer comes first and the label is RSA PRIVATE KEY, otherwise RSA PUBLIC KEY with no
        // version.
        boolean privKey = (key.privateExponent != null && key.privateExponent.length > 0) || (key.prime1 != null &&
            key.prime1.length > 0 && key.prime2 != null && key.prime2.length > 0);
        if (privKey) writer.writeInt(0);
        if (key.modulus != null && key.modulus.length > 0) writer.writeIntegerBytes(key.modulus);
        if (key.publicExponent != null && key.publicExponent.length > 0) writer.writeIntegerBytes(key.publicExponent);
        if (key.privateExponent != null && key.privateExponent.length > 0) writer.writeIntegerBytes(key.privateExponent);
        if (key.prime1 != null && key.prime1.length > 0) writer.writeIntegerBytes(key.prime1);
        if (key.prime2 != null && key.prime2.length > 0) writer.writeIntegerBytes(key.prime2);
        if (key.exponent1 != null && key.exponent1.length > 0) writer.writeIntegerBytes(key.exponent1);
        if (key.exponent2 != null && key.exponent2.length > 0) writer.writeIntegerBytes(key.exponent2);
        if (key.coefficient != null && key.coefficient.length > 0) writer.writeIntegerBytes(key.coefficient);
        return CodecUtils.toAsciiString(CodecUtils.pemEncode(writer.toBytes(), "RSA " + (privKey ? "PRIVATE" : "PUBLIC") + " KEY"));
    }

    /**
     * Same scheme for DSA: version 0 only when x is present, then p, q, g, y and x, each skipped
     * when empty, under DSA PRIVATE KEY or DSA PUBLIC KEY.
     */
    public static String encodeDsaPrivateKeyPem(DsaKeyParams key)
    {
        DerWriter writer = new DerWriter();
        writer.makeSequence();
        boolean privKey = key.privateValue != null && key.privateValue.length > 0;
        if (privKey) writer.writeInt(0);
        if (key.p != null && key.p.length > 0) writer.writeIntegerBytes(key.p);
        if (key.q != null && key.q.length > 0) writer.writeIntegerBytes(key.q);
        if (key.g != null && key.g.length > 0) writer.writeIntegerBytes(key.g);
        if (key.publicValue != null && key.publicValue.length > 0) writer.writeIntegerBytes(key.publicValue);
        if (key.privateValue != null && key.privateValue.length > 0) writer.writeIntegerBytes(key.privateValue);
        return CodecUtils.toAsciiString(CodecUtils.pemEncode(writer.toBytes(), "DSA " + (privKey ? "PRIVATE" : "PUBLIC") + " KEY"));
    }

    /**
     * Splits on commas and reads each part as type:value, as in "dns:host1,dns:host2"; the value
     * is kept verbatim. A space after a comma becomes part of the next type and makes it fail the
     * prefix tests. dirname, othername and unknown types throw.
     */
    public static SubjectAltNameList parseSubjectAltNames(String altNames)
    {
        SubjectAltNameList list = new SubjectAltNameList();
        String[] alts = CodecUtils.split(altNames, ",");
        for (int i = 0; i < alts.length; i++)
        {
            int ind = alts[i].indexOf(':');
            // A part with no colon, or with the colon first, has no type and is rejected.
            if (ind <= 0 || ind >= alts[i].length()) throw new CertificateException("Bad format in SubjectAltNames");
            String type = alts[i].substring(0, ind).toLowerCase();
            String value = alts[i].substring(ind + 1);
            SubjectAltName san = new SubjectAltName();
            san.name = value;
            int tag;
            // Types are matched by lowercase prefix, so "DNSName" also means dns and "ipaddr"
            // means ip.
            if (type.startsWith("email")) tag = 1;
            else if (type.startsWith("uri")) tag = 6;
            else if (type.startsWith("dns")) tag = 2;
            else if (type.startsWith("rid")) tag = 8;
            else if (type.startsWith("ip")) tag = 7;
            else if (type.startsWith("dirname")) throw new CertificateException(type + " not supported.");
            else if (type.startsWith("othername")) throw new CertificateException(type + " not supported.");
            else throw new CertificateException(type + " not supported.");
            // Setting 0x80 marks the tag as context-specific, so dns becomes 0x82 and ip 0x87.
            san.setTag(tag | 0x80);
            list.add(san);
        }
        return list;
    }

    /**
     * Decodes the DER list and writes type:value pairs joined by commas, the same text
     * parseSubjectAltNames reads. Entries without a name are skipped, tag 0 gets no prefix, tag 4
     * becomes dirname, and any tag not listed throws.
     */
    public static String formatSubjectAltNames(byte[] data)
    {
        SubjectAltNameList list = new SubjectAltNameList();
        list.decode(data);
        String name = "";
        for (int i = 0; i < list.size(); i++)
        {
            SubjectAltName alt = (SubjectAltName)list.get(i);
            if (alt.name == null) continue;
            if (name.length() > 0) name += ",";
            int tag = alt.tag;
            switch (tag)
            {
            case 0:
                break;
            case 1:
                name += "email:";
                break;
            case 2:
                name += "dns:";
                break;
            case 4:
                name += "dirname:";
                break;
            case 6:
                name += "uri:";
                break;
            case 7:
                name += "ip:";
                break;
            case 8:
                name += "rid:";
                break;
            default:
                throw new CertificateException("SubjectAltName type is not supported.");
            }
            name += alt.name;
        }
        return name;
    }

    /**
     * Rounds the bit length up to whole bytes: a 257-byte modulus whose first byte is a zero sign
     * byte gives 2048, the sign byte adding nothing.
     */
    public static int keyBitLength(byte[] modulus)
    {
        BigInteger big = new BigInteger(modulus);
        return ((big.bitLength() + 7) / 8) * 8;
    }

    /**
     * RSA keys report the modulus size and DSA keys the size of y; any other key element gives 0.
     */
    public static int getPublicKeyBits(PublicKeyInfo info)
    {
        AsnElement element = info.key;
        if (element instanceof RsaPublicKeyInfo)
        {
            RsaPublicKeyInfo kInfo = (RsaPublicKeyInfo)element;
            return keyBitLength(kInfo.modulus.value);
        }
        else if (element instanceof DerInteger)
        {
            DerInteger intVal = (DerInteger)element;
            return keyBitLength(intVal.value);
        }
        return 0;
    }

    /**
     * Only the RSA and DSA key OIDs get names; anything else, including the EC key OID used by
     * createCertificate, gives an empty string.
     */
    public static String getPublicKeyAlgorithm(PublicKeyInfo info)
    {
        String oid = info.algorithm.oid.oid;
        if (oid.equals("1.2.840.113549.1.1.1")) return "RSA";
        else if (oid.equals("1.2.840.10040.4.1")) return "DSA";
        return "";
    }

    /**
     * Rebuilds a JDK PublicKey from the parsed key: RSA from modulus and exponent, DSA from y plus
     * p, q and g. All numbers are read as unsigned, so a missing sign byte does not make them
     * negative. Failures are error 280 and any other key element is rejected.
     */
    public static PublicKey toJavaPublicKey(PublicKeyInfo info)
    {
        AsnElement element = info.key;
        PublicKey pKey;
        if (element instanceof RsaPublicKeyInfo)
        {
            try
            {
                KeyFactory kFactory = KeyFactory.getInstance("RSA");
                BigInteger mod = new BigInteger(1, ((RsaPublicKeyInfo)element).modulus.value);
                BigInteger exp = new BigInteger(1, ((RsaPublicKeyInfo)element).exponent.value);
                RSAPublicKeySpec kSpec = new RSAPublicKeySpec(mod, exp);
                pKey = kFactory.generatePublic(kSpec);
            }
            catch (Exception ex)
            {
                throw new CertificateException(280, "Could not validate key data.");
            }
        }
        else if (element instanceof DerInteger)
        {
            try
            {
                DsaParameters keyInfo = new DsaParameters();
                // The parameters are re-encoded and decoded into a DsaParameters to reach p, q and
                // g.
                keyInfo.decode(info.algorithm.params.encode());
                BigInteger pubKey = new BigInteger(1, ((DerInteger)element).value);
                BigInteger p = new BigInteger(1, keyInfo.p.value);
                BigInteger q = new BigInteger(1, keyInfo.q.value);
                BigInteger g = new BigInteger(1, keyInfo.g.value);
                DSAPublicKeySpec kSpec = new DSAPublicKeySpec(pubKey, p, q, g);
                KeyFactory kFactory = KeyFactory.getInstance("DSA");
                pKey = kFactory.generatePublic(kSpec);
            }
            catch (Exception ex)
            {
                throw new CertificateException(280, "Could not validate key data.");
            }
        }
        else throw new CertificateException(280, "Unrecognized public key format.");
        return pKey;
    }

    /**
     * RSA keys are PEM-labeled PUBLIC KEY and DSA keys DSA PUBLIC KEY; for any other algorithm the
     * DER bytes are returned as ASCII text without PEM framing. parseCsr feeds this text into
     * Certificate2.
     */
    public static String encodePublicKeyPem(PublicKeyInfo info)
    {
        byte[] data = info.encode();
        String oid = info.algorithm.oid.oid;
        if (oid.equals("1.2.840.113549.1.1.1"))
        {
            data = CodecUtils.pemEncode(data, "PUBLIC KEY");
        }
        else if (oid.equals("1.2.840.10040.4.1"))
        {
            data = CodecUtils.pemEncode(data, "DSA PUBLIC KEY");
        }
        return CodecUtils.toAsciiString(data);
    }

    /**
     * Collects extensions from every attribute with the extension-request OID, reading only that
     * attribute's first value. In each child extension, child 0 is the OID. If a child 2 exists it
     * is the value and the extension is marked critical; otherwise child 1 is the value.
     */
    public static ExtensionSequence parseExtensions(AttributeList attributes)
    {
        ExtensionSequence exts = new ExtensionSequence();
        for (int i = 0; i < attributes.size(); i++)
        {
            AttributeEntry entry = (AttributeEntry)attributes.get(i);
            if (!entry.type.oid.equals("1.2.840.113549.1.9.14")) continue;
            AsnElement element = entry.values.get(0);
            DerWriter reader = new DerWriter(element.value);
            int top = 0;
            while (true)
            {
                DerWriter extReader;
                try
                {
                    // The loop ends when reading child number top throws, which is how the end of
                    // the extension list is found.
                    extReader = reader.read(top);
                }
                catch (Exception e)
                {
                    break;
                }
                String oid = extReader.readOid(0);
                DerWriter valReader;
                boolean critical = false;
                try
                {
                    // A three-child extension is marked critical by its shape alone; the content
                    // of the middle flag is not looked at.
                    valReader = extReader.read(2);
                    critical = true;
                }
                catch (Exception e)
                {
                    valReader = extReader.read(1);
                }
                ExtensionEntryEncoder extSeq = new ExtensionEntryEncoder();
                extSeq.oid.oid = oid;
                extSeq.value.value = valReader.data;
                extSeq.critical.flag = critical;
                if (critical) extSeq.critical.value = new byte[] { (byte)0xFF };
                exts.add(extSeq);
                top++;
            }
        }
        return exts;
    }

    public static Vector extensionsToVector(ExtensionSequence list)
    {
        Vector exts = new Vector();
        for (int i = 0; i < list.size(); i++)
        {
            ExtensionEntryEncoder seq = (ExtensionEntryEncoder)list.get(i);
            // An extension counts as critical only when the flag is present and its first byte is
            // non-zero, matching the FF byte written for critical entries; the value is passed on
            // in encoded form.
            boolean critical = seq.critical.isPresent() && seq.critical.value[0] != 0;
            exts.add(new ExtensionEntry(seq.oid.oid, seq.value.encode(), critical));
        }
        return exts;
    }

    /**
     * Reads the whole file into memory in 64 KiB chunks and returns its bytes; a missing file
     * gives an empty array and a read failure error 305.
     */
    public static byte[] digestFile(String file)
    {
        File filename = new File(file);
        if (!filename.exists()) return new byte[] { };
        ByteAccumulator buffer = new ByteAccumulator();
        byte[] buf = new byte[65536];
        FileInputStream input = null;
        try
        {
            input = new FileInputStream(filename);
            int count;
            while ((count = input.read(buf)) > 0)
            {
                buffer.append(buf, 0, count);
            }
            input.close();
        }
        catch (Exception e)
        {
            throw new CertificateException(305, "Could not read file (" + filename.getName() + ").");
        }
        finally
        {
            try { if (input != null) input.close(); }
            catch (Exception e) { }
        }
        return buffer.toByteArray();
    }

    /**
     * Accepts either a path to a CSR file or the CSR text itself, decodes it and checks its
     * signature against its own public key. It returns a Certificate2 built from that key, with
     * subject, version, signature algorithm and requested extensions copied in. When dump has
     * room, dump[0] also receives a text listing of the request.
     */
    public static Certificate2 parseCsr(String certReq, String[] dump)
    {
        File csrFile = new File(certReq);
        // An existing file path is replaced by the file's contents; text that is not a path is
        // used as is.
        if (csrFile.exists())
        {
            try
            {
                certReq = CodecUtils.bytesToString(KeyCertUtil.digestFile(certReq));
            }
            catch (Exception ex)
            {
                throw new CertificateException(303, "Failed to open CSR file.(error: " + CertificateException.messageOf(ex) + ")");
            }
        }

        byte[] der = null;
        String csrHeader = "-----BEGIN NEW CERTIFICATE REQUEST-----";
        String csrFooter = "-----END NEW CERTIFICATE REQUEST-----";

        // The NEW CERTIFICATE REQUEST markers are tried first, then the plain ones; the base64
        // between them is joined onto one line and decoded. Input with neither header is taken as
        // raw DER held in a string.
        if (certReq.contains(csrHeader))
        {
            int fromIndex = certReq.indexOf(csrHeader) + csrHeader.length();
            int toIndex = certReq.indexOf(csrFooter);
            // A footer that is missing or placed before the header gives a negative or too-small
            // index and is reported.
            if (toIndex < fromIndex) throw new CertificateException(0, "Cannot find \"" + csrFooter + "\" in the CSR string.");
            certReq = certReq.substring(fromIndex, toIndex).trim();
            certReq = certReq.replace("\r", "").replace("\n", "");
            der = CodecUtils.decodeBase64(certReq);
        }
        else
        {
            csrHeader = "-----BEGIN CERTIFICATE REQUEST-----";
            csrFooter = "-----END CERTIFICATE REQUEST-----";
            if (certReq.contains(csrHeader))
            {
                int fromIndex = certReq.indexOf(csrHeader) + csrHeader.length();
                int toIndex = certReq.indexOf(csrFooter);
                if (toIndex < fromIndex) throw new CertificateException(0, "Cannot find \"" + csrFooter + "\" in the CSR string.");
                certReq = certReq.substring(fromIndex, toIndex).trim();
                certReq = certReq.replace("\r", "").replace("\n", "");
                der = CodecUtils.decodeBase64(certReq);
            }
            else der = CodecUtils.stringToBytes(certReq);
        }

        CertificationRequest csrSeq = new CertificationRequest();
        try
        {
            csrSeq.decode(der);
        }
        catch (Exception ex)
        {
            throw new CertificateException(0, "Failed to parse CSR ASN.1 data.(error: " + CertificateException.messageOf(ex) + ")");
        }

        // Verification
        try
        {
            // Signed bytes are cut from der through DerWriter rather than produced by re-encoding
            // csrSeq; the key and hash come from the decoded request, and a failed check is error
            // 0.
            byte[] certInfoBytes = new DerWriter(der).readSequence(0);
            DerWriter writer = new DerWriter(certInfoBytes);
            writer.skip(1);
            byte[] derInfoSigned = CodecUtils.copyRange(certInfoBytes, 0, writer.length());
            if (!CryptoUtils.verifySignature(extractPublicKey(csrSeq.info.publicKey), CryptoUtils.toBytes(csrSeq.signature.value), derInfoSigned,
                getHashNameForSignature(csrSeq.signatureAlgorithm.oid.oid))) throw new Exception("Verify Failed.");
        }
        catch (Exception ex)
        {
            throw new CertificateException(0, "Failed to verify CSR signature.(error: " + CertificateException.messageOf(ex) + ")");
        }

        // The Certificate2 is built from the PEM text of the request's public key and then marked
        // self-signed with fields copied from the request.
        byte[] derBytes = CodecUtils.stringToBytes(encodePublicKeyPem(csrSeq.info.publicKey));
        Certificate2 cert = new Certificate2(derBytes);
        cert.getCertificate().setSelfSigned(true);
        cert.getCertificate().setVersion("" + csrSeq.info.version.intValue);
        cert.getCertificate().setSignatureAlgorithm(getAlgorithmName(csrSeq.signatureAlgorithm.oid.oid));
        cert.getCertificate().setSubject(formatDistinguishedName(csrSeq.info.subject.name));
        cert.getCertificate().setExtensions(extensionsToVector(parseExtensions(csrSeq.info.attributes)));

        // The listing is first assembled as a template with {0} to {5} placeholders. Each is then
        // replaced with version text and hex, subject, key algorithm with its OID, key bits, and
        // signature algorithm with its OID.
        if (dump != null && dump.length > 0)
        {
            dump[0] = "Certificate Request:\n    Data:\n"
                + "        Version: {0} (0x{1})\n"
                + "        Subject: {2}\n"
                + "        Subject Public Key Info:\n"
                + "            Public Key Algorithm: {3}\n"
                + "                Public-Key: ({4} bit)\n"
                + formatPublicKeyText(csrSeq.info.publicKey, "                ", 16, "\n")
                + "        Attributes:\n"
                + formatHex(csrSeq.info.attributes.value, "            ", ":", false, 16, "\n")
                + "    Signature Algorithm: {5}\n"
                + formatHex(csrSeq.signature.value, "         ", ":", false, 16, "\n");

            dump[0] = dump[0].replace("{0}", cert.getVersionText());
            dump[0] = dump[0].replace("{1}", CodecUtils.toHex(csrSeq.info.version.intValue));
            dump[0] = dump[0].replace("{2}", cert.getSubject());
            dump[0] = dump[0].replace("{3}", cert.getKeyAlgorithm() + " (" + csrSeq.info.publicKey.algorithm.oid.oid + ")");
            dump[0] = dump[0].replace("{4}", "" + cert.getKeyBits());
            dump[0] = dump[0].replace("{5}", cert.getSignatureAlgorithmName() + " (" + csrSeq.signatureAlgorithm.oid.oid + ")");
        }
        return cert;
    }

    /**
     * Prints each byte as two hex digits plus splitStr, cols bytes per row, each row starting with
     * tab. An LF goes between rows, and one LF always ends the output. {0x0A, 0xFF} with cols 16
     * and ":" gives tab + "0a:ff:" + LF; empty input gives only LF. cols must be positive.
     */
    public static String formatHex(byte[] bytes, String tab, String splitStr, boolean upperCase, int cols, String LF)
    {
        StringBuilder builder = new StringBuilder();
        char[] hexChars;
        if (upperCase) hexChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        else hexChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        for (int i = 0; i < bytes.length; i++)
        {
            // A row starts with tab at every multiple of cols, the first byte included.
            if (i % cols == 0) builder.append(tab);
            builder.append(hexChars[(bytes[i] & 0xF0) >> 4]);
            builder.append(hexChars[bytes[i] & 0x0F]);
            builder.append(splitStr);
            // No LF follows a full final row, so the closing LF is the only one there.
            if ((i + 1) % cols == 0 && (i + 1) < bytes.length)
            {
                builder.append(LF);
            }
        }
        builder.append(LF);

        return builder.toString();
    }

    /**
     * Writes an RSA key as its modulus in hex and its exponent in decimal and hex, and a DSA key
     * as y then P, Q and G. Any other key is written as raw bytes, always in 16-column rows ending
     * in "\n" whatever cols and LF are. A decoding failure appends "Error!!!" after the part
     * already written.
     */
    public static String formatPublicKeyText(PublicKeyInfo info, String tab, int cols, String LF)
    {
        StringBuilder builder = new StringBuilder();
        AsnElement element = info.key;
        if (element instanceof RsaPublicKeyInfo)
        {
            try
            {
                builder.append(tab + "Modulus:\n");
                builder.append(formatHex(((RsaPublicKeyInfo)element).modulus.value, tab + "    ", ":", false, cols, LF));
                builder.append(tab + "Exponent: ");
                BigInteger exp = new BigInteger(1, ((RsaPublicKeyInfo)element).exponent.value);
                builder.append(exp.intValue() + " (0x");
                builder.append(CodecUtils.toHex(exp.intValue()));
                builder.append(")\n");
            }
            catch (Exception ex)
            {
                builder.append(tab + "Error!!!");
            }
        }
        else if (element instanceof DerInteger)
        {
            try
            {
                DsaParameters keyInfo = new DsaParameters();
                keyInfo.decode(info.algorithm.params.encode());
                builder.append(tab + "pub:\n");
                builder.append(formatHex(((DerInteger)element).value, tab + "    ", ":", false, cols, LF));
                builder.append(tab + "P:\n");
                builder.append(formatHex(keyInfo.p.value, tab + "    ", ":", false, cols, LF));
                builder.append(tab + "Q:\n");
                builder.append(formatHex(keyInfo.q.value, tab + "    ", ":", false, cols, LF));
                builder.append(tab + "G:\n");
                builder.append(formatHex(keyInfo.g.value, tab + "    ", ":", false, cols, LF));
            }
            catch (Exception ex)
            {
                builder.append(tab + "Error!!!");
            }
        }
        else
        {
            builder.append(tab + "Data:\n");
            builder.append(formatHex(element.value, tab + "    ", ":", false, 16, "\n"));
        }
        return builder.toString();
    }

    /**
     * Builds an RsaKeyParams with only modulus and public exponent, or a DsaKeyParams with y, p, q
     * and g, from the parsed public key; this is the form parseCsr hands to
     * CryptoUtils.verifySignature. Other key elements throw.
     */
    public static Object extractPublicKey(PublicKeyInfo info)
    {
        AsnElement element = info.key;
        if (element instanceof RsaPublicKeyInfo)
        {
            try
            {
                RsaKeyParams key = new RsaKeyParams();
                key.modulus = ((RsaPublicKeyInfo)element).modulus.value;
                key.publicExponent = ((RsaPublicKeyInfo)element).exponent.value;
                return key;
            }
            catch (Exception ex)
            {
                throw new CertificateException(0, "Failed to parse RSA public key.");
            }
        }
        else if (element instanceof DerInteger)
        {
            try
            {
                DsaParameters keyInfo = new DsaParameters();
                keyInfo.decode(info.algorithm.params.encode());
                DsaKeyParams key = new DsaKeyParams();
                key.publicValue = ((DerInteger)element).value;
                key.p = keyInfo.p.value;
                key.q = keyInfo.q.value;
                key.g = keyInfo.g.value;
                return key;
            }
            catch (Exception ex)
            {
                throw new CertificateException(0, "Failed to parse DSA public key.");
            }
        }
        else
        {
            throw new CertificateException(0, "Failed to parse public key.");
        }
    }

    /**
     * Maps the signature OIDs accepted for CSRs to hash names: DSA with SHA-1 or SHA-256 and RSA
     * with SHA-1, SHA-256, SHA-384 or SHA-512; any other OID, MD5 ones included, throws.
     */
    public static String getHashNameForSignature(String oid)
    {
        if (oid.equals("1.2.840.10040.4.3")) return "SHA1";
        else if (oid.equals("2.16.840.1.101.3.4.3.2")) return "SHA256";
        else if (oid.equals("1.2.840.113549.1.1.5")) return "SHA1";
        else if (oid.equals("1.2.840.113549.1.1.11")) return "SHA256";
        else if (oid.equals("1.2.840.113549.1.1.12")) return "SHA384";
        else if (oid.equals("1.2.840.113549.1.1.13")) return "SHA512";
        throw new CertificateException(0, "Unknown signature Hash algorithm: " + oid + ".");
    }

    /**
     * Wraps a DER private key in an encrypted-key structure with random salt and IV. The algorithm
     * block names PBES2 with PBKDF2 parameters (8-byte salt, 2048 iterations) and a 3DES-CBC
     * scheme with an 8-byte IV. The ciphertext follows as an octet string. The salt, count and IV
     * written into the block are the ones handed to pkcs12Decrypt.
     */
    public static byte[] encryptPrivateKeyInfo(String password, byte[] keyInfo)
    {
        byte[] salt = CryptoUtils.randomBytes(8);
        byte[] iv = CryptoUtils.randomBytes(8);
        int iterations = 2048;

        DerWriter wSalt = new DerWriter();
        wSalt.writeOctets(salt);
        wSalt.writeInt(iterations);
        wSalt.makeSequence();

        DerWriter wAlgo1 = new DerWriter();
        // Writers are nested inside out: salt and count form the inner sequence, which joins the
        // key-derivation OID, which pairs with the cipher OID and IV under the outer scheme OID.
        wAlgo1.writeOid("1.2.840.113549.1.5.12");
        wAlgo1.addChild(wSalt);
        wAlgo1.makeSequence();

        DerWriter wAlgo2 = new DerWriter();
        wAlgo2.addChild(wAlgo1);
        DerWriter wAlgo3 = new DerWriter();
        wAlgo3.writeOid("1.2.840.113549.3.7"); //DES-EDE3-CBC
        wAlgo3.writeOctets(iv);
        wAlgo3.makeSequence();
        wAlgo2.addChild(wAlgo3);
        wAlgo2.makeSequence();

        DerWriter wPBE = new DerWriter();
        wPBE.writeOid("1.2.840.113549.1.5.13");
        wPBE.addChild(wAlgo2);
        wPBE.makeSequence();

        DerWriter wrapper = new DerWriter();
        wrapper.addChild(wPBE);
        // In this pkcs12Decrypt call the password goes in as the deriver's algorithm value and
        // "DES-EDE3-CBC" as the cipher name (24-byte key, mode 1). The salt serves as the
        // deriver's IV, "hmacsha1" as its extra value, and the random iv as the cipher IV
        // override. The call encrypts keyInfo.
        wrapper.writeOctets(pkcs12Decrypt(keyInfo, password, "DES-EDE3-CBC", salt, "hmacsha1", iterations, iv));
        wrapper.makeSequence();

        return wrapper.toBytes();
    }

    /**
     * Re-encodes an RSA or DSA private key PEM in the traditional form, choosing RSA whenever the
     * text contains "RSA" anywhere and DSA otherwise. A blank password gives plain PEM. Otherwise
     * the re-encoded key's DER goes through wrapPemEncrypted with password as its algorithm
     * argument and comes back as PEM with Proc-Type and DEK-Info headers.
     */
    public static String convertPrivateKeyPem(String pemKey, String password)
    {
        // 判断类型
        if (pemKey.contains("RSA"))//RSA
        {
            RsaKeyParams key = readRsaKeyParams(CodecUtils.pemDecode(CodecUtils.stringToBytes(pemKey), "RSA PRIVATE KEY"));
            if (CodecUtils.isBlank(password)) return encodeRsaPrivateKeyPem(key);
            else return CodecUtils.bytesToString(wrapPemEncrypted(
                CodecUtils.pemDecode(CodecUtils.stringToBytes(encodeRsaPrivateKeyPem(key)), "RSA PRIVATE KEY"), "RSA PRIVATE KEY", password));
        }
        else //DSA
        {
            DsaKeyParams key = readDsaKeyParams(CodecUtils.pemDecode(CodecUtils.stringToBytes(pemKey), "DSA PRIVATE KEY"));
            if (CodecUtils.isBlank(password)) return encodeDsaPrivateKeyPem(key);
            else return CodecUtils.bytesToString(wrapPemEncrypted(
                CodecUtils.pemDecode(CodecUtils.stringToBytes(encodeDsaPrivateKeyPem(key)), "DSA PRIVATE KEY"), "DSA PRIVATE KEY", password));
        }
    }

    /**
     * Converts an RSA or DSA private key PEM to the PrivateKeyInfo form. A blank password returns
     * it as PRIVATE KEY PEM; otherwise encryptPrivateKeyInfo encrypts it and it returns as
     * ENCRYPTED PRIVATE KEY PEM.
     */
    public static String encryptPrivateKeyPem(String pemKey, String password)
    {
        byte[] der;
        // 判断类型
        if (pemKey.contains("RSA")) der = CodecUtils.pemDecode(CodecUtils.stringToBytes(pemKey), "RSA PRIVATE KEY");
        else der = CodecUtils.pemDecode(CodecUtils.stringToBytes(pemKey), "DSA PRIVATE KEY");
        der = toPrivateKeyInfo(pemKey, der);
        if (CodecUtils.isBlank(password)) return CodecUtils.bytesToString(CodecUtils.pemEncode(der, "PRIVATE KEY"));
        return CodecUtils.bytesToString(CodecUtils.pemEncode(encryptPrivateKeyInfo(password, der), "ENCRYPTED PRIVATE KEY"));
    }

    /**
     * Rebuilds the key numbers from the traditional DER and wraps them with buildRsaKeyInfo or
     * buildDsaKeyInfo, so the input must hold every component those need; RSA is again chosen by
     * the text containing "RSA".
     */
    private static byte[] toPrivateKeyInfo(String pemKey, byte[] der)
    {
        if (pemKey.contains("RSA")) return buildRsaKeyInfo(readRsaKeyParams(der)).encode();
        return buildDsaKeyInfo(readDsaKeyParams(der)).encode();
    }

    /**
     * Copies each number RsaPrivateKeyReader found as toByteArray bytes, keeping null for absent
     * ones. A sign byte that toByteArray adds is not doubled later, since padLeadingZero only pads
     * when the top bit is set.
     */
    private static RsaKeyParams readRsaKeyParams(byte[] der)
    {
        RsaPrivateKeyReader keyInfo = new RsaPrivateKeyReader(der, "");
        RsaKeyParams key = new RsaKeyParams();
        key.publicExponent = keyInfo.publicExponent == null ? null : keyInfo.publicExponent.toByteArray();
        key.modulus = keyInfo.modulus == null ? null : keyInfo.modulus.toByteArray();
        key.privateExponent = keyInfo.privateExponent == null ? null : keyInfo.privateExponent.toByteArray();
        key.exponent1 = keyInfo.exponent1 == null ? null : keyInfo.exponent1.toByteArray();
        key.exponent2 = keyInfo.exponent2 == null ? null : keyInfo.exponent2.toByteArray();
        key.prime1 = keyInfo.prime1 == null ? null : keyInfo.prime1.toByteArray();
        key.prime2 = keyInfo.prime2 == null ? null : keyInfo.prime2.toByteArray();
        key.coefficient = keyInfo.coefficient == null ? null : keyInfo.coefficient.toByteArray();
        return key;
    }

    /**
     * Same copying for the five DSA values read by DsaPrivateKeyInfo, with null kept for any value
     * it did not find.
     */
    private static DsaKeyParams readDsaKeyParams(byte[] der)
    {
        DsaPrivateKeyInfo keyInfo = new DsaPrivateKeyInfo(der, "");
        DsaKeyParams key = new DsaKeyParams();
        key.p = keyInfo.p == null ? null : keyInfo.p.toByteArray();
        key.q = keyInfo.q == null ? null : keyInfo.q.toByteArray();
        key.g = keyInfo.g == null ? null : keyInfo.g.toByteArray();
        key.privateValue = keyInfo.privateValue == null ? null : keyInfo.privateValue.toByteArray();
        key.publicValue = keyInfo.publicValue == null ? null : keyInfo.publicValue.toByteArray();
        return key;
    }
}
