package iwork.state;

import iwork.eheap2.EventHeap;

/**
 * StateSpaceManager creates implementations by class name through newInstance, so they need a
 * public no-argument constructor.
 */
public interface StateSpace {

    /**
     * StateSpaceManager calls this once, right after creating the instance and before returning
     * it.
     */
    public void init(EventHeap eh) throws StateSpaceException;

    /**
     * Registers a local variable.
     */
    public void register(LocalVariable lv) throws StateSpaceException;

    /**
     * Registers a list of local variables -- atomically.
     */
    public void registerAtomic(LocalVariable[] lv) throws StateSpaceException;


    /**
     * Commits a list of local variables.
     *
     * Precondition:  the variable must be registered with the state space
     * If no matching registered variable, we throw an exception
     */
    public void commit(LocalVariable[] lv) throws StateSpaceException;
    
    /**
     * Gets a remote variable -- if not there, a null value returned
     */
    public RemoteVariable getVariable(RemoteVariableIdentifier rvi) throws StateSpaceException;

    /**
     * Gets an array of remote variables.
     */
    public RemoteVariable[] getVariables(RemoteVariableIdentifier []rvi) throws StateSpaceException;



    /**
     * Gets the current value of a remote variable.
     */
    public Object getValue(RemoteVariableIdentifier rvi) throws StateSpaceException;
    /**
     * Gets the current value of an array of remote variables.
     */
    public Object[] getValues(RemoteVariableIdentifier[] rvi) throws StateSpaceException;

    /**
     * Subscribes to remote variables
     *    (no order is implied on the RV returns)
     *
     * If there is an existing variable with the given name, type, that is not
     * registered with any entity, this will return the value of it.
     *
     * A null value will be returned if variables do not exist
     */
    public RemoteRef subscribe(RemoteVariableIdentifier []rvi) throws StateSpaceException;

    /**
     * Drops a subscription
     */
    public void unsubscribe(RemoteRef rr) throws StateSpaceException;

    //NEEDS to handle multiple remote refs per remote variable -- i.e. no sharing
    //Put a change detector here...
    public boolean[] update(RemoteVariable[] rv) throws StateSpaceException;

    //NEEDS to handle multiple remote refs per remote variable -- i.e. no sharing
    public boolean[] waitForUpdate(RemoteVariable []rv,int timeout) throws StateSpaceException;

    

    /** 
     * templateEntityID -- field in the binding called "$templateEntityID"
     */
    public EntityMatch[] match(EntityVariableTemplate evt) throws StateSpaceException;
    
    /**
     * Matches entities by the given matching variables, returning one EntityMatch per entity.
     */
    public EntityMatch[] match(MatchingVariable []mv, String []vTypes, String []vNames) throws StateSpaceException;
    
    public boolean matchLocal (String xml , MatchingVariable[] mv) throws StateSpaceException;
    
    
    /**
     * Close the connection
     */
    public void cleanup() throws StateSpaceException;


/**
     * This allows you to register metadata which is placed in a file
     *
     * @param file the file name
     */
    public void registerConfig(String file) throws StateSpaceException;
}
