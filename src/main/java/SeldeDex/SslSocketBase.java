/*
 * Configures a JSSE SSLSocket and runs its handshake on top of an inherited socket connection.
 * startSslSession stores the plain socket and calls attachSocket, a hook here, to provide
 * sslSocket. It then applies the filtered and reordered cipher suites and client or server mode.
 * The handshake runs on the calling thread, or on a new thread when a parent connection exists,
 * with the result collected under syncLock. Changing the protocol calls reinitialize; changing the
 * key alias or key store also calls clearState and checkState first, and all three hooks are empty
 * in this class.
 */
package SeldeDex;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

class SslSocketBase extends SocketConnection {
  static final String[] SUPPORTED_PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2", "SSLv3", "SSLv2Hello", ""};
  static final int[] PROTOCOL_MASKS = {192, 768, 3072, 48, 12, 3};
  protected Socket baseSocket;
  protected SSLSocket sslSocket;
  protected SocketConnection parentSocket;
  protected String protocol = "TLS";
  protected boolean preferDhe = false;
  protected boolean useExtendedApi;
  protected String keyManagerAlgorithm = "SunX509";
  protected String trustManagerAlgorithm = "SunX509";
  protected Certificate2 keyStoreRef = null;
  protected Certificate2 trustStoreRef = null;
  protected Certificate2 currentKeyStore = null;
  protected String keyAlias = "";
  protected String clientCertAlias = "";
  /**
   * Equals 192 + 768 + 3072, the sum of the first three PROTOCOL_MASKS entries.
   */
  protected int cipherSuiteMask = 4032;
  protected int minStrength;
  /**
   * A leading "*" means use the suites the SSL socket already has enabled, as getEnabledCiphers
   * resolves it.
   */
  protected String[] enabledCiphers = {"*"};
  
  SslSocketBase() throws Exception {
    super(null);
    parentSocket = null;
  }
  
  SslSocketBase(SocketConnection parent, Object owner) {
    super(owner);
    parentSocket = parent;
    // The no-argument constructor skips this, leaving useExtendedApi false until setUseExtendedApi
    // is called.
    useExtendedApi = (javaVersion >= 5.0D);
  }
  
  // The key size is taken from the cipher name, or from the last numeric token after it.
  private int getCipherStrength(String cipher) {
    // TLS_RSA_WITH_3DES_EDE_CBC_SHA gives 168, since the SHA after the prefix is not a number.
    // TLS_RSA_WITH_RC4_128_MD5 gives 128 from the token after RC4. TLS_RSA_WITH_AES_256_CBC_SHA
    // matches no prefix, so end stays -1, the whole name is scanned and 256 wins. A name without
    // _WITH_ gives 0.
    String suite = cipher.toUpperCase();
    int strength = 0;
    int end = -1;
    String token = "_WITH_";
    
    int tokenIndex = suite.indexOf(token);
    if (tokenIndex != -1) {
      int start = tokenIndex + token.length();
      String algorithm = suite.substring(start);
      
      token = "FORTEZZA_CBC";
      if (algorithm.startsWith(token)) {
        strength = 96;
        end = start + token.length();
      }
      else if (algorithm.startsWith("IDEA_CBC")) {
        strength = 128;
        end = start + "IDEA_CBC".length();
      }
      else if (algorithm.startsWith("RC2_CBC")) {
        end = start + "RC2_CBC".length();
      }
      else if (algorithm.startsWith("RC4")) {
        end = start + "RC4".length();
      }
      else if (algorithm.startsWith("DES40_CBC")) {
        strength = 40;
        end = start + "DES40_CBC".length();
      }
      else if (algorithm.startsWith("DES_CBC")) {
        strength = 56;
        end = start + "DES_CBC".length();
      }
      else if (algorithm.startsWith("3DES_EDE_CBC")) {
        strength = 168;
        end = start + "3DES_EDE_CBC".length();
      }

      // The last token that parses as an integer overrides the prefix value. Parse failures are
      // ignored, so a later non-numeric token never resets the value.
      StringTokenizer st = new StringTokenizer(suite.substring(end + 1), "_");
      while (st.hasMoreTokens()) {
        try {
          strength = Integer.parseInt(st.nextToken());
        }
        catch (Exception localException) {}
      }

    }

    return strength;
  }
  
  /**
   * An empty list is returned as is. A leading "*" means take the socket's enabled suites, with or
   * without the extended API; only then is the minimum strength filter applied.
   */
  private String[] getEnabledCiphers() {
    if (enabledCiphers.length == 0) {
      return enabledCiphers;
    }

    String suites[];

    if (enabledCiphers[0].equals("*")) {
      if (useExtendedApi)
        suites = sslSocket.getEnabledCipherSuites();
      else
        suites = sslSocket.getEnabledCipherSuites();
    }
    else {
      suites = enabledCiphers;
    }

    // Names whose strength comes out as 0, including any without _WITH_, are dropped by any
    // positive minimum.
    if (minStrength != 0) {
      Vector temp = new Vector();
      for (int i = 0; i < suites.length; i++) {
        String suite = suites[i];
        if (getCipherStrength(suite) >= minStrength) {
          temp.addElement(suite);
        }
      }
      suites = (String[])(String[])temp.toArray(new String[temp.size()]);
    }

    return suites;
  }
  
