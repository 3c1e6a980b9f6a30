package iwork.state;

/**
 * Handle returned by StateSpace.subscribe; give it to unsubscribe to drop the subscription.
 */
public interface RemoteRef {

    // Returns a remote variable that is associated with this subscription
    public RemoteVariable getVariable() throws StateSpaceException;

    // Returns a list of remote variables that are associated with this subscription
    public RemoteVariable[] getVariables() throws StateSpaceException;
    
    // Will block until the first value for the remote variable is available
    public Object getValue() throws StateSpaceException;
    
    // Might block until there is an update for each of the values still available
    public Object[] getValues() throws StateSpaceException;
    

    
}
