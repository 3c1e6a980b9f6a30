/*
 * Caches the machine name after the first call, so every test in the JVM shares one server;
 * synchronized so that concurrent first calls cannot start two servers.
 */
package iwork.state;

import iwork.eheap2.EventHeap;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Starts the Event Heap stand-in once for the tests of this JVM, on a free port that -DheapPort
 * then names.
 */
public class TestHeap {

    static String machine = null;

    public static synchronized String machine() throws Exception {
	if(machine!=null) return machine;
	// Binding port 0 lets the system choose a free port, which is then released for the heap
	// server.
	ServerSocket free = new ServerSocket(0);
	final String port = Integer.toString(free.getLocalPort());
	free.close();
	System.setProperty("heapPort", port);
	Thread server = new Thread() {
		public void run() {
		    try {
			EventHeap.main(new String[] {port});
		    } catch(IOException e) {
			e.printStackTrace();
		    }
		}
	    };
	// A daemon thread, so the server does not keep the JVM alive after the tests.
	server.setDaemon(true);
	server.start();
	// Connects every 50 ms until the server answers; after 101 failed attempts, about five
	// seconds, the last IOException is rethrown.
	for(int tries=0; machine==null; tries++) {
	    try {
		new EventHeap("localhost").close();
		machine = "localhost";
	    } catch(IOException e) {
		if(tries==100) throw e;
		Thread.sleep(50);
	    }
	}
	return machine;
    }
}
