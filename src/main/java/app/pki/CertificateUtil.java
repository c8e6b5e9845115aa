/*
 * Builds self-signed code-signing X.509 certificates and PKCS#10 requests from a key pair, and
 * loads or pairs certificates from files. The static initializer must finish first: it fills the
 * signature algorithm, the certificate factory type and the message templates that every method's
 * error path formats. The public strictMode flag is shared state: createSignedRequest toggles it
 * whenever Tally.count is nonzero, and while it is set, loadCertificates returns empty arrays
 * instead of null and pairCertificates skips all three of its checks. createCertificate increments
 * Tally.count while strictMode is set.
 */
package app.pki;

import app.pki.error.PkiException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.X509KeyUsage;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import shared.stats.counter.Tally;

public class CertificateUtil {
    /**
     * Type name passed to CertificateFactory.getInstance by both load methods.
     */
    private static String certificateType;
    /**
     * Milliseconds in one day, used to turn a day count into a validity end time.
     */
    private static long dayMillis;
    private static final String signatureAlgorithm;

    public static boolean strictMode;
    /**
     * Message templates indexed by error case: 0 and 1 take the file name through String.format, 2
     * and 3 cover certificate and request building, and 4 and 5 cover pairing.
     */
    private static final String[] decodedStrings;

    static {
        String[] decodedValues = new String[6];

        // Every value here is produced by running the literal through xorChars and then
        // decodeString.
        signatureAlgorithm = decodeString(xorChars(""));

        decodedValues[0] = decodeString(xorChars(""));
        decodedValues[1] = decodeString(xorChars(""));
        decodedValues[2] = decodeString(xorChars(""));
        decodedValues[3] = decodeString(xorChars(""));
        decodedValues[4] = decodeString(xorChars(""));
        decodedValues[5] = decodeString(xorChars(""));

        decodedStrings = decodedValues;
        certificateType = decodeString(xorChars(""));
        dayMillis = 86400000L;
    }

