/*
 * Tests SecretProvider against a safe file in account.attribute=value properties form, holding one
 * account, db1. Each test starts from that file and may rewrite it. A request is a Properties
 * object naming MyApp, the safe file, AppSafe and db-account, with extra pairs laid over it. It is
 * sent through newSecretRequest, and the secret and properties that come back are checked.
 */
package com.pellera.jose.secret.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pellera.jose.common.util.Base64Util;
import com.pellera.jose.key.KeyUtilTest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import javax.crypto.SecretKey;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecretProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Recreated by safeFile before each test in a fresh temporary folder, so no test sees another
     * test's changes.
     */
    private File safe;

    // Written beside the safe file and moved over it, so that a lookup never reads it half written.
    private void safe(String content, boolean underChange) throws Exception {
        File next = new File(safe.getPath() + ".next");
        Files.write(next.toPath(), ("db1.Safe=AppSafe\ndb1.Object=db-account\ndb1.UserName=appuser\n"
                + "db1.Address=db.example.test\ndb1.PassProps.Port=5432\ndb1.Content=" + content + "\n"
                + "db1.PasswordChangeInProcess=" + underChange + "\n").getBytes("UTF-8"));
        Files.move(next.toPath(), safe.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * extra holds name and value pairs read two at a time, so its length must be even. They are
     * set after the fixed entries, so request("Object", "other") replaces db-account.
     */
    private Properties request(String... extra) {
        Properties props = new Properties();
        props.setProperty("AppDescs.AppID", "MyApp");
        props.setProperty("AppDescs.CredFilePath", safe.getPath());
        props.setProperty("Safe", "AppSafe");
        props.setProperty("Object", "db-account");
        for (int i = 0; i < extra.length; i += 2) {
            props.setProperty(extra[i], extra[i + 1]);
        }
        return props;
    }

    @Before
    public void safeFile() throws Exception {
        safe = tmp.newFile("safe.properties");
        safe("Pa55w0rd", false);
    }

    @Test
    public void fetchesASecretDirectly() throws Exception {
        SecretContent secret = new SecretProvider("CYBERARK").newSecretRequest()
                .getSecret(request(), Arrays.asList("UserName", "Address", "Port"), SecretType.PASSWORD);
        assertEquals("Pa55w0rd", secret.getSecret());
        assertEquals("appuser", secret.getProperties().getProperty("UserName"));
        assertEquals("db.example.test", secret.getProperties().getProperty("Address"));
        // Port is stored as PassProps.Port in the safe file but is expected back under the plain
        // name Port.
        assertEquals("5432", secret.getProperties().getProperty("Port"));
        // Query lookup: with Object removed, the account is found by regular expressions over Safe
        // and UserName, which AppSafe and appuser both match.
        Properties byQuery = request("QueryFormat", "regexp", "Query", "Safe=App.*;UserName=app.*");
        byQuery.remove("Object");
        assertEquals("Pa55w0rd", new SecretProvider("CYBERARK").newSecretRequest().getSecret(byQuery, SecretType.PASSWORD).getSecret());
    }

    @Test
    public void cachesAndUpdatesTheCache() throws Exception {
        // The provider name is in lower case, and the provider is expected to accept it just like
        // CYBERARK.
        SecretProvider provider = new SecretProvider("cyberark");
        SecretContent first = provider.newSecretRequest().getSecret(request(), SecretType.PASSWORD, true);
        safe("changed", false);
        // The file now says changed, yet a cached lookup must return the very object fetched
        // first.
        assertSame(first, provider.newSecretRequest().getSecret(request(), SecretType.PASSWORD, true));
        // The call with both trailing flags set must read the safe again. The next cached lookup
        // then returns changed, so this call also replaced the cache entry.
        assertEquals("changed", provider.newSecretRequest().getSecret(request(), null, SecretType.PASSWORD, true, true).getSecret());
        assertEquals("changed", provider.newSecretRequest().getSecret(request(), SecretType.PASSWORD, true).getSecret());
        assertEquals("changed", provider.newSecretRequest().getSecret(request(), SecretType.PASSWORD, false).getSecret());
    }

    @Test
    public void aTtlProviderClearsItsCache() throws Exception {
        // The second argument gives the cache a time to live. destroy sits in the finally block so
        // it is called even when an assertion fails.
        SecretProvider provider = new SecretProvider("CYBERARK", 100L);
        try {
            provider.newSecretRequest().getSecret(request(), SecretType.PASSWORD, true);
            safe("changed", false);
            // Polls every 20 ms, for at most 3000 ms, until a cached lookup sees changed, which
            // can only happen once the cache has been cleared.
            long end = System.currentTimeMillis() + 3000;
            while (!"changed".equals(provider.newSecretRequest().getSecret(request(), SecretType.PASSWORD, true).getSecret())) {
                assertTrue("cache never cleared", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } finally {
            provider.destroy();
        }
    }

    @Test
    public void retriesWhileTheSecretIsUnderChange() throws Exception {
        // The password starts under change. 150 ms later the thread rewrites it as new and no
        // longer under change.
        safe("old", true);
        Thread changeEnds = new Thread() {
            public void run() {
                try {
                    Thread.sleep(150);
                    safe("new", false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        changeEnds.start();
        // Up to 40 retries at 50 ms intervals span about two seconds, well past the 150 ms change,
        // so the request is expected to end with new.
        Properties retry = request("FailRequestOnPasswordChange", "false",
                "FailRequestOnPasswordChange_RetryCount", "40", "FailRequestOnPasswordChange_RetryInterval", "50");
        assertEquals("new", new SecretProvider("CYBERARK").newSecretRequest().getSecret(retry, SecretType.PASSWORD).getSecret());
        changeEnds.join();

        safe("old", true);
        // Here there are only 2 retries 10 ms apart (about 20 ms) while the change never ends. The
        // failure must come wrapped in SecretRequestException, with SecretUnderChangeException as
        // its cause.
        Properties giveUp = request("FailRequestOnPasswordChange", "false",
                "FailRequestOnPasswordChange_RetryCount", "2", "FailRequestOnPasswordChange_RetryInterval", "10");
        try {
            new SecretProvider("CYBERARK").newSecretRequest().getSecret(giveUp, SecretType.PASSWORD);
            fail();
        } catch (SecretRequestException expected) {
            assertTrue(expected.getCause() instanceof SecretUnderChangeException);
        }
        try {
            // Without the retry keys, the under-change failure is expected unwrapped, as
            // SecretUnderChangeException itself.
            new SecretProvider("CYBERARK").newSecretRequest().getSecret(request(), SecretType.PASSWORD);
            fail();
        } catch (SecretUnderChangeException expected) {
        }
    }

    @Test
    public void refusesUnknownKeysUnmatchedRequestsAndProviders() throws Exception {
        try {
            new SecretProvider("CYBERARK").newSecretRequest().getSecret(request("Colour", "blue"), SecretType.PASSWORD);
            fail();
        } catch (SecretRequestException expected) {
            assertTrue(expected.getMessage().contains("[Colour]"));
        }
        try {
            new SecretProvider("CYBERARK").newSecretRequest().getSecret(request("Object", "other"), SecretType.PASSWORD);
            fail();
        } catch (SecretRequestException expected) {
        }
        try {
            // An unknown provider name must fail with IllegalArgumentException, either when the
            // provider is made or when a request is opened.
            new SecretProvider("VAULT").newSecretRequest();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void convertsMaterialToItsType() throws Exception {
        assertEquals("pw", new SecretContent("id", "pw", null, SecretType.PASSWORD).getSecret());
        PrivateKey key = KeyUtilTest.rsa().getPrivate();
        // getEncoded on an RSA private key gives its PKCS#8 form, so the Base64 of it must come
        // back as an equal key.
        assertEquals(key, new SecretContent("id", Base64Util.encode(key.getEncoded()), null,
                SecretType.ASYMMETRIC_RSA_PRIVATE_KEY).getSecret());
        SecretKey aes = (SecretKey) new SecretContent("id", "00CF3BA3E3CC6CC2887CA4115725F521", null,
                SecretType.SYMMETRIC_AES_KEY).getSecret();
        assertEquals("AES", aes.getAlgorithm());
        assertEquals(16, aes.getEncoded().length);
        // Two contents that differ only in null versus empty properties must be equal and have
        // equal hash codes, leaving one element in the set.
        assertEquals(1, new HashSet<SecretContent>(Arrays.asList(new SecretContent("id", "pw", null, SecretType.PASSWORD),
                new SecretContent("id", "pw", new Properties(), SecretType.PASSWORD))).size());
        try {
            // Eight bytes are not an RSA private key, so asking for the secret must throw
            // SecretContentException.
            new SecretContent("id", Base64Util.encode(new byte[8]), null, SecretType.ASYMMETRIC_RSA_PRIVATE_KEY).getSecret();
            fail();
        } catch (SecretContentException expected) {
        }
    }
}
