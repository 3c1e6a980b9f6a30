/*
 * Holds the result of a match for one entity: its name and the remote variables that the match
 * chose, keyed by variable name. getVariable hands out the stored object as it is, while getValue
 * first refreshes it from the heap, so it returns the current published value.
 */
package iwork.state.ehimpl.beacon;

import iwork.state.EntityMatch;
import iwork.state.RemoteVariable;
import iwork.state.StateSpaceException;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * A match of BeaconSSImpl: an entity and the remote variables of it that the match holds.
 */
class BeaconEntityMatch implements EntityMatch {

    String eName;
    // variable name -> RemoteVariable
    Hashtable vars;

    BeaconEntityMatch(String eName, Hashtable vars) {
	this.eName = eName;
	this.vars = vars;
    }

    public String getEntityName() {
	return eName;
    }

    public RemoteVariable getVariable(String varName) throws StateSpaceException {
	RemoteVariable rv = (RemoteVariable)vars.get(varName);
	if(rv==null)
	    throw new StateSpaceException("The match of "+eName+" holds no variable "+varName);
	return rv;
    }

    public Object getValue(String variable) throws StateSpaceException {
	RemoteVariable rv = getVariable(variable);
	// The refresh changes the stored variable in place, so a later getVariable sees the new value
	// too.
	rv.update();
	return rv.getValue();
    }

    public Set getVariableNames() {
	// This is the table's live key view, whereas getVariables builds a new set each time.
	return vars.keySet();
    }

    public Set getVariables() {
	return new HashSet(vars.values());
    }
}
