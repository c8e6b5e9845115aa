/*
 * Builds a compact-serialized JWS from a key fixed at construction, a JWSAlgorithm, optional
 * string headers and a payload, using jose4j's JsonWebSignature. sign reads the algorithm name and
 * sets alg, then copies the extra headers (sending kid in any casing to the key id header), checks
 * the payload, and then sets key and payload. Signing happens inside getCompactSerialization. main
 * loads an RSA private key from a PKCS12 keystore, signs a sample payload with extra headers, and
 * prints values read back through JWSHeader.
 */
package com.pellera.jose.jws;

import com.pellera.jose.alg.JWSAlgorithm;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jose4j.jws.JsonWebSignature;
import org.jose4j.lang.JoseException;

/**
 * Create JSON Web Signature.
 */
public class JWSSigner {
    
    /**
     * Set once by the constructor and never null; every JsonWebSignature built by sign is given
     * this same key.
     */
    private Key key;
    
    /**
     * Constructor.
     * 
     * @param key
     * 
     * @throws IllegalArgumentException
     */
    public JWSSigner(Key key) {
        // Because null is rejected here, sign can hand the key to jose4j without checking it
        // again.
        if (key == null) {
            throw new IllegalArgumentException("key must be provided!");
        }
        this.key = key;
    }

    /**
     * Create JWS.
     *  
     * @param alg
     * @param extraHeaders
     * @param payload
     * 
     * @return JWS as string in compact serialization format
     */
    public String sign(JWSAlgorithm alg, Map<String, String> extraHeaders, String payload) {
        
        // alg itself must be non-null, or this call throws NullPointerException before the check
        // below runs.
        String jwsAlg = alg.getName();
        if (jwsAlg == null || jwsAlg.isEmpty()) {
            throw new IllegalArgumentException("JWS signing algorithm must be provided!");
        }
        
        JsonWebSignature jwsSign = new JsonWebSignature();
        
        jwsSign.setAlgorithmHeaderValue(jwsAlg);
        
        // With a null or empty map, the header carries only alg.
        if (extraHeaders != null && !extraHeaders.isEmpty()) {
            Set<String> nameSet = extraHeaders.keySet();
            for (String name : nameSet) {
                // Entries with a null or empty name or value are skipped, not rejected, so a map
                // holding only "typ" mapped to "" adds nothing to the header.
                if (name == null || name.isEmpty()) {
                    continue;
                }
                
                String value = extraHeaders.get(name);
                if (value == null || value.isEmpty()) {
                    continue;
                }
                
                // kid
                if ("kid".equalsIgnoreCase(name)) {
                    // Any casing, such as "KID", goes through setKeyIdHeaderValue, so the header
                    // name comes out as lower-case kid.
                    jwsSign.setKeyIdHeaderValue(value);
                    
                    // Without this continue, a name such as "KID" would also be written verbatim
                    // as a second header.
                    continue;
                }

                // Other names keep their exact case, and their values are always JSON strings
                // because the map holds only strings.
                jwsSign.setHeader(name, value);
            }
        }
        
        // The payload is checked only after the headers are built, but an empty payload still
        // fails before the key is used or any signing happens.
        if (payload == null || payload.isEmpty()) {
            throw new IllegalArgumentException("JWS signing payload must be provided!");
        }
        
        jwsSign.setKey(key);
        
        jwsSign.setPayload(payload);
        
        String jwsStr = null;
        try {
            // The signature is computed here from the key and alg set above; a key that does not
            // suit the algorithm shows up as a JoseException, which is rethrown unchecked.
            jwsStr = jwsSign.getCompactSerialization();
        } catch (JoseException e) {
            throw new RuntimeException("JWS signing failed!", e);
        }
        
        return jwsStr;
    }
    
    /**
     * @param args
     */
    public static void main(String[] args) {
        String keyStoreFile = "C:\\Users\\someuser\\Documents\\tasks\\openApi\\layer7\\test\\dfsJWTIssuerPrivateKey.p12";
        KeyStore keystore;
        try {
            // The keystore is loaded from a fixed path, and the finally block closes the stream
            // even when load throws.
            keystore = KeyStore.getInstance("PKCS12");
            FileInputStream inStream = new FileInputStream(keyStoreFile);
            try {
                keystore.load(inStream, "password".toCharArray());
            } finally {
                inStream.close();
            }
            // getKey returns null for an unknown alias, and the constructor then throws
            // IllegalArgumentException, which none of the catches below handle; the cast requires
            // the entry to be an RSA key.
            RSAPrivateKey privateKey = (RSAPrivateKey) keystore.getKey("dfs.jwt.dev.issuer", "password".toCharArray());
            JWSSigner jwsGen = new JWSSigner(privateKey);
            HashMap<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("kid", "KID-123-X&$");
            extraHeaders.put("typ", "ResponseBodySign");
            String payload = "String #$^X&))**(19424 to be signed!";
            String jwsStr = jwsGen.sign(JWSAlgorithm.RS256, extraHeaders, payload);
            // The kid is read back by jose4j parsing, while the next line prints the raw decoded
            // header JSON, so both show how the extra headers were written.
            System.out.println("KID=" + JWSHeader.getHeader(jwsStr, "kid"));
            System.out.println("HEADER:" + JWSHeader.getHeadersJsonString(jwsStr));
            System.out.println("JWS=\n" + jwsStr);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }
    }

}