  void clearState() {
  }
  
  void checkState() throws CertificateException {
  }
  
  void reinitialize() {
  }
  
  Object createSession() { return null; }
  
  void setSession(Object session) {
  }
  
  Object getSession() {
    return sslSocket == null ? null : sslSocket.getSession();
  }
  
  void attachSocket(Socket socket, String host, Object session, boolean forceNewSession) throws CertificateException {
  }
  
  protected void applyCipherSuites(boolean clientMode)
  {
	    // Needs sslSocket already set, since both a "*" list and the calls below use it.
	    String[] suites = getEnabledCiphers();

	    // Moves the DHE suites to the front of the list.
	    if (isPreferDhe()) {
	      // Matching on "_DHE_" leaves _ECDHE_ suites where they are. The swaps keep DHE suites in
	      // order but can reorder the rest: [A, D1, B, D2] becomes [D1, D2, B, A]. They write into
	      // the array getEnabledCiphers returned, which is the stored enabledCiphers array when an
	      // explicit list is set and minStrength is 0.
	      String dheToken = "_DHE_";
	      int index = 0;
	      for (int i = 0; i < suites.length; i++) {
	        if (suites[i].contains(dheToken)) {
	          String tempS = suites[index];
	          suites[index] = suites[i];
	          suites[i] = tempS;
	          index++;
	        }
	      }
	    }

	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < suites.length; i++) {
	      sb.append(suites[i]);
	      if (i < suites.length - 1) {
	        sb.append("; ");
	      }
	    }

	    logMessage("Enabling requested cipher suites [" + sb + "]");
	      sslSocket.setEnabledCipherSuites(suites);
	    
