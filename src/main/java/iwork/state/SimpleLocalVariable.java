package iwork.state;

public class SimpleLocalVariable implements LocalVariable {

    String eName;
    String vName;
    String type;
    Object stableVal;
    Object currentVal;
    StateSpace owner;

    /**
     * The initial value becomes the stable value directly, without a copy. currentVal stays null
     * until setValue.
     */
    public SimpleLocalVariable(String eName, String vName, String type, Object value) throws StateSpaceException {
	try {

	    this.eName = eName;
	    this.vName = vName;


	    if(!Utils.checkAllowedType(type))
		throw new StateSpaceException("Type: "+type+" not allowed for LocalVariable!");
	    this.type = type;
	    this.stableVal = value;
	    this.currentVal = null;
	    this.owner=null;
	} catch (Exception e) {
	    throw new StateSpaceException(e);
	}
    }

    public void commit() throws StateSpaceException {
	if(owner==null)
	    throw new StateSpaceException("Attempt to call commit on an unregistered local variable");
	LocalVariable[] self = new LocalVariable[1];
	self[0] = this;
	owner.commit(self);
    }

    /**
     * Changes only the working value; getValue keeps returning the old one until update.
     */
    public void setValue(Object o) {
	currentVal = o;
    }

    public String getEntityName() {
	return eName;
    }
    
    public String getType() {
	return type;
    }

    public String getVariableName() {
	return vName;
    }

    /* This is inherently unsafe because it exposes the reference.
       -- If you MUST you can get rid of the LVs by throwing them out
       (no table keeps them until commit is called) */
    public Object getValue() {
	return stableVal;
    }

    // I *think* this is safe...
    public void setOwner(StateSpace owner) {
	this.owner = owner;
    }

    public void update() {
	// Calling update before any setValue copies null and replaces the initial value.
	stableVal = Utils.deepCopy(currentVal);
    }
}
