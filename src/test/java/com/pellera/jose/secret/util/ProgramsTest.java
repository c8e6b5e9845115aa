/*
 * Tests the command-line programs ImportSecretKey, CheckKeys and SecretUtil by calling their main
 * methods in this JVM and comparing what they print. Before each test, a fresh JCEKS keystore with
 * password changeit is made through KeyUtil and given a self-signed gateway certificate. args puts
 * the options naming that store at the front of every command line. The static run helper is also
 * used by other test classes.
 */
package com.pellera.jose.secret.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pellera.jose.key.KeyUtil;
import com.pellera.jose.key.KeyUtilTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static X509Certificate gateway;

    private String store;

    /** Runs a program's main and returns what it printed. */
    public static String run(Runnable program) {
        // System.out is swapped for a buffer and restored in finally, so output goes back to the
        // console even if the program throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            program.run();
        } finally {
            System.setOut(out);
        }
        // Carriage returns are dropped so expectations written with \n also hold where println
        // ends lines with \r\n.
        return buf.toString().replace("\r", "");
    }

    private String[] args(String... extra) {
        // Every program call names the same store, type and password, with the test's own options
        // appended after them.
        String[] base = { "-storetype", "JCEKS", "-keystore", store, "-storepass", "changeit" };
        String[] all = new String[base.length + extra.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(extra, 0, all, base.length, extra.length);
        return all;
    }

    @BeforeClass
    public static void certificate() throws Exception {
        KeyPair keys = KeyUtilTest.rsa();
        gateway = KeyUtilTest.issue("CN=gateway", keys, "CN=gateway", keys.getPrivate(), false);
    }

    @Before
    public void keystoreWithACertificate() throws Exception {
        store = new File(tmp.getRoot(), "k.jceks").getPath();
        // KeyUtil creates the store, which is then loaded, given the gateway certificate entry and
        // saved again.
        KeyUtil.createJCEKSkeystore(store, "changeit");
        KeyStore ks = KeyStore.getInstance("JCEKS");
        FileInputStream in = new FileInputStream(store);
        ks.load(in, "changeit".toCharArray());
        in.close();
        ks.setCertificateEntry("gateway", gateway);
        FileOutputStream out = new FileOutputStream(store);
        ks.store(out, "changeit".toCharArray());
        out.close();
    }

    @Test
    public void importSecretKeyThenCheckKeys() {
        assertEquals("Key is imported successfully!\n", run(new Runnable() {
            public void run() {
                ImportSecretKey.main(args("-alias", "fle", "-keypass", "keypw", "-keysize", "128", "-keyalg", "AES",
                        "-keymaterial", "9B7D2C34A366BF890C730641E6CECF6F"));
            }
        }));
        String printed = run(new Runnable() {
            public void run() {
                CheckKeys.main(args("-keyalias", "fle", "-keypass", "keypw", "-certalias", "gateway"));
            }
        });
        // CheckKeys is expected to print a heading and the key's hex first, and the certificate
        // named by -certalias somewhere after.
        assertTrue(printed, printed.startsWith("Field Level Encryption Key\n9B7D2C34A366BF890C730641E6CECF6F\n"));
        assertTrue(printed, printed.contains("Subject: CN=gateway"));
    }

    @Test
    public void secretUtilSavesAndGetsTheTextOfAFile() throws Exception {
        final File secret = tmp.newFile("secret.txt");
        Files.write(secret.toPath(), "s3cr3t-text\n".getBytes("ASCII"));
        assertEquals("Secret is saved successfully!\n", run(new Runnable() {
            public void run() {
                // The secret is saved from a file here and read back by alias in the next call.
                SecretUtil.main(args("-secretalias", "db", "-op", "save", "-secret", secret.getPath()));
            }
        }));
        assertEquals("Secret is s3cr3t-text\n", run(new Runnable() {
            public void run() {
                SecretUtil.main(args("-secretalias", "db", "-op", "get"));
            }
        }));
        assertEquals("Unsupported Operation!\n", run(new Runnable() {
            public void run() {
                // drop is neither save nor get, so the program is expected to print only
                // Unsupported Operation!
                SecretUtil.main(args("-secretalias", "db", "-op", "drop"));
            }
        }));
    }

    @Test
    public void aMissingOptionPrintsOnlyItsMessage() {
        assertEquals("Key size is not provided!\n", run(new Runnable() {
            public void run() {
                ImportSecretKey.main(args("-alias", "fle", "-keypass", "keypw", "-keyalg", "AES"));
            }
        }));
        assertEquals("Certificate alias is not provided!\n", run(new Runnable() {
            public void run() {
                // -certalias with no value after it counts as not provided.
                CheckKeys.main(args("-keyalias", "fle", "-keypass", "keypw", "-certalias"));
            }
        }));
        assertEquals("secret is not provided!\n", run(new Runnable() {
            public void run() {
                // -op save without -secret is refused the same way.
                SecretUtil.main(args("-secretalias", "db", "-op", "save"));
            }
        }));
    }
}
