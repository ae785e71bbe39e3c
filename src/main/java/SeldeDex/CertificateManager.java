/*
 * Manages one selected certificate and a certificate store described by storeType, storeData and
 * storePassword. performAction runs one action at a time by claiming the action field under
 * syncObject: action 2 hands this component to a store built by createStore, and action 3 walks
 * the selected certificate's chain. Both report through an optional listener and append
 * tab-separated lines to a log buffer, which listCertificates and listCertificateChain create and
 * return. Exports write the selected certificate as SSH, XML, P7B or PEM text chosen by
 * certificateFormats[0], or as key material or PKCS12 bytes chosen by exportFormats[0].
 * handleConfigProperty maps named properties onto these fields, and many operations throw error
 * 702.
 */
package SeldeDex;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

public class CertificateManager extends ComponentBase {

  /**
   * Nonzero while performAction runs; performAction, checkNotBusy and checkInterrupted read or
   * write it under syncObject, while reset clears it without the lock.
   */
  private int      action = 0;
  /**
   * The selected certificate used by chain listing, export, delete, createCertificate and the
   * config properties; selectCertificate, loadCertificate and createCertificate replace it, and
   * deleteCertificate clears it.
   */
  private Certificate2    certificate = null;

  protected String storeLocation = "";
  protected int    storeType = 4;

  protected byte[] storeData = EMPTY_BYTES;
  protected String storePassword = "";

  protected String keyPassword = "";


  /**
   * Stays null until listCertificates or listCertificateChain creates it, and both fire methods
   * append to it, so a buffer must exist before they run.
   */
  private StringBuffer log = null;

  private int validityDays = 365;
  /**
   * Passed with validityDays to storeKeyPair; it can be set only through the CertValidityOffset
   * property.
   */
  private int validityOffset = 0;
  private String signatureAlgorithm = "SHA256";

  /**
   * Replaced by the selected certificate's list every time getCertificateList runs while a
   * certificate is selected.
   */
  private Vector certificateList = new Vector();
  private int keyLength = 1024;

  /**
   * Split from CertificateOutputFormat on "|": entry 0 picks the output format, and for
   * SSH2PublicKey entry 1 sets the line width, so "SSH2PublicKey|64" gives width 64.
   */
  private String[] certificateFormats = { "PEM" };
  /**
   * Entry 0 picks the branch in exportCertificateBytes; an empty array or empty entry is handled
   * as PFX.
   */
  private String[] exportFormats = { "PFX" };
  private String comment = "";

  /**
   * Bytes from the last exportCertificateToFile call, kept even when no file is written so the
   * ExportedCert property can return them.
   */
  private byte[] exportedCertificate = EMPTY_BYTES;

  // Events
  private CertificateListener	listener = null;

  /**
   * The listener is kept only if it implements CertificateListener; otherwise events reach only
   * the log.
   */
  public CertificateManager(Object listener, Object sync) {
    super(sync);

    if (listener instanceof CertificateListener) {
      this.listener = (CertificateListener)listener;
    }
  }

  /**
   * Handles an interrupt request: while an action runs it records error 301 through setError
   * instead of throwing. performAction's finally block calls throwPendingError after clearing
   * action.
   */
  void checkInterrupted() {
    synchronized (syncObject) {
      if (action != 0) {
        setError(new CertificateException(301, "Interrupted."));
      }
    }
  }    /**
   * Tests if this component is currently busy performing another action.  If the component is busy, an exception is thrown.
   */
  private void checkNotBusy() {
    synchronized (syncObject) {
      if (action != 0) {
        throw new CertificateException(143, "Busy performing other action.");
      }

      // Any error recorded earlier, such as by checkInterrupted, is raised here before a new
      // action can start.
      throwPendingError();
    }
  }    private CertificateStore createStore() {
      CertificateStore store;

      // The order of tests matters: with usePlatformSecurityAPI set, types 2, 3 and 6 or higher
      // all get a FileCertificateStore, and only 11 and 12 still get memory stores. With the flag
      // clear, type 3 gives PkcsCertificateStore, 7 gives CertificateStore2 and 1 throws 271.
      if (storeType == 11 || storeType == 12) {
          store = new MemoryCertificateStore();
      }
      else if (ComponentBase.usePlatformSecurityAPI || storeType == 5 || storeType == 4) {
          store = new FileCertificateStore();
      }
      else if (storeType == 3 || storeType == 2) {
          store = new PkcsCertificateStore();
      }
      else if (storeType < 6) {
          throw new CertificateException(271, "Store type not supported.");
      }
      else {
          store = new CertificateStore2();
      }

      // The store receives this component's current type, data and password before it is returned.
      store.deliverData(storeType, storeData, storePassword);
      return store;
  }

