/*
 * Wraps a web-service input object so it can run on a thread, and routes it by its runtime class
 * name to a new DNBESORInterfaceImpl. SOI input arrays go through processSOIInputObject and then
 * processGenerateSOIRequest, job OID input goes to processGetJobListRequest, and release-table
 * input goes to the get or set handler chosen by its getIsGetRT flag. Exceptions are printed, not
 * rethrown.
 */
package com.lanvebex.dnbsorbase.dnbsorlistener;

import com.lanvebex.dnbsorwebservices.dnbsorws.JobOIDsInputPlus;
import com.lanvebex.dnbsorwebservices.dnbsorws.ReleaseTableInputPlus;
import com.lanvebex.dnbsorwebservices.dnbsorws.SOIInput;

class Request implements Runnable {

	Object inputObject = null;

	public Request(Object argInputObject) throws Exception {

		this.inputObject = argInputObject;
	}

	public void run() {

		try {

			processRequest();
		} catch (Exception exception) {

			exception.printStackTrace();
		}
	}

	public void processRequest() throws Exception {

		try {

			// Matching is by substring, so an array class name such as "[L...SOIInput;" still
			// contains "SOIInput". The checks are separate ifs, so a name containing more than one
			// key would run more than one branch.
			String lInputClassName = this.inputObject.getClass().getName();

			// Depending on the type, invoke the particular service
			if (lInputClassName.indexOf("SOIInput") != -1) {

				System.out.println("Request for SOI Generation Arrived");
				// The cast requires an SOIInput array; a single SOIInput would throw
				// ClassCastException, which the catch below prints.
				SOIInput[] lSOIInputs = (SOIInput[]) this.inputObject;
				DNBESORInterfaceImpl lDNBEInterfaceImpl = new DNBESORInterfaceImpl();
				lDNBEInterfaceImpl.processGenerateSOIRequest(lDNBEInterfaceImpl.processSOIInputObject(lSOIInputs));
			}

			if (lInputClassName.indexOf("JobOIDsInput") != -1) {

				System.out.println("Request for JobList Arrived");
				// The name test also matches other types whose names contain "JobOIDsInput", but
				// the cast succeeds only for JobOIDsInputPlus.
				JobOIDsInputPlus lJobOIDsInput = (JobOIDsInputPlus) this.inputObject;
				DNBESORInterfaceImpl lDNBEInterfaceImpl = new DNBESORInterfaceImpl();
				lDNBEInterfaceImpl.processGetJobListRequest(lJobOIDsInput);
			}

			if (lInputClassName.indexOf("ReleaseTableInput") != -1) {

				// This is shared by GetReleaseTable() and SetReleaseTable()

				ReleaseTableInputPlus lInputPlus = (ReleaseTableInputPlus) this.inputObject;
				// True routes to the get handler and false to the set handler.
				boolean isRequestForGetReleaseTable = lInputPlus.getIsGetRT();
				DNBESORInterfaceImpl lDNBEInterfaceImpl = new DNBESORInterfaceImpl();

				if (isRequestForGetReleaseTable == true) {

					System.out.println("Request for GetReleaseTable Arrived");
					lDNBEInterfaceImpl.processGetReleaseTableRequest(lInputPlus);
				} else {

					System.out.println("Request for SetReleaseTable Arrived");
					lDNBEInterfaceImpl.processSetReleaseTableRequest(lInputPlus);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
