package iwork.state;

public interface LocalVariable {

    /**
     * Implementations here refuse to commit until setOwner has given them a state space.
     */
    public void commit() throws StateSpaceException;

    public String getEntityName();

    public String getType();

    
    public String getVariableName();

    /* This is inherently unsafe because it exposes the reference.
       -- If you MUST you can get rid of the LVs by throwing them out
       (no table keeps them until commit is called) */
    public Object getValue();

    // I *think* this is safe...
    public void setOwner(StateSpace owner);
      
    /**
     * Copies the working value into the stable value that getValue returns.
     */
    public void update() throws StateSpaceException;

   
}