  public void performAction(int action) {
    // Action 0 is an interrupt request, not an action, so it never claims the component.
    if (action == 0) {
      checkInterrupted();
      return;
    }

    synchronized (syncObject) {
      // checkNotBusy runs inside the same lock (Java monitors are reentrant), so the busy test and
      // the claim of action happen as one step that other threads cannot split.
      checkNotBusy();
      this.action = action;
    }

    // The finally block writes this copy back, so a certificate set by another thread during the
    // action is overwritten with the one seen at start.
    Certificate2 tempCertificate = certificate;

    try {
        switch (action) {
            case 1:
            case 4:
                {
                    throw new CertificateException(702, "Functionality not available");
                }
            case 2:
                {
                    CertificateStore store = createStore();

                    try {
                        // Any exception from the store becomes error 274, with the cause's
                        // description appended.
                        store.applyConfig(this);
                    } catch (Exception e) {
                        String msg = "Cannot get certificate list: " + CertificateException.describe(e);
                        throw new CertificateException(274, msg);
                    }
                    break;
                }
            case 3:
                {
                    // Action 3 needs a selected certificate, or it fails with error 274.
                    if (tempCertificate == null) {
                        throw new CertificateException(274, "Cannot get certificate chain: a certificate has not be selected.");
                    }

                    Certificate[] chain;

                    try {
                        chain = tempCertificate.getChain();
                    } catch (Exception e) {
                        String msg = "Cannot get certificate chain: " + CertificateException.describe(e);
                        throw new CertificateException(274, msg);
                    }

                    // Fire CertChain event:
                    for (int j = 0; j < chain.length; j++) {
                        if (chain[j] instanceof X509Certificate) {
                            X509Certificate xcert = (X509Certificate)chain[j];
                            String subject = xcert.getSubjectDN().getName();
                            String issuer = xcert.getIssuerDN().getName();
                            String serialNumber = xcert.getSerialNumber().toString(16);

                            fireCertChain(xcert.getEncoded(), subject, issuer, serialNumber, 0, 0);
                        }
                    }

                    break;
                }
        }
    }
      catch (Exception e) {
          // The error is only recorded here. The finally block restores the certificate, clears
          // action and then calls throwPendingError, so the component is free again before
          // anything is raised.
          setError(e);
      }
      finally {
          synchronized (syncObject) {
              this.certificate = tempCertificate;

              this.action = 0;
              throwPendingError();
          }
      }
  }

  /**
   * Returns the store data if the store data was passed in directly or an empty byte array if one of the store location properties was used.
   * @return Bytes representing the certificate store.
   */
  public byte[] getData() {
    // Returns the field itself, so a caller that changes the array changes the stored data.
    return storeData;
  }

  public String getStorePassword() {
    return storePassword;
  }

  public int getStoreType() {
    return storeType;
  }

  /**
   * @return The selected certificate.
   */
  public Certificate2 getCertificate() {
    return certificate;
  }

  /**
   * Information about the current certificates.
   * @return A list of certificates.
   */
  public Vector getCertificateList() {
    if (certificate != null) {
      certificateList = certificate.getCertificateList();
    }
    return certificateList;
  }

