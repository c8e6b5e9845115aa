/*
 * Round-trip tests for KeyUtil, using a certificate pair made once per class: a self-signed root
 * CA and a leaf signed by the root's key. The certificates are written as DER and PEM files, as
 * bare Base64 and PEM text, and into a PKCS12 keystore that holds the leaf's key with its chain
 * and the root as a trusted entry. An AES key goes into a JCEKS keystore. Each value read back is
 * compared with the one written. The rsa and issue helpers are public and static so other test
 * classes build keys and certificates the same way.
 */
package com.pellera.jose.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.pellera.jose.common.util.Base64Util;
import com.pellera.jose.common.util.HexUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled once by certificates before any test. The leaf's issuer name and signature both come
     * from rootKeys, so the two pairs have to stay in step.
     */
    private static KeyPair rootKeys;
    private static KeyPair leafKeys;
    private static X509Certificate root;
    private static X509Certificate leaf;

    /** A certificate for subject, signed by issuerKey; a CA when ca is set. */
    public static X509Certificate issue(String subject, KeyPair subjectKeys, String issuer, PrivateKey issuerKey,
            boolean ca) throws Exception {
        // The serial number is the issue time in milliseconds, and the certificate is valid for
        // one day from now (86400000 ms is 24 hours).
        Date now = new Date();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 86400000L), new X500Name(subject),
                subjectKeys.getPublic());
        // Basic constraints are marked critical, and ca chooses between a CA and an end-entity
        // certificate. The signer below is SHA256withRSA, so issuerKey has to be an RSA key.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    public static KeyPair rsa() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }

    @BeforeClass
    public static void certificates() throws Exception {
        rootKeys = rsa();
        leafKeys = rsa();
        // The root names itself as issuer and signs with its own key, so it is self-signed. The
        // leaf names CN=root and is signed by that same private key, which
        // verifiesTheSignerOfACertificate relies on.
        root = issue("CN=root", rootKeys, "CN=root", rootKeys.getPrivate(), true);
        leaf = issue("CN=leaf", leafKeys, "CN=root", rootKeys.getPrivate(), false);
    }

    @Test
    public void loadsCertificatesFromFileAndText() throws Exception {
        File cer = tmp.newFile("leaf.cer");
        Files.write(cer.toPath(), leaf.getEncoded());
        assertEquals(leafKeys.getPublic(), KeyUtil.loadRSAPublicKeyFromCertFile(cer.getPath()));

        String pem = KeyUtil.toPEM(leaf);
        File pemFile = tmp.newFile("leaf.pem");
        Files.write(pemFile.toPath(), pem.getBytes("UTF-8"));
        assertEquals(leafKeys.getPublic(), KeyUtil.loadPublicKeyFromCertFile(pemFile.getPath()));

        String bare = Base64Util.encode(leaf.getEncoded());
        // Bare Base64 of the DER bytes, PEM, and PEM after a newline and spaces must each parse to
        // a certificate equal to leaf.
        for (String text : new String[] { bare, pem, "\n  " + pem }) {
            assertEquals(leaf, KeyUtil.loadCertFromCertText(text));
        }
        assertEquals(leafKeys.getPublic(), KeyUtil.loadPublicKeyFromCertText(bare));
        try {
            // Empty text has to fail with CertificateException rather than return null.
            KeyUtil.loadCertFromCertText("");
            fail();
        } catch (java.security.cert.CertificateException expected) {
        }
    }

    @Test
    public void readsPrivateKeyEntriesAndTrustedCertificatesFromKeystores() throws Exception {
        File store = tmp.newFile("k.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading with a null stream initialises an empty keystore that can then take entries.
        ks.load(null, null);
        // The key entry holds the chain leaf then root and has its own password, different from
        // the store password, so each loader has to be given both.
        ks.setKeyEntry("leaf", leafKeys.getPrivate(), "keypw".toCharArray(), new Certificate[] { leaf, root });
        ks.setCertificateEntry("root", root);
        FileOutputStream out = new FileOutputStream(store);
        ks.store(out, "storepw".toCharArray());
        out.close();
        String path = store.getPath();

        KeyPair pair = KeyUtil.loadKeyPairFromKeyStore("PKCS12", path, "storepw", "leaf", "keypw");
        assertEquals(leafKeys.getPublic(), pair.getPublic());
        assertEquals(leafKeys.getPrivate(), pair.getPrivate());
        // An alias that is not in the store is expected to give null, not an exception.
        assertNull(KeyUtil.loadKeyPairFromKeyStore("PKCS12", path, "storepw", "missing", "keypw"));
        assertEquals(leafKeys.getPrivate(), KeyUtil.loadPrivateKey("PKCS12", path, "storepw", "leaf", "keypw"));
        assertEquals(leaf, KeyUtil.loadCertificateAssociatedWithPrivateKey("PKCS12", path, "storepw", "leaf", "keypw"));
        assertEquals(root, KeyUtil.loadCertificate("PKCS12", path, "storepw", "root"));
        assertEquals(rootKeys.getPublic(), KeyUtil.loadPublicKey("PKCS12", path, "storepw", "root"));
    }

    @Test
    public void savesSecretAndPrivateKeys() throws Exception {
        // This uses new File rather than newFile, so the keystore file does not exist until
        // createJCEKSkeystore makes it.
        String store = new File(tmp.getRoot(), "s.jceks").getPath();
        KeyUtil.createJCEKSkeystore(store, "storepw");
        String hex = KeyUtil.genAESKey(128);
        // 128 bits are 16 bytes, which hex-encode to 32 characters.
        assertEquals(32, hex.length());
        KeyUtil.saveSecretKey(new SecretKeySpec(HexUtil.decode(hex), "AES"), "JCEKS", store, "storepw", "aes", "keypw");
        assertEquals(hex, HexUtil.encode(KeyUtil.loadSecretKey("JCEKS", store, "storepw", "aes", "keypw").getEncoded()));

        File keyFile = new File(tmp.getRoot(), "key.pk8");
        KeyUtil.saveRSAPrivateKey((RSAPrivateKey) leafKeys.getPrivate(), keyFile.getPath());
        // The saved file is read back as text and must parse into a key equal to the original.
        assertEquals(leafKeys.getPrivate(), KeyUtil.toRSAPrivateKey(new String(Files.readAllBytes(keyFile.toPath()))));
    }

    @Test
    public void verifiesTheSignerOfACertificate() throws Exception {
        HashSet<X509Certificate> none = new HashSet<X509Certificate>();
        // There are no intermediates: the leaf is checked directly against root as the only trust
        // anchor, and the anchor in the result must be root.
        assertEquals(root, KeyUtil.verifyCertificateSigner(leaf, none, Collections.singleton(root))
                .getTrustAnchor().getTrustedCert());
        KeyPair otherKeys = rsa();
        // other has the same name as root but a different key, so only the signature tells them
        // apart, and the check must throw.
        X509Certificate other = issue("CN=root", otherKeys, "CN=root", otherKeys.getPrivate(), true);
        try {
            KeyUtil.verifyCertificateSigner(leaf, none, Collections.singleton(other));
            fail();
        } catch (GeneralSecurityException expected) {
        }
    }
}
