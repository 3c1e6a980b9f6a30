/*
 * Interface for a state-space variable seen by a reader, named by entity and variable.
 */
package iwork.state;

public interface RemoteVariable {

    public String getEntityName();

    public String getVariableName();

    public Object getValue();

    public boolean update() throws StateSpaceException;

    public boolean waitForUpdate(int timeout) throws StateSpaceException;


}
