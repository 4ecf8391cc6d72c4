/*
 * Tests the listener end to end through its sockets. startListener copies the store, finds a free
 * port and runs DNBSORListener.main on a daemon thread. Each test then writes one serialized
 * request to that port, as a client would, and opens its own loopback ServerSocket as the address
 * the reply goes to. Replies and files appear asynchronously, so the tests wait by retrying
 * connections, by a ten-second accept timeout, or by polling files. The last test drives the two
 * XML ports instead, whose numbers come from PortThread.getPort.
 */
package com.lanvebex.dnbsorbase.dnbsorlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvebex.dnbsorwebservices.dnbsorws.E5Attribute;
import com.lanvebex.dnbsorwebservices.dnbsorws.JobOIDsInputPlus;
import com.lanvebex.dnbsorwebservices.dnbsorws.ReleaseTableInputPlus;
import com.lanvebex.dnbsorwebservices.dnbsorws.SOIInput;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

// Starts the listener through DNBSORListener.main and sends it each kind of request as a client would
public class DNBSORListenerTest {

	/**
	 * Set once in startListener and shared by every test for the request port.
	 */
	static int lRequestPort;

	@BeforeClass
	public static void startListener() throws Exception {

		Files.copy(Paths.get("../stubs/sor.db"), Paths.get(System.getenv("SOR_STUB_DB")), StandardCopyOption.REPLACE_EXISTING);
		// Binding port 0 and closing it picks a free port number for the listener to bind.
		ServerSocket lFree = new ServerSocket(0);
		lRequestPort = lFree.getLocalPort();
		lFree.close();

		Thread lListener = new Thread(() -> {
			try {
				DNBSORListener.main(new String[] { String.valueOf(lRequestPort) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Daemon, because main loops forever and would otherwise keep the JVM alive after the
		// tests.
		lListener.setDaemon(true);
		lListener.start();
	}

	// Connects once the port listens
	static Socket connect(int pPort) throws Exception {

		// Tries up to 101 times, 100 ms apart, since the listener thread may not have bound its
		// port yet; the last ConnectException is rethrown.
		for (int i = 0;; i++) {
			try {
				return new Socket("localhost", pPort);
			} catch (ConnectException e) {
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	static void send(Object pRequest) throws Exception {

		try (Socket lSocket = connect(lRequestPort)) {
			new ObjectOutputStream(lSocket.getOutputStream()).writeObject(pRequest);
		}
	}

	static void sendLine(int pPort, String pLine) throws Exception {

		try (Socket lSocket = connect(pPort)) {
			new PrintWriter(lSocket.getOutputStream(), true).println(pLine);
		}
	}

	static ServerSocket client() throws Exception {

		ServerSocket lClient = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Makes accept throw after ten seconds rather than hang when no reply comes.
		lClient.setSoTimeout(10000);
		return lClient;
	}

	static String readLine(ServerSocket pClient) throws Exception {

		try (Socket lSocket = pClient.accept()) {
			return new BufferedReader(new InputStreamReader(lSocket.getInputStream())).readLine();
		}
	}

	static Object readObject(ServerSocket pClient) throws Exception {

		try (Socket lSocket = pClient.accept()) {
			return new ObjectInputStream(lSocket.getInputStream()).readObject();
		}
	}

	@Test
	public void jobListRequestReachesTheClient() throws Exception {

		// A connection that sends nothing is skipped
		connect(lRequestPort).close();
		try (ServerSocket lClient = client()) {
			send(new JobOIDsInputPlus("s", "u", "p", "P100", "R1", "view", new E5Attribute[] { new E5Attribute("type", "assembly") },
					"localhost", lClient.getLocalPort(), "K1"));
			assertEquals("K1=J1001", readLine(lClient));
		}
	}

	@Test
	public void releaseTableRequestsSetThenGetTheStatus() throws Exception {

		try (ServerSocket lClient = client()) {
			// isGetRT false makes this a Set request; with fullLoad true it stores FULL and
			// replies with it.
			send(new ReleaseTableInputPlus("s", "u", "p", "P200", "R1", "W2", "test", true, "localhost", lClient.getLocalPort(), false));
			assertEquals("FULL", readObject(lClient));
			// The Get request ignores its fullLoad of false and returns the FULL stored by the
			// previous call.
			send(new ReleaseTableInputPlus("s", "u", "p", "P200", "R1", "W2", "test", false, "localhost", lClient.getLocalPort(), true));
			assertEquals("FULL", readObject(lClient));
		}
	}

	@Test
	public void soiRequestIsWrittenAndHandedToTheBatch() throws Exception {

		// The batch writes its output next to the request file with .soi appended.
		File lResult = new File(System.getenv("SOR_SOI_XML_INPUT_FILE") + ".soi");
		lResult.delete();
		send(new SOIInput[] { new SOIInput("T1", "P100", "R1"), new SOIInput("T2", "P200", "R1") });

		for (int i = 0; i < 100 && lResult.length() == 0; i++)
			Thread.sleep(100);
		String lRequest = new String(Files.readAllBytes(lResult.toPath()));
		assertTrue(lRequest, lRequest.startsWith("<?xml version='1.0' ?><CreateSOI "));
		assertTrue(lRequest, lRequest.contains("<INPUT><TransactionID>T1</TransactionID><ProductID>P100</ProductID>"
				+ "<ProductRelease>R1</ProductRelease></INPUT><INPUT><TransactionID>T2</TransactionID>"));
		// trim drops the line separator that the println in processGenerateSOIRequest wrote after
		// the XML.
		assertTrue(lRequest, lRequest.trim().endsWith("</INPUT></CreateSOI>"));
	}

	@Test
	public void xmlRequestOnPort1IsCompletedOnPort2() throws Exception {

		// Deleted first so the poll below cannot be satisfied by a T9 entry from an earlier run.
		File lStatusDb = new File(System.getenv("SORWS_STATUS_DB"));
		lStatusDb.delete();
		File lResult = new File(System.getenv("SOR_SOI_XML_INPUT_FILE") + ".soi");
		lResult.delete();
		PortThread lPorts = new PortThread("ports");
		// Connections that send nothing are skipped on both ports
		connect(lPorts.getPort(1)).close();
		connect(lPorts.getPort(2)).close();
		sendLine(lPorts.getPort(1), "<CreateSOI><INPUT><TransactionID>T9</TransactionID><ProductID>P100</ProductID></INPUT></CreateSOI>");

		// Port2 reads the status file, so it is asked once the request has been handled
		for (int i = 0; i < 100 && !(lStatusDb.exists() && new String(Files.readAllBytes(lStatusDb.toPath())).contains("T9=Completed")); i++)
			Thread.sleep(100);
		try (ServerSocket lClient = client()) {
			// Port 2 takes the transaction ID and the port to reply on, and writes that
			// transaction's status back as one line.
			sendLine(lPorts.getPort(2), "<TransactionID>T9</TransactionID><ServerPort>" + lClient.getLocalPort() + "</ServerPort>");
			assertEquals("Completed", readLine(lClient));
		}
		// and the request was handed to the batch
		for (int i = 0; i < 100 && lResult.length() == 0; i++)
			Thread.sleep(100);
		assertTrue(new String(Files.readAllBytes(lResult.toPath())).contains("<TransactionID>T9</TransactionID>"));
	}
}
