/*
 * Tests the variable classes without a heap: MatchingVariable's XML round trip and type checks,
 * RemoteVariableIdentifier's text and equality, and how SimpleLocalVariable and
 * ReflectionLocalVariable take values and refuse to commit before registration.
 */
package iwork.state;

import static org.junit.Assert.*;

import org.junit.Test;

public class VariablesTest {

    /**
     * Has one field that can be published (int) and one that must be refused (double).
     */
    public static class Lamp {
	public int brightness = 3;
	public double level;
    }

    @Test
    public void matchingVariableRoundTripsThroughXML() throws Exception {
	// The value contains & and <, so toXML must escape them for the value to come back unchanged.
	MatchingVariable mv = new MatchingVariable(StateConstants.DESCRIPTION, StateConstants.STRING, "a & b < c", MatchingVariable.CONTAINS);
	MatchingVariable back = new MatchingVariable(mv.toXML());
	assertEquals(StateConstants.DESCRIPTION, back.getName());
	assertEquals(StateConstants.STRING, back.getType());
	assertEquals("a & b < c", back.getValue());
	assertEquals(MatchingVariable.CONTAINS, back.getMatchType());
	// An int value comes back as Integer 3, parsed according to its type.
	assertEquals(Integer.valueOf(3), new MatchingVariable(new MatchingVariable("n", StateConstants.INT, 3).toXML()).getValue());
    }

    @Test
    public void matchingVariableRefusesABadTypeOrXML() {
	try {
	    new MatchingVariable("n", "double", 1.0);
	    fail("double is not allowed");
	} catch (StateSpaceException e) {
	}
	try {
	    // The XML is well formed but has no matchType, which must be refused.
	    new MatchingVariable("<MatchingVariable><name>n</name><type>int</type><value>3</value></MatchingVariable>");
	    fail("no matchType");
	} catch (StateSpaceException e) {
	}
    }

    @Test
    public void remoteVariableIdentifierNamesAVariable() {
	RemoteVariableIdentifier rvi = new RemoteVariableIdentifier("room", "light", StateConstants.INT);
	assertEquals("(room, light, int)", rvi.toString());
	// Equality ignores the type: the same entity and name as STRING equals the INT identifier.
	assertEquals(rvi, new RemoteVariableIdentifier("room", "light", StateConstants.STRING));
	assertFalse(rvi.equals(new RemoteVariableIdentifier("room", "door", StateConstants.INT)));
	try {
	    new RemoteVariableIdentifier("room", "light", "double");
	    fail("double is not allowed");
	} catch (IllegalArgumentException e) {
	}
    }

    @Test
    public void simpleLocalVariableTakesItsValueOnUpdate() throws Exception {
	String[] modes = {"on"};
	SimpleLocalVariable lv = new SimpleLocalVariable("lamp", "modes", StateConstants.STRINGARRAY, new String[] {"off"});
	lv.setValue(modes);
	// setValue only stages a value; getValue keeps the old one until update.
	assertArrayEquals(new String[] {"off"}, (String[])lv.getValue());
	lv.update();
	// Changing the caller's array after update leaves the variable's value at "on", so update
	// keeps a copy.
	modes[0] = "dim";
	assertArrayEquals(new String[] {"on"}, (String[])lv.getValue());
	try {
	    // commit before registration must throw.
	    lv.commit();
	    fail("not registered");
	} catch (StateSpaceException e) {
	}
	try {
	    new SimpleLocalVariable("lamp", "level", "double", 1.0);
	    fail("double is not allowed");
	} catch (StateSpaceException e) {
	}
    }

    @Test
    public void reflectionLocalVariableReadsAField() throws Exception {
	Lamp lamp = new Lamp();
	ReflectionLocalVariable lv = new ReflectionLocalVariable("lamp", "brightness", lamp);
	assertEquals(StateConstants.INT, lv.getType());
	// The int field reads as Integer 3, compared after autoboxing.
	assertEquals(3, lv.getValue());
	lamp.brightness = 4;
	// update reads the field again, picking up the direct assignment.
	lv.update();
	assertEquals(4, lv.getValue());
	try {
	    lv.commit();
	    fail("not registered");
	} catch (StateSpaceException e) {
	}
	try {
	    // A double field is refused when the variable is constructed.
	    new ReflectionLocalVariable("lamp", "level", lamp);
	    fail("double is not allowed");
	} catch (StateSpaceException e) {
	}
    }
}