  /**
   * Sets the certificate.
   * @param certificate
   */
  public void setCertificate(Certificate2 certificate) {
    this.certificate = certificate;
  }

  /**
   * Sets the certificate store bytes.
   * @param store The bytes of the certificate store.
   */
  public void setData(byte[] store) {
    // store must be non-null, because its length is read here.
    setDataRange(store, 0, store.length);
  }

  /**
   * Sets the certificate store bytes.
   * This method is similar to <code>setData</code> where <code>offset</code> specifies the index of the bytes in <code>store</code> to start from, and <code>length</code> the number of bytes to copy.
   * @param store The bytes of the certificate store.
   * @param offset The index of the bytes to start from.
   * @param length The number of bytes to copy.
   */
  public void setDataRange(byte[] store, int offset, int length) {
    storeData = CodecUtils.copyRange(store, offset, length);
  }

  /**
   * Specifies the password, if necessary, to open the certificate store.
   * @param pwd The password for the certificate store.
   */
  public void setStorePassword(String pwd) {
    storePassword = pwd;
  }

  public void setStoreType(int type) {
    storeType = type;
  }

  public void fireCertList(byte[] encodedCert, String subject, String issuer, String serialNumber, boolean hasPrivateKey) {
    if (listener != null) {
      listener.fireCertList(encodedCert, subject, issuer, serialNumber, hasPrivateKey);
    }
    // Line format: subject, issuer, serial and hasPrivateKey separated by tabs. This method takes
    // no lock, unlike fireCertChain.
    log.append(subject + "\t" + issuer + "\t" + serialNumber + "\t" + hasPrivateKey + PlatformInfo.newLine());
  }

  public void fireCertChain(byte[] encodedCert, String subject, String issuer, String serialNumber, int depth, int status) {
    synchronized (syncObject) {
      if (listener != null) {
        listener.fireCertChain(encodedCert, subject, issuer, serialNumber, depth, status);
      }
      // Depth and status are written in hex, so depth 10 appears as "a".
      log.append(subject + "\t" + issuer + "\t" + serialNumber + "\t" + Integer.toHexString(depth) + "\t" + Integer.toHexString(status) + PlatformInfo.newLine());
    }
  }

  public int getValidityDays() {
    return validityDays;
  }

  public void setValidityDays(int validityDays) {
    this.validityDays = validityDays;
  }

  public String getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  public void setSignatureAlgorithm(String signatureAlgorithm) {
    // A null value is stored as an empty string.
    this.signatureAlgorithm = signatureAlgorithm == null ? "" : signatureAlgorithm;
  }

  public int getKeyLength() {
    return keyLength;
  }

  public void setKeyLength(int keyLength) {
    this.keyLength = keyLength;
  }


  public String listCertificateStores() {
    throw new CertificateException(702,
            "ListCertificateStores is not available in Java.");
  }

  public String listMachineStores() {
    throw new CertificateException(702,
            "ListMachineStores is not available in Java.");
  }

  public String listCertificates() {
    // A new buffer per call makes the returned text hold only this run's lines; if performAction
    // throws, the caller gets the exception instead of text.
    log = new StringBuffer();
    performAction(2);
    return log.toString();
  }

  public String listCertificateChain() {
    log = new StringBuffer();
    performAction(3);
    return log.toString();
  }

  public void reset() {
    // Clears the busy flag without the lock and without raising any pending error.
    action = 0;
  }

  public String generateCSR(String csrConfig, String csrKeyID) {
    throw new CertificateException(702,
            "GenerateCSR is not available in Java.");
  }

  public String signCSR(byte[] csrToSign, long certificateContext) {
    throw new CertificateException(702,
            "SignCSR is not available in Java.");
  }

  public String selectCertificate(String certID) {
    // A one-element array serves as an out parameter: parseCsr fills thumbprint[0], and the
    // certificate it returns becomes the selection.
    String[] thumbprint = new String[1];
    certificate = KeyCertUtil.parseCsr(certID, thumbprint);
    return thumbprint[0];
  }

