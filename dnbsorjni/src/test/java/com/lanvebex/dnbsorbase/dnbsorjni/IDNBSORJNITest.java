/*
 * Tests IDNBSORJNI.main one command at a time. Each test opens a loopback ServerSocket on a free
 * port, puts that port into the arguments and calls main. It then accepts the one connection main
 * makes back and reads a line or a serialized object from it. Attribute filters set through
 * IDNBSORJNI before main stay in effect for later calls. GenerateSOI, which takes no client
 * address, is checked through its output file.
 */
package com.lanvebex.dnbsorbase.dnbsorjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvebex.dnbsorwebservices.dnbsorws.E5Attribute;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs each command through IDNBSORJNI.main against the native stand-in, with a socket of the
 * test's own as the listening client.
 */
public class IDNBSORJNITest {

    /**
     * Every run of the class starts from the same copy of the store; without SOR_STUB_DB set,
     * Paths.get throws before any test runs.
     */
    @BeforeClass
    public static void copyStore() throws Exception {
        Files.copy(Paths.get("../stubs/sor.db"), Paths.get(System.getenv("SOR_STUB_DB")), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Runs the command with the client's host and port in place of "HOST" and "PORT"; returns the connection. */
    static Socket run(ServerSocket client, String... args) throws Exception {
        // Edits the varargs array in place, so PORT becomes the bound port number as text.
        for (int i = 0; i < args.length; i++)
            args[i] = args[i].replace("HOST", "localhost").replace("PORT", String.valueOf(client.getLocalPort()));
        // main returns before accept is called; its connection waits in the backlog of one until
        // accepted.
        IDNBSORJNI.main(args);
        return client.accept();
    }

    static String line(String... args) throws Exception {
        try (ServerSocket client = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = run(client, args)) {
            return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        }
    }

    static Object object(String... args) throws Exception {
        try (ServerSocket client = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = run(client, args)) {
            return new ObjectInputStream(socket.getInputStream()).readObject();
        }
    }

    @Test
    public void productIDListKeepsTheProductsThatCarryTheAttributes() throws Exception {
        new IDNBSORJNI().setAttributeNameAndValue(new E5Attribute[] { new E5Attribute("line", "L1") });
        assertEquals("P100,P200", line("GetProductIDList", "s", "u", "p", "HOST", "PORT"));

        new IDNBSORJNI().setAttributeNameAndValue2(new E5Attribute("site", "South"));
        assertEquals("P200", line("GetProductIDList", "s", "u", "p", "HOST", "PORT"));
    }

    @Test
    public void jobListIsSentUnderTheKey() throws Exception {
        // Clears any filter that another test left in IDNBSORJNI, as JUnit fixes no test order.
        new IDNBSORJNI().setAttributeNameAndValue(null);
        assertEquals("K7=J1001,J1002", line("GetJobList", "s", "u", "p", "P100", "R1", "view", "HOST", "PORT", "K7"));
    }

    @Test
    public void releaseTableStatusRoundTrips() throws Exception {
        // A fullLoad of no stores DELTA for P100, R1, W1, and the Set command replies with the
        // stored status.
        assertEquals("DELTA", object("SetReleaseTable", "s", "u", "p", "P100", "R1", "W1", "prod", "no", "HOST", "PORT"));
        assertEquals("DELTA", object("GetReleaseTable", "s", "u", "p", "P100", "R1", "W1", "prod", "HOST", "PORT"));
        assertEquals("FULL", object("SetReleaseTable", "s", "u", "p", "P100", "R1", "W1", "prod", "TRUE", "HOST", "PORT"));
        assertEquals("FULL", object("GetReleaseTable", "s", "u", "p", "P100", "R1", "W1", "prod", "HOST", "PORT"));
        // W9 has no stored status, so the reply object is null.
        assertNull(object("GetReleaseTable", "s", "u", "p", "P100", "R1", "W9", "prod", "HOST", "PORT"));
    }

    @Test
    public void generateSOIRunsTheBatchOnTheFile() throws Exception {
        File request = new File("target/soi_request.xml");
        File result = new File("target/soi_request.xml.soi");
        // Removes an earlier result so the wait below only ends on this run's output.
        result.delete();
        Files.write(request.toPath(), "<CreateSOI/>".getBytes());
        IDNBSORJNI.main(new String[] { "GenerateSOI", request.getPath() });

        // Polls up to 100 times, 100 ms apart, about ten seconds, until the .soi output has
        // content.
        for (int i = 0; i < 100 && result.length() == 0; i++)
            Thread.sleep(100);
        assertEquals("<CreateSOI/>", new String(Files.readAllBytes(result.toPath())));
    }

    @Test
    public void aCommandWithNoClientListeningSaysSo() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            IDNBSORJNI.main(new String[] { "GetReleaseTable", "s", "u", "p", "P100", "R1", "W1", "prod", "localhost",
                    String.valueOf(closed.getLocalPort()) });
        } finally {
            // Restored in finally so a failure in main does not leave System.out captured for
            // later tests.
            System.setOut(stdout);
        }
        assertTrue(out.toString().contains("There is no server Listening to write back the output"));
    }
}
