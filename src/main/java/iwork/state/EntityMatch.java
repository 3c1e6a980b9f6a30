package iwork.state;

import java.util.Set;

/**
 * Result of StateSpace.match: one entity together with the variables of it that matched.
 */
public interface EntityMatch {

    /**
     * Returns the entity name of the match
     */
    public String getEntityName();

    /**
     * Returns the remote variable object which one can then,
     * e.g. subscribe to
     */
    public RemoteVariable getVariable(String varName) throws StateSpaceException;

    
    /**
     * Returns the latest value (might block while it updates internally)
     */
    public Object getValue(String variable) throws StateSpaceException;

    /**
     * Returns a set of strings naming the variables that are matched
     */
    public Set getVariableNames();

    public Set getVariables();
    
    

}