	    sslSocket.setUseClientMode(clientMode);
	  }
  
  void throwPendingError() throws CertificateException {
    if (pendingError != null) {
      logMessage(pendingError.getMessage());
      // The field is cleared before the throw, so each pending error is raised once.
      CertificateException e = pendingError;
      pendingError = null;
      throw e;
    }
  }
  
  void setProtocol(String protocol) {
    String oldProtocol = this.protocol;
    this.protocol = StringUtil.normalize(protocol);
    // "*" is stored as "TLS", and reinitialize runs only when the stored value changes.
    if (this.protocol.equals("*")) {
      this.protocol = "TLS";
    }
    
    if (!this.protocol.equals(oldProtocol))
      reinitialize();
  }
  
  String getProtocol()
  {
    return protocol;
  }
  
  void setPreferDhe(boolean b) {
    preferDhe = b;
  }
  
  boolean isPreferDhe() {
    return preferDhe;
  }
  
  void setUseExtendedApi(boolean b) {
    useExtendedApi = b;
  }
  
  boolean isUseExtendedApi() {
    return useExtendedApi;
  }
  
  void setKeyAlias(String keyAlias) throws CertificateException {
    String oldKeyAlias = this.keyAlias;
    this.keyAlias = StringUtil.normalize(keyAlias);
    // The three hooks run in this order and only on a real change, so setting the same alias again
    // triggers nothing.
    if (!this.keyAlias.equals(oldKeyAlias)) {
      clearState();
      checkState();
      reinitialize();
    }
  }
  
  String getKeyAlias() { return keyAlias; }
  
  void setKeyStore(Certificate2 keyStore) throws CertificateException {
    Certificate2 oldKeyStore = currentKeyStore;
    currentKeyStore = keyStore;
    // This amounts to a reference comparison: the same store object triggers no hooks, but a
    // different equal object does. currentKeyStore is updated before the hooks run.
    if (((keyStore == null) && (oldKeyStore != null)) || ((keyStore != null) && (keyStore != oldKeyStore))) {
      clearState();
      checkState();
      reinitialize();
    }
  }

  public void setTrustStore(Certificate2 trustStore) throws CertificateException {
    trustStoreRef = trustStore;
  }

  Certificate2 getTrustStore()
  {
    return trustStoreRef;
  }

  void setMinStrength(int minStrength) {
    this.minStrength = minStrength;
  }
  int getMinStrength() { return minStrength; }

  void setCipherSuiteMask(int cipherSuiteMask)
  {
    this.cipherSuiteMask = cipherSuiteMask;
  }
  int getCipherSuiteMask() { return cipherSuiteMask; }

  void setEnabledCiphers(String enabledCiphers)
  {
    Vector temp = new Vector();
    // Entries are split on semicolons and trimmed, so output from getEnabledCipherList parses back
    // to the same list. Input with no tokens yields an empty array, which getEnabledCiphers
    // returns unchanged.
    StringTokenizer st = new StringTokenizer(StringUtil.normalize(enabledCiphers), ";");

    while (st.hasMoreTokens()) {
      temp.addElement(st.nextToken().trim());
    }
    this.enabledCiphers = (String[])(String[])temp.toArray(new String[temp.size()]);
  }
  String getEnabledCipherList()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < enabledCiphers.length; i++) {
      sb.append(enabledCiphers[i]);
      if (i < enabledCiphers.length - 1) {
        sb.append("; ");
      }
    }
    return sb.toString();
  }
  Socket startSslSession(Socket socket, String host, boolean clientMode, boolean sync, boolean clientAuth, Object session, boolean forceNewSession) throws CertificateException
  {
    baseSocket = socket;
    attachSocket(socket, host, session, forceNewSession);
    applyCipherSuites(clientMode);

    // An error already recorded while attaching or applying suites ends the call before any
    // handshake, returning whatever sslSocket holds.
    if (getError() != null) {
      return sslSocket;
    }
    if (!clientMode) {
      sslSocket.setNeedClientAuth(clientAuth);
    }

    performHandshake(sync);

    return sslSocket;
  }
  
  private void finishHandshake(String cipherSuite, CertificateException error, boolean[] done)
  {
    // The done flag reports the outcome only once. Callers hold syncLock, which notifyAll
    // requires. onHandshakeError is called on success too, with a null error.
    if (done[0]) {
      return;
    }
    done[0] = true;

    if (error == null)
      logMessage("Ending handshake sequence. Negotiated SSL parameters: " + cipherSuite);
    else {
      logMessage("Handshake failed. " + error.getMessage());

      setError(error);
      if (parentSocket != null)
        parentSocket.setError(error);
    }

    onHandshakeError(error, baseSocket, sslSocket);
    syncLock.notifyAll();
  }
  
  void performHandshake(boolean sync)
    throws CertificateException
  {
    final boolean[] done = { false };

    logMessage("Starting handshake sequence.");

    // With a parent connection, the blocking handshake runs on a new thread and this method
    // continues at once; without one, it runs on the caller's thread.
    if (parentSocket != null) {
      new Thread()
      {
        @Override
        public void run() {
          try {
            sslSocket.startHandshake();

            synchronized (syncLock) {
              String cipherSuite = sslSocket.getSession() == null ? null : sslSocket.getSession().getCipherSuite();
              finishHandshake(cipherSuite, null, done);
            }
          }
          catch (IOException e) {
            synchronized (syncLock) {
              String message = "Cannot conclude ssl handshake. Cause: " + e.getMessage() + ".";
              CertificateException localCertificateException = new CertificateException(13003, message);
              finishHandshake(null, localCertificateException, done);
            }
          }
        }
      }
      .start();
    } else {
      try {
        sslSocket.startHandshake();

        synchronized (syncLock) {
          String cipherSuite = sslSocket.getSession() == null ? null : sslSocket.getSession().getCipherSuite();
          finishHandshake(cipherSuite, null, done);
        }
      }
      catch (IOException ioe) {
        synchronized (syncLock) {
          String message = "Cannot conclude ssl handshake. Cause: " + ioe.getMessage() + ".";
          CertificateException e = new CertificateException(13003, message);
          finishHandshake(null, e, done);
        }
      }
    }
    // Raises any error already pending; in the threaded case the handshake may still be running at
    // this point.
    throwPendingError();

    if (!sync) {
      return;
    }
    // Each pass checks for a pending error and the done flag under syncLock, then lets the parent
    // process events outside the lock, so the handshake thread can take syncLock meanwhile.
    // Without a parent the handshake has already finished, so the first check ends the loop.
    while (true) {
      synchronized (syncLock) {
        throwPendingError();
        if (done[0])
          break;
      }
      if (parentSocket != null) {
        parentSocket.doEvents();
      }
      else
        synchronized (syncLock) {
          try
          {
            syncLock.wait(100L);
          }
          catch (InterruptedException ie) {
          }
        }
    }
    logMessage("Finishing handshake sequence.");
  }
  
  protected String fingerprint(X509Certificate cert)
  {
    try {
      // Hex of StringUtil.hash over the certificate's DER encoding; any exception gives an empty
      // string.
      byte[] data = cert.getEncoded();
      data = StringUtil.hash(data);
      return StringUtil.toHex(data);
    }
    catch (Exception e) {
    }
    return "";
  }

  boolean isSslSocket(Socket socket)
  {
    return socket instanceof SSLSocket;
  }
  void onHeaderReceived(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
  {
  }
  void onFooterReceived(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
  {
  }
  /**
   * Empty here, so the log calls in this class produce nothing unless a subclass overrides this
   * method.
   */
  void logMessage(String message)
  {
  }
  void onHandshakeError(CertificateException error, Object socket, Object sslSocket)
  {
  }
}