  public void importSignedCSR(byte[] csrToImport, String certificateType) {
    throw new CertificateException(702,
            "ImportSignedCSR is not available in Java.");
  }

  public void createKey(String keyPassword) {
    throw new CertificateException(702,
            "CreateKey is not available in Java.");
  }

  public void deleteKey(String keyID) {
    throw new CertificateException(702,
            "DeleteKey is not available in Java.");
  }

  public String listKeys() {
    throw new CertificateException(702,
            "ListKeys is not available in Java.");
  }

  public void createCertificate(String keyPassword, int keyAlgorithm) {
    // Refused when the platform security API flag is set.
    if (usePlatformSecurityAPI) {
        throw new CertificateException(702, "CreateCertificate is not available in Java.");
    }

    CertificateStore store = createStore();

    try {
        // The subject comes from the selected certificate if one exists, and getCertificateList
        // may replace certificateList as a side effect. The store is reset in finally whether or
        // not storeKeyPair throws.
        store.storeKeyPair(keyPassword, keyAlgorithm, validityOffset, validityDays, null, this.certificate != null ? this.certificate.getSubject() : null, this.getCertificateList(), "", keyLength, signatureAlgorithm);
    } finally {
        store.reset();
    }

    // The new selection is rebuilt from the store fields and the given key password.
    certificate = new Certificate2(storeType, storeData, storePassword, keyPassword);
  }

  public void issueCertificate(String caStore, int keyAlgorithm) {
    throw new CertificateException(702,
            "IssueCertificate is not available in Java.");
  }

  public void deleteCertificate() {
    if (storeData == null) throw new CertificateException(271,
            "A certificate store must be selected prior to this operation.");
    if (certificate == null) throw new CertificateException(272,
            "A certificate must be specified prior to this operation.");

    // The selection is cleared only after delete returns; if delete throws, the certificate stays
    // selected.
    certificate.delete();
    certificate = null;
  }

  public void loadCertificate(String certificate) {
    this.certificate = new Certificate2(certificate);
  }

