/*
 * Runs BeaconSSImpl against the shared test heap with two clients. ss comes through
 * StateSpaceManager and publishes; other is a separate BeaconSSImpl on its own connection and only
 * reads. Each test uses its own entity names, because ss is never cleaned up and its beacons stay
 * on the heap across tests.
 */
package iwork.state.ehimpl.beacon;

import static iwork.state.StateConstants.*;
import static org.junit.Assert.*;

import iwork.eheap2.EventHeap;
import iwork.state.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class BeaconSSImplTest {

    /**
     * modes is a String[] field, read through ReflectionLocalVariable.
     */
    public static class Lamp {
	public String[] modes = {"on"};
    }

    // the state space as a program gets it, and another client of the same heap
    static StateSpace ss;
    static BeaconSSImpl other;

    @BeforeClass
    public static void connect() throws Exception {
	// Runs once, so every test shares these two connections.
	ss = StateSpaceManager.getInstance(new EventHeap(TestHeap.machine()));
	other = client();
    }

    static BeaconSSImpl client() throws Exception {
	BeaconSSImpl c = new BeaconSSImpl();
	c.init(new EventHeap(TestHeap.machine()));
	return c;
    }

    static RemoteVariableIdentifier rvi(String eName, String vName, String type) {
	return new RemoteVariableIdentifier(eName, vName, type);
    }

    @Test
    public void committedValuesReachAnotherClient() throws Exception {
	// StateSpaceManager must give the beacon implementation.
	assertTrue(ss instanceof BeaconSSImpl);
	Lamp lamp = new Lamp();
	SimpleLocalVariable light = new SimpleLocalVariable("room1", "light", INT, 1);
	ReflectionLocalVariable modes = new ReflectionLocalVariable("room1", "modes", lamp);
	ss.registerAtomic(new LocalVariable[] {light, modes});
	// other has registered nothing, so the value can only have come through the heap.
	assertEquals(1, other.getValue(rvi("room1", "light", INT)));

	light.setValue(2);
	light.commit();
	// The field is assigned directly and picked up by commit; & and < check escaping inside the
	// beacon XML.
	lamp.modes = new String[] {"dim & <low>", "off"};
	modes.commit();
	assertEquals(2, other.getValue(rvi("room1", "light", INT)));
	assertArrayEquals(lamp.modes, (String[])other.getValue(rvi("room1", "modes", STRINGARRAY)));

	// The right name with the wrong type gives null, and so does an unknown variable.
	assertNull(other.getValue(rvi("room1", "light", STRING)));
	assertNull(other.getVariable(rvi("room1", "door", INT)));
	try {
	    // other's table lacks light, so commit through it is refused.
	    other.commit(new LocalVariable[] {light});
	    fail("light is not registered with the other client");
	} catch(StateSpaceException e) {
	}
    }

    @Test
    public void subscriptionsSeeChangesUntilDropped() throws Exception {
	SimpleLocalVariable power = new SimpleLocalVariable("projectorTest", "power", STRING, "off");
	ss.register(power);
	// One missing identifier makes the whole subscription null.
	assertNull(other.subscribe(new RemoteVariableIdentifier[] {rvi("projectorTest", "missing", STRING)}));
	RemoteRef rr = other.subscribe(new RemoteVariableIdentifier[] {rvi("projectorTest", "power", STRING)});
	RemoteVariable rv = rr.getVariable();
	// again is a separate snapshot, still holding "off".
	RemoteVariable again = other.getVariable(rvi("projectorTest", "power", STRING));
	assertEquals("off", rr.getValue());
	// Nothing changes within 100 ms, so the wait reports false.
	assertFalse(rv.waitForUpdate(100));

	power.setValue("on");
	power.commit();
	// Polls until the committed beacon is visible, for up to five seconds.
	assertTrue(other.waitForUpdate(new RemoteVariable[] {rv}, 5000)[0]);
	assertEquals("on", rv.getValue());
	// rv already holds "on", so updating it again reports no change.
	assertFalse(rv.update());
	// again was not refreshed by the wait on rv, so its own update now reports the change.
	assertTrue(other.update(new RemoteVariable[] {again})[0]);

	other.unsubscribe(rr);
	try {
	    // After unsubscribe every read through the ref throws.
	    rr.getValue();
	    fail("dropped");
	} catch(StateSpaceException e) {
	}
    }

    @Test
    public void matchFindsEntitiesByTheirVariables() throws Exception {
	ss.registerAtomic(new LocalVariable[] {
	    new SimpleLocalVariable("lampA", DESCRIPTION, STRING, "Test lamp A"),
	    new SimpleLocalVariable("lampA", "testModes", STRINGARRAY, new String[] {"on", "off", "dim"}),
	    new SimpleLocalVariable("lampB", DESCRIPTION, STRING, "Test lamp B"),
	    new SimpleLocalVariable("lampB", "testModes", STRINGARRAY, new String[] {"on", "off"})});

	String[] both = {"lampA", "lampB"};
	// Both entities have testModes as a stringarray.
	assertEquals(2, other.match(new EntityVariableTemplate(both, new String[] {"testModes"}, new String[] {STRINGARRAY})).length);
	// The same name requested as STRING matches neither entity.
	assertEquals(0, other.match(new EntityVariableTemplate(both, new String[] {"testModes"}, new String[] {STRING})).length);

	// Both descriptions contain "Test lamp", but only lampA's modes contain both dim and on.
	MatchingVariable[] mv = {new MatchingVariable(DESCRIPTION, STRING, "Test lamp", MatchingVariable.CONTAINS),
				 new MatchingVariable("testModes", STRINGARRAY, new String[] {"dim", "on"}, MatchingVariable.CONTAINS)};
	EntityMatch[] m = other.match(mv, new String[] {STRING}, new String[] {DESCRIPTION});
	assertEquals(1, m.length);
	assertEquals("lampA", m[0].getEntityName());
	// getValue refreshes from the heap before returning.
	assertEquals("Test lamp A", m[0].getValue(DESCRIPTION));
	try {
	    m[0].getVariable("testModes");
	    fail("the match holds only the description");
	} catch(StateSpaceException e) {
	}
	// Without CONTAINS the description must equal "Test lamp B" exactly; the empty arrays request
	// no variables.
	m = other.match(new MatchingVariable[] {new MatchingVariable(DESCRIPTION, STRING, "Test lamp B")}, new String[0], new String[0]);
	assertEquals(1, m.length);
	assertEquals("lampB", m[0].getEntityName());

	String xml = "<entity><name>e</name><variable><name>n</name><type>int</type><value>3</value></variable></entity>";
	// matchLocal works on the given XML alone, without the heap.
	assertTrue(ss.matchLocal(xml, new MatchingVariable[] {new MatchingVariable("n", INT, 3)}));
	assertFalse(ss.matchLocal(xml, new MatchingVariable[] {new MatchingVariable("n", INT, 4)}));
    }

    @Test
    public void cleanupRemovesTheClientsEntities() throws Exception {
	// A separate client, so its cleanup removes only its own beacons and leaves those of ss.
	BeaconSSImpl leaving = client();
	leaving.register(new SimpleLocalVariable("leavingEntity", "x", INT, 1));
	assertEquals(1, other.getValue(rvi("leavingEntity", "x", INT)));
	leaving.cleanup();
	// After cleanup no beacon for the entity is left, so the read gives null.
	assertNull(other.getValue(rvi("leavingEntity", "x", INT)));
    }
}
