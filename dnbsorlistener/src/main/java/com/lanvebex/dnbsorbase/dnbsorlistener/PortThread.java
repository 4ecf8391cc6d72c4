/*
 * Runs one of two blocking TCP listeners, chosen by the thread name. The first accepts SOI
 * requests: it wraps the received line into an XML request, writes that to the file named by
 * SOR_SOI_XML_INPUT_FILE and passes the path to IDNBSORJNI. The second answers status queries.
 * Both use a plain-text status file named by SORWS_STATUS_DB that holds lines of the form
 * id=status. registerTransactionId appends "In-progress" before the JNI call, updateStatus
 * rewrites it to "Completed" afterwards, and getStatus looks it up and sends it to a port named in
 * the query.
 */
package com.lanvebex.dnbsorbase.dnbsorlistener;

import com.lanvebex.dnbsorbase.dnbsorjni.IDNBSORJNI;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

class PortThread extends Thread {

	PortThread(String pThreadName) {

		super(pThreadName);
	}

	public void run() {

		try {

			// Any thread name other than these two makes run return at once without listening.
			if (this.getName().equals("generateSOI")) {

				this.generateSOI();
			} else if (this.getName().equals("getStatus")) {

				this.getStatus();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void generateSOI() {

		int lPort = 0;
		ServerSocket lServerSocket = null;

		try {

			// If the Port1 tag cannot be read, Integer.valueOf in getPort throws, the outer catch
			// logs it and the thread ends.
			lPort = this.getPort(1);
			lServerSocket = new ServerSocket(lPort);

			// Keep Listening
			while (true) {

				System.out.println("Listening in port " + lPort);

				// Accept the client connection
				Socket lSocket = lServerSocket.accept();
				// Each connection has its own try, so a bad request is logged and the loop goes on
				// accepting.
				try {

					InputStream lInputStream = lSocket.getInputStream();
					BufferedReader lReader = new BufferedReader(new InputStreamReader(lInputStream));
					// Only the first line is read. If the client sends nothing, readLine gives
					// null; if "<INPUT" is absent, indexOf gives -1. Either way substring throws
					// and the connection is skipped.
					String lLine = lReader.readLine();
					lLine = lLine.substring(lLine.indexOf("<INPUT"), lLine.length());
					// Drop the trailing 20 characters of the received line
					lLine = lLine.substring(0, lLine.length() - 20);
					String lRequest = "<?xml version='1.0' ?>" + "<CreateSOI xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\""
							+ " xsi:noNamespaceSchemaLocation = \"CreateSOI.xsd\">" + lLine;

					// Write the request into a file
					String lFileRequestToIECM = System.getenv("SOR_SOI_XML_INPUT_FILE");
					// Passing false truncates the file, so each request overwrites the last;
					// requests are handled one at a time on this thread.
					FileOutputStream lFileOutputStream = new FileOutputStream(lFileRequestToIECM, false);
					PrintStream lPrintStream = new PrintStream(lFileOutputStream);
					lPrintStream.println(lRequest);

					// Flush the Stream
					lPrintStream.flush();
					lPrintStream.close();
					lFileOutputStream.flush();
					lFileOutputStream.close();
					lReader.close();

					// Register this transaction ID so that it can be queried.
					String lTransactionID = this.registerTransactionId(lRequest);

					// Call IDNBSORJNI
					String[] lArgs = { "GenerateSOI", lFileRequestToIECM };
					// IDNBSORJNI receives the file path rather than the XML, which is why the file
					// is written and closed first.
					IDNBSORJNI.main(lArgs);
					// This runs only if main returns normally; if main throws, the entry stays
					// In-progress.
					this.updateStatus(lTransactionID);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} // end while
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void getStatus() {

		int lPort = 0;
		ServerSocket lServerSocket = null;

		try {

			lPort = this.getPort(2);

			lServerSocket = new ServerSocket(lPort);

			// Keep Listening
			while (true) {

				System.out.println("Listening in port " + lPort);

				// Accept the client connection
				Socket lSocket = lServerSocket.accept();
				try {

					InputStream lInputStream = lSocket.getInputStream();
					BufferedReader lReader = new BufferedReader(new InputStreamReader(lInputStream));

					String lStringStatus = null;
					String lLine = lReader.readLine();
					// The query's first line must hold both a TransactionID element and a
					// ServerPort element; the id is the text between the TransactionID tags.
					String lStrTransactionID = lLine.substring(lLine.indexOf("<TransactionID>") + "<TransactionID>".length(),
							lLine.indexOf("</TransactionID>"));

					String lTransactionDB = System.getenv("SORWS_STATUS_DB");
					FileInputStream lFileInputStream = new FileInputStream(lTransactionDB);
					BufferedReader lFileReader = new BufferedReader(new InputStreamReader(lFileInputStream));

					String lLineTemp = null;

					// The scan is linear and the first line whose text before "=" equals the id
					// wins. Blank lines are skipped because substring(0, -1) would throw; a
					// non-empty line without "=" still throws and abandons the query.
					while ((lLineTemp = lFileReader.readLine()) != null) {

						if (lLineTemp.equals(""))
							continue;
						int lIndex = lLineTemp.indexOf("=");
						int lLength = lLineTemp.length();
						String lStr = lLineTemp.substring(0, lIndex);
						if (lStr.equals(lStrTransactionID)) {

							// For example, the line "T42=In-progress" with id T42 gives
							// "In-progress". If no line matches, lStringStatus stays null and the
							// reply is the text "null".
							lStringStatus = lLineTemp.substring(lIndex + 1, lLength);
							break;
						} // end if
					} // end while

					lFileReader.close();

					int lServerPort = Integer.valueOf(lLine.substring(lLine.indexOf("<ServerPort>") + "<ServerPort>".length(),
							lLine.indexOf("</ServerPort>")));

					// The reply goes out on a new connection to localhost at the queried
					// ServerPort, not back on the accepted socket.
					Socket lSocketTo = new Socket("localhost", lServerPort);
					PrintWriter lPrintWriter = new PrintWriter(new OutputStreamWriter(lSocketTo.getOutputStream()), true);
					lPrintWriter.println(lStringStatus);

					lPrintWriter.flush();
					lPrintWriter.close();
					lReader.close();
				} catch (Exception e) {

					e.printStackTrace();
				}
			} // end while
		} catch (Exception e) {

			e.printStackTrace();
		}
	} // end getStatus()

	/**
	 * Appends id=In-progress to the status file and returns the id; 15 is the length of
	 * "<TransactionID>". If the id cannot be extracted, the method returns null. A repeated id
	 * adds another line: getStatus reads the first match, while updateStatus rewrites every match.
	 */
	public String registerTransactionId(String pRequestXmlStr) {

		String lStrTransactionID = null;
		try {

			lStrTransactionID = pRequestXmlStr.substring(pRequestXmlStr.indexOf("<TransactionID>") + 15,
					pRequestXmlStr.indexOf("</TransactionID>"));

			String lStrStatus = "In-progress";
			String lTransactionDB = System.getenv("SORWS_STATUS_DB");
			FileOutputStream lFileOutputStream = new FileOutputStream(lTransactionDB, true);
			PrintStream lPrintStream = new PrintStream(lFileOutputStream);
			lPrintStream.println(lStrTransactionID + "=" + lStrStatus);

			lPrintStream.flush();
			lPrintStream.close();
			lFileOutputStream.close();
		} catch (Exception e) {

			e.printStackTrace();
		}

		return lStrTransactionID;
	}

	/**
	 * Reads the whole status file into memory, sets every line whose id matches to Completed,
	 * drops blank lines, then truncates the file and writes the result back. The final println
	 * leaves one extra trailing blank line, which the readers skip.
	 */
	public void updateStatus(String pStrTransactionID) {

		try {

			String lStrAll = "";
			String lStrStatusDb = System.getenv("SORWS_STATUS_DB");

			FileInputStream lFileInputStream = new FileInputStream(lStrStatusDb);
			BufferedReader lFileReader = new BufferedReader(new InputStreamReader(lFileInputStream));
			StringBuffer lStringBuffer = new StringBuffer();

			String lLineTemp = null;
			while ((lLineTemp = lFileReader.readLine()) != null) {

				String lTemp = "";
				if (!lLineTemp.equals("")) {

					int lIndex = lLineTemp.indexOf("=");
					int lLength = lLineTemp.length();
					String lStr = lLineTemp.substring(0, lIndex);

					if (lStr.equals(pStrTransactionID)) {

						lTemp = lStr + "=" + "Completed" + "\n";
						lStringBuffer.append(lTemp);
					} else
						lStringBuffer.append(lLineTemp + "\n");
				} // end if
			} // end while

			lStrAll = lStringBuffer.toString();
			lFileInputStream.close();

			FileOutputStream lFileOutputStream = new FileOutputStream(lStrStatusDb);
			PrintStream lPrintStream = new PrintStream(lFileOutputStream);
			lPrintStream.println(lStrAll);

			lPrintStream.flush();
			lPrintStream.close();
			lFileOutputStream.flush();
			lFileOutputStream.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Reads the ports file, drops its first line and joins the remaining trimmed lines into one
	 * string, then takes the text between the Port1 or Port2 tags; 7 is the length of either
	 * opening tag. Any other argument, or a read failure, leaves lStrPort null, so Integer.valueOf
	 * throws to the caller.
	 */
	public int getPort(int argPortNumber) {

		String lStrPort = null;

		try {

			String lStrPortFile = System.getenv("SORWS_MACHINE_PORTS");
			FileInputStream lFileInputStream = new FileInputStream(lStrPortFile);
			BufferedReader lFileReader = new BufferedReader(new InputStreamReader(lFileInputStream));
			StringBuffer lBuffer = new StringBuffer();
			String lLineTemp = null;

			// Skip the first line
			lFileReader.readLine();

			// Because lines are trimmed and joined, a value may span lines: "<Port1>", " 5001 "
			// and "</Port1>" join into "<Port1>5001</Port1>".
			while ((lLineTemp = lFileReader.readLine()) != null)
				lBuffer.append(lLineTemp.trim());

			lFileReader.close();
			lFileInputStream.close();

			String lContentStr = lBuffer.toString();

			if (argPortNumber == 1)
				lStrPort = lContentStr.substring(lContentStr.indexOf("<Port1>") + 7, lContentStr.indexOf("</Port1>"));
			else if (argPortNumber == 2)
				lStrPort = lContentStr.substring(lContentStr.indexOf("<Port2>") + 7, lContentStr.indexOf("</Port2>"));
		} catch (Exception e) {

			e.printStackTrace();
		}

		return Integer.valueOf(lStrPort);
	}
}