  public void exportCertificate(String certificateFile) {
    if (certificate == null) throw new CertificateException(272,
            "A certificate must be specified prior to this operation.");

    byte[] dataToWrite = EMPTY_BYTES;

    // An empty format list gives "", which the PEM branch accepts.
    String format = certificateFormats.length > 0 ? certificateFormats[0] : "";

    // The SSH blob starts with the algorithm name, followed by key numbers from
    // BigInteger.toByteArray, which is big-endian two's complement and adds a leading zero byte
    // when the top bit is set. For key types other than 1 and 2 the buffer stays empty.
    if (format.equalsIgnoreCase("OpenSSHPublicKey") || format.equalsIgnoreCase("SSH2PublicKey")) {
        OutputBuffer values = new OutputBuffer();
        if (certificate.getKeyType() == 1) {
            values.writeString("ssh-rsa");

            RSAPublicKey rsaKey = (RSAPublicKey)certificate.getPublicKey();
            values.writeBytes(rsaKey.getPublicExponent().toByteArray());
            values.writeBytes(rsaKey.getModulus().toByteArray());
        }
        else if (certificate.getKeyType() == 2) {
            values.writeString("ssh-dss");

            DSAPublicKey dsaKey = (DSAPublicKey)certificate.getPublicKey();
            values.writeBytes(dsaKey.getParams().getP().toByteArray());
            values.writeBytes(dsaKey.getParams().getQ().toByteArray());
            values.writeBytes(dsaKey.getParams().getG().toByteArray());
            values.writeBytes(dsaKey.getY().toByteArray());
        }

        if (format.equalsIgnoreCase("SSH2PublicKey")) {
            int width = 72;
            if (certificateFormats.length > 1) {
                // A non-numeric second entry makes parseInt throw NumberFormatException.
                width = Integer.parseInt(certificateFormats[1]);
            }
            dataToWrite = CodecUtils.armor(values.toByteArray(), "SSH2 PUBLIC KEY", 4, width, comment);
        } else {
            // OpenSSH one-line form: "ssh-rsa " plus base64 with CRLFs removed, plus " comment"
            // when a comment is set.
            String export = (certificate.getKeyType() == 1) ? "ssh-rsa " :
                    (certificate.getKeyType() == 2) ? "ssh-dss " : "";
            export += CodecUtils.toAsciiString(CodecUtils.base64Encode(values.toByteArray())).replace("\r\n", "");

            if (comment.length() > 0) {
                export += " " + comment;
            }

            dataToWrite = CodecUtils.toAsciiBytes(export);
        }
    }
    else if (format.equalsIgnoreCase("XML")) {
        dataToWrite = certificate.getEncodedXml();
    }
    else if (format.equalsIgnoreCase("P7B")) {
        dataToWrite = certificate.getEncodedP7b();
    }
    else if (format.equalsIgnoreCase("PEM") || format.length() == 0) {
        dataToWrite = certificate.getEncodedPem();
    }
    else {
        // Any other format fails with 202 before a file is opened.
        throw new CertificateException(202, "CertificateOutputFormat \"" + format + "\" not supported.");
    }

    
    OutputStream o = null;
    try {
      // The path goes through CodecUtils.resolvePath first. Write failures become 304, and errors
      // while closing are ignored.
      o = new FileOutputStream(CodecUtils.resolvePath(certificateFile));
      o.write(dataToWrite, 0, dataToWrite.length);
    }
    catch (IOException ioe) {
      String msg = "Cannot write to file: " + CertificateException.describe(ioe);
      throw new CertificateException(304, msg);
    }
    finally {
      try {
        if (o != null) o.close();
      }
      catch (Exception ef) {
      }
    }
  }

  public void exportCertificateToFile(String path, String password) {
    if (certificate == null) throw new CertificateException(272,
            "A certificate must be specified prior to this operation.");

    // Serialize the certificate.
    exportedCertificate = exportCertificateBytes(password);

    // With a null or empty path the bytes stay only in exportedCertificate.
    if (CodecUtils.isNullOrEmpty(path)) {
      return;
    }

    OutputStream o = null;
    try {
      // false opens the file for overwrite, not append.
      o = new FileOutputStream(path, false);
      o.write(exportedCertificate);
      o.flush();
    }
    catch (Exception e) {
      String msg = "Cannot export certificate: " + CertificateException.describe(e);
      throw new CertificateException(288, msg);
    }
    finally {
      if (o != null) try {
        o.close();
      }
      catch (IOException ehh) {
      }
    }
  }

  /**
   * Adds the certificate to the store specified by CertificateStore, StoreType, and StorePassword.  If the certificate being added is password-protected, its password should be specified by ExportPassword.
   * @param ExportedCertificate A PKCS12 file containing the certificate.
   * @param exportPassword The password to decrypt the certificate.
   * @param keyPassword The password of the private key.
   */
  public void addCertificate(String ExportedCertificate, String exportPassword, String keyPassword) {
    // Type 2 tells Certificate2 how to read the exported string. The keyPassword parameter is used
    // only here; the import password below comes from the field.
    Certificate2 exportableCertificate = new Certificate2(2, ExportedCertificate, exportPassword, keyPassword);

    String password = "";
    // The import password is the keyPassword field if non-empty, otherwise exportPassword,
    // otherwise "".
    if (this.keyPassword != null && this.keyPassword.length() > 0) {
      password = this.keyPassword;
    }
    else if (exportPassword != null) {
      password = exportPassword;
    }


    String keyID = exportableCertificate.getKeyId();
    X509Certificate x509 = exportableCertificate.getX509Certificate();
    PrivateKey key = exportableCertificate.getPrivateKey();
    Certificate[] chain = exportableCertificate.getChain();

    // The target store comes from the current storeType, storeData and storePassword fields.
    CertificateStore store = createStore();
    store.importKeyPair(keyID, x509, key, password, chain);
  }



