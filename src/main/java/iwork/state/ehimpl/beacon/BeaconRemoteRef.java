/*
 * Hands out the variables that a subscription returned, and refuses every read once unsubscribe
 * has set dropped. Values are whatever each variable last held; nothing here reads the heap again,
 * so callers must update the variables to see changes.
 */
package iwork.state.ehimpl.beacon;

import iwork.state.RemoteRef;
import iwork.state.RemoteVariable;
import iwork.state.StateSpaceException;

/**
 * A subscription of BeaconSSImpl: the remote variables that it gave, until it is unsubscribed.
 */
class BeaconRemoteRef implements RemoteRef {

    RemoteVariable[] vars;
    /**
     * Set only by BeaconSSImpl.unsubscribe and never cleared, so a dropped subscription stays
     * unusable.
     */
    boolean dropped = false;

    BeaconRemoteRef(RemoteVariable[] vars) {
	this.vars = vars;
    }

    public RemoteVariable getVariable() throws StateSpaceException {
	// The first variable stands for the whole subscription; the dropped check happens inside
	// getVariables.
	return getVariables()[0];
    }

    public RemoteVariable[] getVariables() throws StateSpaceException {
	if(dropped)
	    throw new StateSpaceException("Attempt to use a subscription that has been dropped");
	return vars;
    }

    public Object getValue() throws StateSpaceException {
	return getVariable().getValue();
    }

    public Object[] getValues() throws StateSpaceException {
	RemoteVariable[] rv = getVariables();
	Object[] values = new Object[rv.length];
	for(int i=0; i<rv.length; i++)
	    values[i] = rv[i].getValue();
	return values;
    }
}
