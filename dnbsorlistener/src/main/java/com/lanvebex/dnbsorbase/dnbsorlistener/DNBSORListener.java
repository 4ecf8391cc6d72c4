package com.lanvebex.dnbsorbase.dnbsorlistener;

import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;

// Starts the two XML ports and takes one request object a connection on the port given as args[0]
public class DNBSORListener {

	public static void main(String[] args) throws Exception {

		new PortThread("generateSOI").start();
		new PortThread("getStatus").start();

		int lPort = Integer.parseInt(args[0]);
		ServerSocket lServerSocket = new ServerSocket(lPort);

		// Keep Listening
		while (true) {

			System.out.println("Listening in port " + lPort);

			// Accept the client connection
			Socket lSocket = lServerSocket.accept();
			try {

				ObjectInputStream lObjectInputStream = new ObjectInputStream(lSocket.getInputStream());
				Object lInputObject = lObjectInputStream.readObject();
				lObjectInputStream.close();

				new Thread(new Request(lInputObject)).start();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
}
