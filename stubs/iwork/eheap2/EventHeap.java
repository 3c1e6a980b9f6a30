/*
 * Stand-in for the Event Heap, the outside event server, and its client: not the real one. It
 * keeps only what the state space needs. An event is a Hashtable of named string fields; the
 * server keeps each event until it is removed.
 *
 *   java iwork.eheap2.EventHeap [port]      serves on the port (-DheapPort, default 4535)
 *   new EventHeap(machine)                  connects to that machine on -DheapPort
 */
package iwork.eheap2;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public class EventHeap {

    public static final int DEFAULT_PORT = 4535;

    // The server's events
    static Vector events = new Vector();

    Socket socket;
    ObjectOutputStream out;
    ObjectInputStream in;

    public EventHeap(String machine) throws IOException {
	socket = new Socket(machine, Integer.getInteger("heapPort", DEFAULT_PORT).intValue());
	out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	out.flush();
	in = new ObjectInputStream(socket.getInputStream());
    }

    public void putEvent(Hashtable event) throws IOException {
	call("put", event);
    }

    /**
     * Returns copies of all events whose fields include every field of the template.
     */
    public Vector getEvents(Hashtable template) throws IOException {
	return call("get", template);
    }

    /**
     * Removes all events whose fields include every field of the template.
     */
    public void removeEvents(Hashtable template) throws IOException {
	call("remove", template);
    }

    public void close() throws IOException {
	socket.close();
    }

    synchronized Vector call(String op, Hashtable event) throws IOException {
	out.writeObject(op);
	out.writeObject(event);
	out.flush();
	out.reset();
	try {
	    return (Vector)in.readObject();
	} catch (ClassNotFoundException e) {
	    throw new IOException(e.toString());
	}
    }

    public static void main(String[] args) throws IOException {
	int port = args.length>0 ? Integer.parseInt(args[0]) : Integer.getInteger("heapPort", DEFAULT_PORT).intValue();
	ServerSocket server = new ServerSocket(port);
	System.out.println("Event Heap stand-in serving on port "+port);
	while(true) {
	    final Socket s = server.accept();
	    new Thread() {
		public void run() {
		    serve(s);
		}
	    }.start();
	}
    }

    /**
     * Answers one client's calls, each with the events it matched, until the client closes.
     */
    static void serve(Socket s) {
	try {
	    ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
	    out.flush();
	    ObjectInputStream in = new ObjectInputStream(s.getInputStream());
	    while(true) {
		String op = (String)in.readObject();
		Hashtable event = (Hashtable)in.readObject();
		Vector found = new Vector();
		synchronized(events) {
		    if(op.equals("put")) events.addElement(event);
		    else for(int i=events.size()-1; i>=0; i--) {
			Hashtable e = (Hashtable)events.elementAt(i);
			if(!e.entrySet().containsAll(event.entrySet())) continue;
			found.insertElementAt(e, 0);
			if(op.equals("remove")) events.removeElementAt(i);
		    }
		}
		out.writeObject(found);
		out.flush();
		out.reset();
	    }
	} catch(Exception e) {
	    // the client has gone
	} finally {
	    try {
		s.close();
	    } catch(IOException e) {
	    }
	}
    }
}
