/*
 * Declares what a certificate and key store offers: configuring from a CertificateManager,
 * selecting an alias, storing or importing key pairs with their chains, reading private keys,
 * certificates, subject names and chains by alias, decoding public keys, listing and counting
 * entries, resolving aliases with a default, receiving delivered data, and resetting.
 */
package SeldeDex;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Vector;

interface CertificateStore {
  void applyConfig(CertificateManager manager) throws Exception;
  void selectAlias(String alias);
  void storeKeyPair(String alias, int keyType, int keySize, int usage, Certificate2 certificate, KeyData key,Vector extensions, String subject, int validity, String password);
  void importKeyPair(String alias, Certificate certificate, PrivateKey key, String password,Certificate[] chain);
  void setCertificate(X509Certificate certificate);
  String exportKey(String alias, byte[] data);
  PrivateKey getPrivateKey(String alias, String password);
  X509Certificate getCertificate();
  boolean hasAlias(String alias);
  String getSubjectName(String alias);
  PublicKey decodePublicKey(String alias, byte[] encoded);
  void reset();
  Certificate[] getCertificateChain(String alias);
  Certificate2[] listEntries(String filter);
  int getEntryCount();
  KeyData lookupEntry(String alias,byte data[]);
  String resolveAlias(String alias, String defaultValue);
  void deliverData(int type, byte[] data, String alias);
}
