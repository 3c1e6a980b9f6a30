/*
 * Holds a snapshot of one variable from the heap and refreshes it only on update. It does this by
 * asking its BeaconSSImpl for a fresh variable and copying that variable's value. waitForUpdate
 * hands off to the state space's polling loop.
 */
package iwork.state.ehimpl.beacon;

import iwork.state.RemoteVariable;
import iwork.state.RemoteVariableIdentifier;
import iwork.state.StateSpaceException;

/**
 * A remote variable of BeaconSSImpl. Each keeps its own last value, so that none shares its
 * changes with another.
 */
class BeaconRemoteVariable implements RemoteVariable {

    BeaconSSImpl ss;
    RemoteVariableIdentifier rvi;
    Object value;

    BeaconRemoteVariable(BeaconSSImpl ss, RemoteVariableIdentifier rvi, Object value) {
	this.ss = ss;
	this.rvi = rvi;
	this.value = value;
    }

    public String getEntityName() {
	return rvi.getEntityName();
    }

    public String getVariableName() {
	return rvi.getVariableName();
    }

    public Object getValue() {
	return value;
    }

    /**
     * Re-reads the variable and tells whether its value has changed; a variable that has gone
     * keeps its last value.
     */
    public boolean update() throws StateSpaceException {
	RemoteVariable now = ss.getVariable(rvi);
	// A variable that is now missing or has another type gives null, so the old value stays.
	// Arrays compare by content, so a new {"on"} against a held {"on"} counts as no change.
	if(now==null || BeaconSSImpl.same(now.getValue(), value)) return false;
	value = now.getValue();
	return true;
    }

    public boolean waitForUpdate(int timeout) throws StateSpaceException {
	// A one-element array is polled, so index 0 of the result is this variable's change flag.
	return ss.waitForUpdate(new RemoteVariable[] {this}, timeout)[0];
    }
}
