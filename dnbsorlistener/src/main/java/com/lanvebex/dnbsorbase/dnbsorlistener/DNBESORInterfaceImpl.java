/*
 * Converts each kind of request into the argument array its command expects and runs
 * IDNBSORJNI.main in the calling thread, so any reply goes straight from that call to the client
 * address in the request. An SOI request takes two calls in order. First, processSOIInputObject
 * turns the inputs into CreateSOI XML text. Then processGenerateSOIRequest writes that text to the
 * file named by SOR_SOI_XML_INPUT_FILE and passes the file path.
 */
package com.lanvebex.dnbsorbase.dnbsorlistener;

import com.lanvebex.dnbsorbase.dnbsorjni.IDNBSORJNI;
import com.lanvebex.dnbsorwebservices.dnbsorws.JobOIDsInputPlus;
import com.lanvebex.dnbsorwebservices.dnbsorws.ReleaseTableInputPlus;
import com.lanvebex.dnbsorwebservices.dnbsorws.SOIInput;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

// Hands each request to IDNBSORJNI.main in-process, with the arguments that its command reads
class DNBESORInterfaceImpl {

	public String processSOIInputObject(SOIInput[] pSOIInputs) {

		StringBuffer lBuffer = new StringBuffer("<?xml version='1.0' ?>" + "<CreateSOI xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xsi:noNamespaceSchemaLocation = \"CreateSOI.xsd\">");

		// One INPUT element per array element in array order; an empty array yields only the
		// opening and closing CreateSOI tags.
		for (int i = 0; i < pSOIInputs.length; i++)
			lBuffer.append("<INPUT><TransactionID>" + pSOIInputs[i].getTransactionID() + "</TransactionID><ProductID>"
					+ pSOIInputs[i].getProductID() + "</ProductID><ProductRelease>" + pSOIInputs[i].getProductRelease()
					+ "</ProductRelease></INPUT>");

		lBuffer.append("</CreateSOI>");
		return lBuffer.toString();
	}

	public void processGenerateSOIRequest(String pRequest) throws IOException {

		// Write the request into a file
		String lRequestFile = System.getenv("SOR_SOI_XML_INPUT_FILE");
		// Append false replaces any earlier request in the file; if SOR_SOI_XML_INPUT_FILE is
		// unset the FileOutputStream constructor throws.
		PrintStream lPrintStream = new PrintStream(new FileOutputStream(lRequestFile, false));
		lPrintStream.println(pRequest);
		lPrintStream.close();

		String[] lArgs = { "GenerateSOI", lRequestFile };
		IDNBSORJNI.main(lArgs);
	}

	public void processGetJobListRequest(JobOIDsInputPlus pInput) throws IOException {

		// The attributes reach the native call through the static arrays of IDNBSORJNI
		new IDNBSORJNI().setAttributeNameAndValue(pInput.getAttributes());

		// Order matters because the command reads arguments by position: session, user, password,
		// product, release, view, host, port, key.
		String[] lArgs = { "GetJobList", pInput.getSessionID(), pInput.getUser(), pInput.getPassword(), pInput.getProductID(),
				pInput.getProductRelease(), pInput.getView(), pInput.getClientHost(), String.valueOf(pInput.getClientPort()),
				pInput.getKey() };
		IDNBSORJNI.main(lArgs);
	}

	public void processGetReleaseTableRequest(ReleaseTableInputPlus pInput) throws IOException {

		String[] lArgs = { "GetReleaseTable", pInput.getSessionID(), pInput.getUser(), pInput.getPassword(), pInput.getProductID(),
				pInput.getProductRelease(), pInput.getWorkitem(), pInput.getEnvironment(), pInput.getClientHost(),
				String.valueOf(pInput.getClientPort()) };
		IDNBSORJNI.main(lArgs);
	}

	public void processSetReleaseTableRequest(ReleaseTableInputPlus pInput) throws IOException {

		// Same positions as the Get command except that fullLoad, as true or false, sits between
		// environment and host.
		String[] lArgs = { "SetReleaseTable", pInput.getSessionID(), pInput.getUser(), pInput.getPassword(), pInput.getProductID(),
				pInput.getProductRelease(), pInput.getWorkitem(), pInput.getEnvironment(), String.valueOf(pInput.getFullLoad()),
				pInput.getClientHost(), String.valueOf(pInput.getClientPort()) };
		IDNBSORJNI.main(lArgs);
	}
}
