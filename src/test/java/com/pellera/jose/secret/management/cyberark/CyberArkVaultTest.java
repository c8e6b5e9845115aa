/*
 * Exercises the CYBERARK_EMU provider and the SecretRequestUtil command line. Once per class, it
 * writes a JSON vault of two entries. Each entry holds request properties, a secret encrypted with
 * AES/ECB/PKCS5Padding under KEY and Base64-encoded, and optionally response properties. System
 * properties point the emulator at this vault. The class also writes a two-account safe file for
 * the CYBERARK provider. Tests compare the decrypted secret, the returned properties, or the text
 * SecretRequestUtil prints, captured through ProgramsTest.run or, where the exit status matters,
 * from a child JVM.
 */
package com.pellera.jose.secret.management.cyberark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pellera.jose.common.util.Base64Util;
import com.pellera.jose.common.util.HexUtil;
import com.pellera.jose.secret.management.SecretContent;
import com.pellera.jose.secret.management.SecretProvider;
import com.pellera.jose.secret.management.SecretRequestException;
import com.pellera.jose.secret.management.SecretType;
import com.pellera.jose.secret.util.ProgramsTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The emulator loads its vault once per JVM, so every emulator request lives in this class.
 */
public class CyberArkVaultTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 32 hex characters make a 16-byte AES key. The same text is used by encrypt and set as
     * ecc.encryption.key, which the EncryptionEngine stub decrypts with.
     */
    private static final String KEY = "000102030405060708090A0B0C0D0E0F";

    private static String safe;

    private static String encrypt(String secret) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexUtil.decode(KEY), "AES"));
        return Base64Util.encode(cipher.doFinal(secret.getBytes("UTF-8")));
    }

    @BeforeClass
    public static void vaults() throws Exception {
        File vault = tmp.newFile("vault.json");
        // The second entry lists the three retry keys among its request properties and has its
        // secret wrapped in spaces. emulatorAcceptsTheRetryKeys expects a request carrying those
        // keys to still get the secret back.
        Files.write(vault.toPath(), ("{\"secrets\":["
                + "{\"requestProperties\":{\"AppDescs.AppID\":\"MyApp\",\"Safe\":\"AppSafe\",\"Object\":\"db-account\"},"
                + "\"secret\":\"" + encrypt("Emu-Pa55") + "\",\"responseProperties\":{\"UserName\":\"appuser\","
                + "\"Address\":\"db.example.test\",\"Port\":\"5432\"}},"
                + "{\"requestProperties\":{\"AppDescs.AppID\":\"MyApp\",\"Object\":\"retried\",\"FailRequestOnPasswordChange\":\"false\","
                + "\"FailRequestOnPasswordChange_RetryCount\":\"2\",\"FailRequestOnPasswordChange_RetryInterval\":\"10\"},"
                + "\"secret\":\" " + encrypt("Retried") + " \"}]}").getBytes("UTF-8"));
        // Set in BeforeClass, so both properties are in place before any emulator request in this
        // JVM.
        System.setProperty(CyberArkEmulatorSecretVaultProvider.SECRET_FILE_PATH_PARAM, vault.getPath());
        System.setProperty("ecc.encryption.key", KEY);
        File safeFile = tmp.newFile("safe.properties");
        // db1 is a plain account. db2, with Object rotating, is flagged
        // PasswordChangeInProcess=true for the exit-status test.
        Files.write(safeFile.toPath(), ("db1.Safe=AppSafe\ndb1.Object=db-account\ndb1.UserName=appuser\ndb1.Content=Pa55w0rd\n"
                + "db2.Safe=AppSafe\ndb2.Object=rotating\ndb2.Content=old\ndb2.PasswordChangeInProcess=true\n").getBytes("UTF-8"));
        safe = safeFile.getPath();
    }

    private static Properties request(String... pairs) {
        Properties props = new Properties();
        props.setProperty("AppDescs.AppID", "MyApp");
        for (int i = 0; i < pairs.length; i += 2) {
            props.setProperty(pairs[i], pairs[i + 1]);
        }
        return props;
    }

    @Test
    public void emulatorFetchesAndDecryptsASecret() throws Exception {
        SecretContent secret = new SecretProvider("CYBERARK_EMU").newSecretRequest()
                .getSecret(request("Safe", "AppSafe", "Object", "db-account"), SecretType.PASSWORD);
        assertEquals("Emu-Pa55", secret.getSecret());
        assertEquals("appuser", secret.getProperties().getProperty("UserName"));
        assertEquals("db.example.test", secret.getProperties().getProperty("Address"));
        // Without a list of required properties, Port is not returned, even though the vault entry
        // has it.
        assertFalse(secret.getProperties().containsKey("Port"));
        SecretContent port = new SecretProvider("CYBERARK_EMU").newSecretRequest().getSecret(
                request("Safe", "AppSafe", "Object", "db-account"), Collections.singletonList("Port"), SecretType.PASSWORD);
        // Naming Port brings back exactly that one property.
        assertEquals(Collections.singletonMap("Port", "5432"), port.getProperties());
    }

    @Test
    public void emulatorAcceptsTheRetryKeys() throws Exception {
        assertEquals("Retried", new SecretProvider("CYBERARK_EMU").newSecretRequest().getSecret(request("Object", "retried",
                "FailRequestOnPasswordChange", "false", "FailRequestOnPasswordChange_RetryCount", "2",
                "FailRequestOnPasswordChange_RetryInterval", "10"), SecretType.PASSWORD).getSecret());
    }

    @Test
    public void emulatorRefusesUnknownKeysAndUnmatchedRequests() throws Exception {
        for (Properties props : new Properties[] { request("Object", "none"), request("Colour", "blue") }) {
            try {
                new SecretProvider("CYBERARK_EMU").newSecretRequest().getSecret(props, SecretType.PASSWORD);
                // The failure message names the request that was wrongly accepted.
                fail(props.toString());
            } catch (SecretRequestException expected) {
            }
        }
    }

    /**
     * Calls main in this JVM and returns what it printed to System.out.
     */
    private static String run(final String... args) {
        return ProgramsTest.run(new Runnable() {
            public void run() {
                SecretRequestUtil.main(args);
            }
        });
    }

    @Test
    public void secretRequestUtilPrintsTheSecretAndItsProperties() {
        // Arguments are name=value pairs, and RequiredProps lists properties separated by commas.
        String printed = run("secret.vault.provider=CYBERARK_EMU", "secret.type=password", "AppDescs.AppID=MyApp",
                "Safe=AppSafe", "Object=db-account", "RequiredProps=UserName,Address");
        // The output must start with the secret line, have one line per required property, and
        // include a responseTime line.
        assertTrue(printed, printed.startsWith("secret=Emu-Pa55\n"));
        assertTrue(printed, printed.contains("\nUserName=appuser\n") && printed.contains("\nAddress=db.example.test\n"));
        assertTrue(printed, printed.contains("\nresponseTime="));
        // The regexp query Safe=App.*;Object=db-.* matches db1 (Object db-account) but not db2
        // (Object rotating).
        printed = run("secret.vault.provider=CYBERARK", "AppDescs.AppID=MyApp", "AppDescs.CredFilePath=" + safe,
                "QueryFormat=regexp", "Query=Safe=App.*;Object=db-.*", "RequiredProps=UserName");
        assertTrue(printed, printed.startsWith("secret=Pa55w0rd\nUserName=appuser\n"));
        // With no arguments, only the message about required attributes is printed.
        assertEquals("Required Attributes Must be Provided! At least app.id must be provided!\n", run());
    }

    @Test
    public void secretRequestUtilExitsOneWhileThePasswordIsUnderChange() throws Exception {
        // Runs in a separate JVM, using this test's java and class path, because the exit status
        // is what is checked. stderr is merged into the captured output.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), SecretRequestUtil.class.getName(),
                "secret.vault.provider=CYBERARK", "AppDescs.AppID=MyApp", "AppDescs.CredFilePath=" + safe,
                "Safe=AppSafe", "Object=rotating").redirectErrorStream(true).start();
        // The \A delimiter makes the whole stream one token. It is read before waitFor so the
        // child cannot block on a full pipe.
        String printed = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertEquals(1, process.waitFor());
        // db2 is under change, so the program must exit with status 1 and print
        // passwordUnderchange=true.
        assertTrue(printed, printed.contains("passwordUnderchange=true"));
    }
}
