/*
 * Checks ConfigManager against a running heap. Its main registers config/room.xml so that a
 * separate client can read the values; with no file it prints only a usage line; and
 * registerConfig refuses malformed or badly typed XML.
 */
package iwork.state;

import static org.junit.Assert.*;

import iwork.eheap2.EventHeap;
import iwork.state.ehimpl.beacon.BeaconSSImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void registersTheSampleConfig() throws Exception {
	// TestHeap.machine starts the heap on first use, so the property names a running server before
	// main runs.
	System.setProperty("heapMachine", TestHeap.machine());
	ConfigManager.main(new String[] {"config/room.xml"});
	// This reader registers nothing and reads only through the heap, so the values must come from
	// beacons that main left there.
	BeaconSSImpl reader = new BeaconSSImpl();
	reader.init(new EventHeap(TestHeap.machine()));
	assertEquals("Reading lamp by the window", reader.getValue(new RemoteVariableIdentifier("lamp1", StateConstants.DESCRIPTION, StateConstants.STRING)));
	assertEquals(70, reader.getValue(new RemoteVariableIdentifier("lamp1", "brightness", StateConstants.INT)));
	// The stringarray travels as comma text and is split back into its three elements.
	assertArrayEquals(new String[] {"vga", "hdmi", "video"}, (String[])reader.getValue(new RemoteVariableIdentifier("projector1", "inputs", StateConstants.STRINGARRAY)));
	reader.cleanup();
    }

    @Test
    public void printsOnlyItsUsageWithoutAFile() {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	ByteArrayOutputStream err = new ByteArrayOutputStream();
	PrintStream oldOut = System.out;
	PrintStream oldErr = System.err;
	System.setOut(new PrintStream(out, true));
	System.setErr(new PrintStream(err, true));
	try {
	    ConfigManager.main(new String[0]);
	} finally {
	    System.setOut(oldOut);
	    System.setErr(oldErr);
	}
	assertTrue(out.toString().startsWith("Usage:"));
	// Exactly one line of output is allowed.
	assertEquals(1, out.toString().trim().split("\n").length);
	// The usage path must write nothing to stderr.
	assertEquals("", err.toString());
    }

    @Test
    public void refusesAMalformedConfig() throws Exception {
	// The first config is truncated and not well formed; the second uses the type double, which
	// convert refuses.
	String[] configs = {"<config><entity><name>x</name>",
			    "<config><entity><name>x</name><variable><name>v</name><type>double</type><value>1</value></variable></entity></config>"};
	for(int i=0; i<configs.length; i++) {
	    File f = tmp.newFile();
	    FileWriter w = new FileWriter(f);
	    w.write(configs[i]);
	    w.close();
	    try {
		// init is never called, which is fine here because both configs fail before registerAtomic
		// uses the heap.
		new BeaconSSImpl().registerConfig(f.getPath());
		fail(configs[i]);
	    } catch(StateSpaceException e) {
	    }
	}
    }
}