  // Serializes the selected certificate in the first export format; exportPassword protects the output.
  private byte[] exportCertificateBytes(String exportPassword) {
    String format = exportFormats.length > 0 ? exportFormats[0] : "";
    byte[] exportedCertificate = EMPTY_BYTES;

    // Write the certificate to a byte stream and return its contents.
    OutputStream os = null;
    try {
      // PKCS8 and PKCS1/PEM return the exported key text converted to bytes.
      if (format.equalsIgnoreCase("PKCS8")) {
        os = new ByteArrayOutputStream();
        ((ByteArrayOutputStream)os).write(CodecUtils.toBytes(KeyCertUtil.exportPkcs8(certificate.getKeyMaterial(), exportPassword)));
        ((ByteArrayOutputStream)os).flush();
      }
      else if (format.equalsIgnoreCase("PKCS1") || format.equalsIgnoreCase("PEM")) {
        os = new ByteArrayOutputStream();
        ((ByteArrayOutputStream)os).write(CodecUtils.toBytes(KeyCertUtil.exportPkcs1(this.certificate.getKeyMaterial(), exportPassword)));
        ((ByteArrayOutputStream)os).flush();
      }
      else if (format.length() == 0 || format.equalsIgnoreCase("PFX") || format.equalsIgnoreCase("PKCS12")) {
        // The entry password is the keyPassword field if non-empty, else exportPassword if
        // non-empty, else null. The keystore password is exportPassword alone, so keyPassword "k"
        // with exportPassword "x" protects the entry with "k" and the file with "x".
        char[] key = null;
        char[] keystorePass = null;
        if (this.keyPassword != null && this.keyPassword.length() > 0) {
          key = this.keyPassword.toCharArray();
        }
        else if (exportPassword != null && exportPassword.length() > 0) {
          key = exportPassword.toCharArray();
        }
        if (exportPassword != null && exportPassword.length() > 0)  {
          keystorePass = exportPassword.toCharArray();
        }

        KeyStore keyStore = KeyCertUtil.openKeyStore(2, storeLocation);
        // load(null, null) initializes an empty keystore, which KeyStore requires before entries
        // can be added.
        keyStore.load(null, null);
        // The store holds a single entry under the certificate's alias, with its private key and
        // chain.
        keyStore.setKeyEntry(certificate.getAlias(), certificate.getPrivateKey(), key, certificate.getChain());
        os = new ByteArrayOutputStream();
        keyStore.store(os, keystorePass);
      }
      else {
        // Handled by the catch below, so an unknown format is reported as error 288.
        throw new Exception("ExportFormat \"" + format + "\" not supported.");
      }

      exportedCertificate = ((ByteArrayOutputStream)os).toByteArray();
    }
    catch (Exception e) {
      String msg = "Cannot export certificate: " + CertificateException.describe(e);
      throw new CertificateException(288, msg);
    }
    finally {
      if (os != null) try {
        os.close();
      }
      catch (IOException ehh) {
      }
    }

    return exportedCertificate;
  }


/**
   * Processes a <code>PropertySet</code> to handle specific certificate configuration properties.
   *
   * @param propertySet The <code>PropertySet</code> to be handled.
   */
  @Override
  protected String handleConfigProperty(PropertySet propertySet) throws CertificateException {

    // A matched get returns its value, and a matched set falls through to the final return of "".
    // Names that match nothing go to the base class.
    if (propertySet.matches("CertFriendlyName")) {
      // A set of CertFriendlyName is ignored.
      if (propertySet.isGet()) {
        if (certificate != null) {
          return certificate.getFriendlyName();
        }
        else {
          return "";
        }
      }

    }

    else if (propertySet.matches("CertValidityTime")) {
      if (propertySet.isGet()) {
        return "" + getValidityDays();
      }
      else {
        this.setValidityDays(propertySet.getIntValue());
      }
    }

    else if (propertySet.matches("CertValidityOffset")) {
      if (propertySet.isGet()) {
        return "" + validityOffset;
      }
      else {
        validityOffset = propertySet.getIntValue();
      }
    }

    else if (propertySet.matches("CertKeyLength")) {
      if (propertySet.isGet()) {
        return "" + getKeyLength();
      }
      else {
        this.setKeyLength(propertySet.getIntValue());
      }
    }

    else if (propertySet.matches("CertSignatureAlgorithm")) {
      if (propertySet.isGet()) {
        return getSignatureAlgorithm();
      }
      else {
        this.setSignatureAlgorithm(propertySet.getValue());
      }
    }
    else if (propertySet.matches("KeyFormat")) {
      // oidIndex is static, so this setting is shared by every instance in the process.
      if (propertySet.isGet()) return "" + KeyCertUtil.oidIndex;
      KeyCertUtil.oidIndex = propertySet.getIntValue();
    }

    else if (propertySet.matches("CertUsageFlags")) {
      if (propertySet.isGet()) {
        return certificate == null ? "0" : "" + certificate.getUsageFlags();
      }
      else {
        if (certificate != null) {
          // Silent mode is switched on only for the setter and restored in finally, even if the
          // setter throws.
          boolean oldSilent = certificate.isSilent();
          try {
            certificate.setSilent(true);
            certificate.setUsageFlags(propertySet.getIntValue());
          }
          finally {
            certificate.setSilent(oldSilent);
          }
        }
      }
    }
    else if (propertySet.matches("CertUsage")) {
      if (propertySet.isGet()) {
        return (certificate != null ? certificate.getUsage() : "");
      }
      else {
        if (certificate != null) {
          boolean oldSilent = certificate.isSilent();
          try {
            certificate.setSilent(true);
            certificate.setUsage(propertySet.getValue());
          }
          finally {
            certificate.setSilent(oldSilent);
          }
        }
      }
    }
    else if (propertySet.matches("SubjectAltNames")) {
      if (propertySet.isGet()) {
        return certificate != null ? certificate.getSubjectAltNames() : "";
      }
      else {
        if (certificate != null) {
          boolean oldSilent = certificate.isSilent();
          try {
            certificate.setSilent(true);
            certificate.setSubjectAltNames(propertySet.getValue());
          }
          finally {
            certificate.setSilent(oldSilent);
          }
        }
      }
    }
    else if (propertySet.matches("CertIsGenerated") && propertySet.isGet()) {
      return "" + (certificate != null && certificate.isGenerated());
    }

    else if (propertySet.matches("CertificateOutputFormat")) {
      if (propertySet.isGet()) {
        return CodecUtils.join(certificateFormats, "|");
      }
      else {
        // Get joins the list back with "|", so "SSH2PublicKey|64" round-trips unchanged.
        certificateFormats = CodecUtils.split(propertySet.getValue(),
                "|", true);
      }
    }
    else if (propertySet.matches("ExportFormat")) {
      if (propertySet.isGet()) {
        return CodecUtils.join(exportFormats, "|");
      }
      else {
        exportFormats = CodecUtils.split(propertySet.getValue(),
                "|", true);
      }
    }
    else if (propertySet.matches("CertComment")) {
      if (propertySet.isGet()) {
        return comment;
      }
      else {
        comment = propertySet.getValue();
      }
    }

    else if (propertySet.matches("ExportedCert") && propertySet.isGet()) {
      byte[] data = exportedCertificate;
      // Binary bytes are encoded with codec 8 before the charset decodes them into the returned
      // string; text bytes are decoded unchanged.
      if (CodecUtils.isBinary(data)) {
        data = CodecUtils.encode(8, data);
      }
      return charsetConfig.decode(data);
    }


    else {
      return super.handleConfigProperty(propertySet);
    }
    // Every set branch handled above ends here with an empty string.
    return "";
  }

}
