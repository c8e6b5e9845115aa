/*
 * Loads, stores and converts keys and certificates through the standard Java security APIs. X.509
 * certificates come from files, PEM-style text or keystore aliases, keys come from keystores or
 * Base64 PKCS#8 text, and secret keys can be written back into a keystore file. Each method that
 * reads a keystore opens the file, loads it with the store password and closes the stream in a
 * finally block, so every call reads the file afresh and no state is shared between calls.
 * saveSecretKey needs an existing store, such as one made by createJCEKSkeystore.
 * verifyCertificateSigner builds a PKIX path from a certificate through intermediates to trusted
 * roots.
 */
package com.pellera.jose.key;

import com.pellera.jose.common.util.Base64Util;
import com.pellera.jose.common.util.HexUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class KeyUtil {
  /**
   * Runs three independent checks against fixed local paths. It prints the certificate file line
   * by line, parses the same file as X.509 and prints it through toPEM, then loads a trusted
   * certificate from a JCEKS store. Each check catches and prints its own exceptions, so one
   * failure does not stop the next.
   */
  public static void main(String[] args) {



    String fName = "C:\\Users\\someuser\\Documents\\security\\base64encoded.cer";
    BufferedReader brIn = null;
    try {
      brIn = new BufferedReader(new FileReader(fName)); 
      String line = null;
      while ((line=brIn.readLine()) != null) {
        System.out.println(line);
      }
    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        // If the reader was never opened, brIn is null and close throws NullPointerException,
        // which the Throwable catch swallows along with any close error.
        brIn.close();
      } catch (Throwable ignore) {}
    }
    
    InputStream inStream = null;
    try {
      inStream = new FileInputStream(fName);
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      // The X.509 factory accepts both DER and Base64 PEM input, so the file may be in either
      // form.
      X509Certificate cert = (X509Certificate)cf.generateCertificate(inStream);
      System.out.println(toPEM(cert));
    } catch (FileNotFoundException e1) {
      e1.printStackTrace();
    } catch (CertificateException e) {
      e.printStackTrace();
    } finally {
      try {
        inStream.close();
      } catch (Throwable ignore) {}
    }
    
    String keyStoreType = "JCEKS";
    String keyStoreFile = "C:\\Users\\someuser\\Documents\\keystore\\keystore.jceks";
    String keyStorePw = "password";
    String keyAlias = "aq.prntnr.key";
    
    try {  
      System.out.println("Gateway JWT Certificate");
      keyAlias = "dfs.jwt.apis.gateway.qa.issuer";
      Certificate cert = loadCertificate(keyStoreType, keyStoreFile, keyStorePw, keyAlias);
      System.out.println(cert.toString());
    } catch (KeyStoreException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (CertificateException e) {
      e.printStackTrace();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (UnrecoverableEntryException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
   
  }

  /**
   * Hashes the certificate's DER encoding with SHA-1, giving a 20-byte fingerprint returned as raw
   * bytes with no hex or colon formatting.
   */
  public static byte[] getCertificateFingerprints(Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException  {
      MessageDigest md = MessageDigest.getInstance("SHA-1"); //step 1
      md.update(cert.getEncoded()); //step 2
      return md.digest(); //step 3
  }
  
  public static RSAPublicKey loadRSAPublicKeyFromCertFile(String certFile) throws FileNotFoundException, CertificateException {
    RSAPublicKey pubKey = null;
    // The cast throws ClassCastException when the certificate holds a non-RSA key, such as an EC
    // key.
    pubKey = (RSAPublicKey)loadPublicKeyFromCertFile(certFile);
    return pubKey;
  }
  
  /**
   * Reads the first certificate in the file as X.509 and keeps only its public key; the file may
   * be DER or PEM.
   */
  public static PublicKey loadPublicKeyFromCertFile(String certFile) throws FileNotFoundException, CertificateException {
    PublicKey pubKey = null;
    InputStream inStream = null;
    try {
      inStream = new FileInputStream(certFile);
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      X509Certificate cert=(X509Certificate)cf.generateCertificate(inStream);
      pubKey = cert.getPublicKey();
    } finally {
      try {
        // inStream is still null when the file cannot be opened. The NullPointerException from
        // close is swallowed, so the FileNotFoundException from the try reaches the caller.
        inStream.close();
      } catch (Throwable ignore) {}
    }
    return pubKey;
  }
  
  /**
   * Header and footer lines of PEM certificate text. loadCertFromCertText adds them around a bare
   * Base64 body, and toPEM writes them.
   */
  private static String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
  private static String END_CERT = "-----END CERTIFICATE-----";
  
  public static X509Certificate loadCertFromCertText(String certText) throws CertificateException, UnsupportedEncodingException {
    InputStream inStream = null;
    try {
      // Null and empty input fail early with a CertificateException rather than reaching the
      // parser.
      if (certText == null || certText.isEmpty())
        throw new CertificateException("Certificate source is not provided!");

      byte[] certBytes = null;
      // The trimmed text is checked and parsed, so a header after leading whitespace is not
      // wrapped again.
      if (certText.trim().startsWith(BEGIN_CERT)) {
        certBytes = certText.trim().getBytes("UTF-8");
      } else {
        // A bare body is wrapped on its own line. For example, "MIIC..." becomes the header, a
        // newline, "MIIC...", a newline and the footer, which the X.509 factory then reads as PEM.
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(BEGIN_CERT).append("\n").append(certText).append("\n").append(END_CERT);
        certBytes = strBuf.toString().getBytes("UTF-8");
      }
      inStream = new ByteArrayInputStream(certBytes);
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      X509Certificate cert=(X509Certificate)cf.generateCertificate(inStream);
      return cert;
    } finally {
      try {
        // Here close is guarded by a null check, and close errors are printed instead of ignored.
        if (inStream != null)
          inStream.close();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }  
  /**
   * Follows the same text rules as loadCertFromCertText and keeps only the certificate's public
   * key.
   */
  public static PublicKey loadPublicKeyFromCertText(String certText) throws CertificateException, UnsupportedEncodingException {
    X509Certificate cert = loadCertFromCertText(certText);
    PublicKey pubKey = cert.getPublicKey();
    return pubKey;
  }
  
  /**
   * The header, the Base64 body and the footer each stand on their own line. loadCertFromCertText
   * takes it as-is because it starts with BEGIN_CERT.
   */
  public static String toPEM(X509Certificate cert) throws CertificateEncodingException {
    StringBuilder strBuf = new StringBuilder();
    strBuf.append(BEGIN_CERT).append("\n");
    strBuf.append(Base64Util.encode(cert.getEncoded()));
    strBuf.append("\n").append(END_CERT);
    return strBuf.toString();
  }
  
  /**
   * Loads the store, reads the key under keyAlias with keyPw, and pairs it with the public key of
   * the certificate stored under the same alias.
   */
  public static KeyPair loadKeyPairFromKeyStore(String keyStoreType, String keyStoreFile, String keyStorePw, String keyAlias, String keyPw) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException, UnrecoverableKeyException {
    KeyPair pair = null;
    InputStream inStream = null;
    try {
      KeyStore keystore = KeyStore.getInstance(keyStoreType);
      inStream = new FileInputStream(keyStoreFile);
      keystore.load(inStream, keyStorePw.toCharArray());  
      
      Key key = keystore.getKey(keyAlias, keyPw.toCharArray());  
      // For a missing alias getKey returns null, and a secret-key alias yields a SecretKey. Both
      // fail this test, so the method returns null instead of throwing.
      if (key instanceof PrivateKey) {  
          // Get certificate of public key  
          Certificate cert = keystore.getCertificate(keyAlias);  
  
          // Get public key  
          PublicKey publicKey = cert.getPublicKey();  
  
          // Return a key pair  
          pair = new KeyPair(publicKey, (PrivateKey) key);
      } 
    } finally {
      try {
        inStream.close();
      } catch (Throwable ignore) {}
    } 
    return pair;
  }
  
  public static SecretKey loadSecretKey(String keyStoreType, String keyStoreFile, String keyStorePw, String keyAlias, String keyPw) throws KeyStoreException, NoSuchAlgorithmException, FileNotFoundException, IOException, UnrecoverableEntryException, CertificateException {
    InputStream inStream = null;
    try {
      KeyStore keystore = KeyStore.getInstance(keyStoreType);
      inStream = new FileInputStream(keyStoreFile);
      keystore.load(inStream, keyStorePw.toCharArray());  
      
      // getEntry returns null for an unknown alias, so the next line throws NullPointerException.
      // An alias holding a private key or a certificate makes the cast throw ClassCastException.
      KeyStore.SecretKeyEntry skEntry = (KeyStore.SecretKeyEntry)keystore.getEntry(keyAlias, new KeyStore.PasswordProtection(keyPw.toCharArray()));
      return skEntry.getSecretKey();
    } finally {
      try {
        inStream.close();
      } catch (Throwable ignore) {}
    } 
  }
  
  /**
   * Adds or replaces the secret key under keyAlias and rewrites the whole store file with the
   * store password.
   */
  public static void saveSecretKey(SecretKey key, String keyStoreType, String keyStoreFile, String keyStorePw, String keyAlias, String keyPw) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
    InputStream inStream = null;
    OutputStream outStream = null;
    KeyStore keystore = KeyStore.getInstance(keyStoreType);
    try {
      // The store file must already exist, because its current entries are loaded first and
      // written back with the new one. If it is absent, FileNotFoundException is thrown before
      // anything is written.
      inStream = new FileInputStream(keyStoreFile);
      keystore.load(inStream, keyStorePw.toCharArray());
    } finally {
      try {
        inStream.close();
      } catch (Throwable ignore) {}
    }
    
    try {
      KeyStore.SecretKeyEntry skEntry = new KeyStore.SecretKeyEntry(key);
      keystore.setEntry(keyAlias, skEntry, new KeyStore.PasswordProtection(keyPw.toCharArray()));
      // The output stream is opened only after the input stream is closed, because
      // FileOutputStream truncates the file it opens.
      outStream = new FileOutputStream(keyStoreFile);
      keystore.store(outStream, keyStorePw.toCharArray());
    } finally {
      try {
        outStream.close();
      } catch (Throwable ignore) {}
    }
  }
  
  /**
   * Writes only the Base64 text of the key's encoding, with no PEM header, in the platform default
   * charset. When that encoding is PKCS#8, toRSAPrivateKey reads this form back.
   */
  public static void saveRSAPrivateKey(RSAPrivateKey privateKey, String filePath) throws IOException  {
    OutputStreamWriter outStream = null;
    try {
      outStream = new OutputStreamWriter(new FileOutputStream(filePath));
      outStream.write(Base64Util.encode(privateKey.getEncoded()));
    } finally {
      if (outStream != null)
        outStream.close();
    } 
  }
  
  public static RSAPrivateKey toRSAPrivateKey(String pkcs8Str) throws NoSuchAlgorithmException, InvalidKeySpecException {
    // The string must be Base64 of a PKCS#8 structure with no header or footer lines, as
    // saveRSAPrivateKey writes it.
    byte[] pkcs8Encoded = Base64Util.decode(pkcs8Str);
    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(pkcs8Encoded);    
    KeyFactory kf = KeyFactory.getInstance("RSA");
    PrivateKey privKey = kf.generatePrivate(keySpec);    
    return (RSAPrivateKey)privKey;
  }
  
  public static PrivateKey loadPrivateKey(String keyStoreType, String keyStoreFile, String keyStorePw, String keyAlias, String keyPw) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException, UnrecoverableEntryException {
    InputStream inStream = null;
    try {
      KeyStore keystore = KeyStore.getInstance(keyStoreType);
      inStream = new FileInputStream(keyStoreFile);
      keystore.load(inStream, keyStorePw.toCharArray());
      
      // The key password unlocks the entry, while the store password only unlocks the file. The
      // cast requires the alias to hold a private key entry.
      KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry)keystore.getEntry(keyAlias, new KeyStore.PasswordProtection(keyPw.toCharArray()));
      return pkEntry.getPrivateKey();
    } finally {
      try {
        inStream.close();
      } catch (Throwable ignore) {}
    }
  }
  
  public static Certificate loadCertificateAssociatedWithPrivateKey(String keyStoreType, String keyStoreFile, String keyStorePw, String certAlias, String keyPw) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException, UnrecoverableEntryException {
    InputStream inStream = null;
    try {
      KeyStore keystore = KeyStore.getInstance(keyStoreType);
      inStream = new FileInputStream(keyStoreFile);
      keystore.load(inStream, keyStorePw.toCharArray());
      

      // Returns only the first certificate of the chain stored with the private key, which is the
      // one carrying its public key.
      KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry)keystore.getEntry(certAlias, new KeyStore.PasswordProtection(keyPw.toCharArray()));
      Certificate certEntry = keyEntry.getCertificate();
      return certEntry;
    } finally {
      try {
        inStream.close();
      } catch (Throwable ignore) {}
    }
  }
  public static PublicKey loadPublicKey(String keyStoreType, String keyStoreFile, String keyStorePw, String certAlias) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException, UnrecoverableEntryException {
    // Works only for aliases that hold a trusted certificate entry, since loadCertificate casts
    // the entry to that type.
    return loadCertificate(keyStoreType, keyStoreFile, keyStorePw, certAlias).getPublicKey();
  }
  
  public static Certificate loadCertificate(String keyStoreType, String keyStoreFile, String keyStorePw, String certAlias) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException, UnrecoverableEntryException {
    InputStream inStream = null;
    try {
      KeyStore keystore = KeyStore.getInstance(keyStoreType);
      inStream = new FileInputStream(keyStoreFile);
      keystore.load(inStream, keyStorePw.toCharArray());
      
      // Trusted certificate entries carry no password, so the protection parameter is null. A
      // private key alias fails the cast, and a missing alias yields null and then a
      // NullPointerException.
      KeyStore.TrustedCertificateEntry certEntry = (KeyStore.TrustedCertificateEntry)keystore.getEntry(certAlias, null);
      return certEntry.getTrustedCertificate();
    } finally {
      try {
        inStream.close();
      } catch (Throwable ignore) {}
    }
  }
  
  public static void createJCEKSkeystore(String keyStoreFile, String keyStorePw) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
    KeyStore keyStore = KeyStore.getInstance("JCEKS");
    // Loading with a null stream starts an empty store; a KeyStore must be loaded before store can
    // be called.
    keyStore.load(null, null);
    // Any existing file at this path is overwritten with the empty store.
    FileOutputStream fos = new FileOutputStream(keyStoreFile);
    try {
      keyStore.store(fos, keyStorePw.toCharArray());
    } finally {
      fos.close();
    }
  }
  
  /**
   * Generates a random AES key of size bits and returns its raw bytes hex-encoded; a size of 128
   * gives a 16-byte key.
   */
  public static String genAESKey(int size) throws NoSuchAlgorithmException {
    KeyGenerator keyGen = KeyGenerator.getInstance("AES");  
    // A size the provider does not support, such as 100, makes init throw
    // InvalidParameterException.
    keyGen.init(size);  
    SecretKey secretKey = keyGen.generateKey();
    byte[] enKey = secretKey.getEncoded();
    String hexEncodedKey = HexUtil.encode(enKey);
    return hexEncodedKey;
  }
  
  /**
   * Builds a path from cert through any of intermediateCerts to one of trustedRootCerts. build
   * throws CertPathBuilderException when no valid path exists, so a returned result means the
   * chain verified up to a trust anchor.
   */
  public static PKIXCertPathBuilderResult verifyCertificateSigner(X509Certificate cert, Set<X509Certificate> intermediateCerts, Set<X509Certificate> trustedRootCerts) 
      throws GeneralSecurityException {

    // Create the selector that specifies the starting certificate
    X509CertSelector selector = new X509CertSelector();
    selector.setCertificate(cert);

    // Create the trust anchors (set of root CA certificates)
    Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
    // An empty root set makes the PKIXBuilderParameters constructor throw
    // InvalidAlgorithmParameterException, since PKIX needs at least one trust anchor.
    for (X509Certificate trustedRootCert : trustedRootCerts) {
        trustAnchors.add(new TrustAnchor(trustedRootCert, null));        
    }

    // Configure the PKIX builder algorithm parameters
    PKIXBuilderParameters pkixParams =
        new PKIXBuilderParameters(trustAnchors, selector);

    // Disable CRL checks
    pkixParams.setRevocationEnabled(false);

    // Specify a list of intermediate certificates
    CertStore intermediateCertStore = CertStore.getInstance("Collection",
    new CollectionCertStoreParameters(intermediateCerts));
    // Issuers between cert and a root are looked up only in this collection. An empty set still
    // works when cert is signed directly by a root.
    pkixParams.addCertStore(intermediateCertStore);

    // Build and verify the certification chain
    CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
    PKIXCertPathBuilderResult result =
        (PKIXCertPathBuilderResult) builder.build(pkixParams);
    return result;
  }
}