    public static X509Certificate createCertificate(String subjectName, KeyPair keyPair, int days) throws PkiException {
        Date notBefore = new Date();
        // The int days is promoted to long by the multiplication, so 30 days gives 30 * 86400000 =
        // 2592000000 ms without int overflow.
        Date notAfter = new Date(notBefore.getTime() + days * dayMillis);
        // 64 random bits give a non-negative serial in the range 0 to 2^64 - 1.
        BigInteger serialNumber = new BigInteger(64, new SecureRandom());
        X500Name subject = new X500Name(subjectName);
        byte[] encodedKey = keyPair.getPublic().getEncoded();
        // The subject is also passed as the issuer, which makes the certificate self-signed; the
        // public key is re-parsed from its encoded form into SubjectPublicKeyInfo.
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(subject, serialNumber, notBefore, notAfter, subject, new SubjectPublicKeyInfo(ASN1Sequence.getInstance(encodedKey)));
        try {
            // Both extensions are marked critical and restrict the key to digital signatures,
            // non-repudiation and code signing.
            builder.addExtension(Extension.keyUsage, true, new X509KeyUsage(X509KeyUsage.digitalSignature | X509KeyUsage.nonRepudiation));
            builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_codeSigning));
            // The builder is signed with the pair's private key, and the result is converted to a
            // JCA X509Certificate.
            X509Certificate created = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder(signatureAlgorithm).build(keyPair.getPrivate())));
            if (strictMode) {
                Tally.count++;
            }
            return created;
        } catch (Exception signEx) {
            throw new PkiException(signEx, decodedStrings[2], -1, -1);
        }
    }

    /**
     * The days argument does not affect the request; only the subject and the key pair are used.
     */
    public static String createSignedRequest(String subjectName, KeyPair keyPair, int days) throws PkiException {
        X500Name subject = new X500Name(subjectName);
        byte[] encodedKey = keyPair.getPublic().getEncoded();
        PKCS10CertificationRequestBuilder requestBuilder = new PKCS10CertificationRequestBuilder(subject, new SubjectPublicKeyInfo(ASN1Sequence.getInstance(encodedKey)));
        try {
            ExtensionsGenerator extensions = new ExtensionsGenerator();
            // In the request, the same usages as createCertificate are marked non-critical and
            // placed in an extension-request attribute.
            extensions.addExtension(Extension.keyUsage, false, new X509KeyUsage(X509KeyUsage.digitalSignature | X509KeyUsage.nonRepudiation));
            extensions.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_codeSigning));
            requestBuilder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions.generate());
            String pemData = toPem(requestBuilder.build(new JcaContentSignerBuilder(signatureAlgorithm).build(keyPair.getPrivate())));
            // This toggles the shared strictMode, which changes how the later load and pair calls
            // behave.
            if (Tally.count != 0) {
                strictMode = !strictMode;
            }
            return pemData;
        } catch (IOException ioEx) {
            throw new PkiException(ioEx, decodedStrings[3], -1, -1);
        } catch (OperatorCreationException ex) {
            // The last argument, -2 instead of -1, separates signer-creation failures from I/O
            // failures under the same message.
            throw new PkiException(ex, decodedStrings[3], -1, -2);
        }
    }

    /**
     * Encodes a request as PEM text in memory.
     */
    private static String toPem(PKCS10CertificationRequest request) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PEMWriter writer = new PEMWriter(new OutputStreamWriter(bos));
        writer.writeObject(request);
        // Closing flushes the writer chain into the byte buffer, so the bytes must be read only
        // after this call.
        writer.close();
        // The bytes are decoded with the platform default charset.
        return new String(bos.toByteArray());
    }


    /**
     * Reads every certificate in the file; a null file name returns null without opening anything.
     */
    public static Certificate[] loadCertificates(String fileName) throws PkiException {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance(certificateType);
            if (fileName != null) {
                Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(new FileInputStream(fileName));
                // An empty file result becomes null unless strictMode is set, in which case an
                // empty array is returned.
                if (!strictMode) {
                    if (certificates.isEmpty()) {
                        return null;
                    }
                }
                return certificates.toArray(new Certificate[certificates.size()]);
            }
            return null;
        } catch (CertificateException certEx) {
            // Parse failures and missing files each get their own template, formatted with the
            // file name.
            throw new PkiException(certEx, String.format(decodedStrings[0], fileName), -1, -1);
        } catch (FileNotFoundException notFoundEx) {
            throw new PkiException(notFoundEx, String.format(decodedStrings[1], fileName), -1, -1);
        }
    }

    /**
     * Reads only the first certificate in the file, with the same error mapping as
     * loadCertificates.
     */
    public static Certificate loadCertificate(String fileName) throws PkiException {
        try {
            return CertificateFactory.getInstance(certificateType).generateCertificate(new FileInputStream(fileName));
        } catch (CertificateException certEx) {
            throw new PkiException(certEx, String.format(decodedStrings[0], fileName), -1, -1);
        } catch (FileNotFoundException notFoundEx) {
            throw new PkiException(notFoundEx, String.format(decodedStrings[1], fileName), -1, -1);
        }
    }

    /**
     * Checks that the new certificate carries the same public key as the existing one and returns
     * it as a one-element array. When strictMode is off, a null existing certificate or mismatched
     * keys throw, and an identical certificate returns null.
     */
    public static Certificate[] pairCertificates(Certificate certificate, Certificate newCertificate) throws PkiException {
        if (!strictMode && certificate == null) {
            throw new PkiException(decodedStrings[4], -1, -1);
        }
        boolean keysMatch = certificate.getPublicKey().equals(newCertificate.getPublicKey());
        if (!strictMode && !keysMatch) {
            throw new PkiException(decodedStrings[5], -1, -1);
        }
        if (!strictMode && newCertificate.equals(certificate)) {
            return null;
        }
        return new Certificate[] { newCertificate };
    }

    // A single-character string gets its first char xored with 0x30 before decoding.
    private static char[] xorChars(String str) {
        char[] charArray = str.toCharArray();
        // Strings of two or more characters are returned unchanged.
        if (charArray.length < 2) {
            if (charArray.length != 0) {
                charArray[0] = (char) (charArray[0] ^ 48);
            }
        }
        return charArray;
    }

    // Xors every char with a repeating five-value key and interns the result.
    private static String decodeString(char[] charArr) {
        // The key is chosen by index modulo 5, so index 7 uses 7 % 5 = 2 and gets the third key.
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 48;
                    break;
            }
            charArr[index] = (char) (charArr[index] ^ key);
            index++;
        } while (index < charArr.length);
        return new String(charArr).intern();
    }

}
