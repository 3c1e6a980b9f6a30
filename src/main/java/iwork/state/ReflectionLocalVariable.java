package iwork.state;

import java.lang.reflect.Field;

public class ReflectionLocalVariable implements LocalVariable {

    String eName;
    String lvName;
    String gvName;
    String type;
    Object container;
    Object stableVal;
    Field field;
    StateSpace owner;

    public ReflectionLocalVariable(String eName, String lvName, Object container) throws StateSpaceException {
	// The same name is used for the Java field and for the published variable.
	this(eName,lvName,lvName,container);
    }

    /**
     * The field is looked up on the container's own class. getDeclaredField does not search
     * superclasses. A null container throws NullPointerException, which is not wrapped.
     */
    public ReflectionLocalVariable(String eName, String lvName, String gvName, Object container) throws StateSpaceException {
	try {
	    this.eName = eName;
	    this.lvName = lvName;
	    this.gvName = gvName;
	    this.container = container;
	    field = this.container.getClass().getDeclaredField(lvName);
	    type = Utils.getTypeForJavaClass(field.getType());

	    if(!Utils.checkAllowedType(field.getType()))
		throw new StateSpaceException("Type: "+field.getType().getName()+" not allowed for LocalVariable");

	    // Bootstrap the value
	    update();
	} catch (NoSuchFieldException e) {
	    throw new StateSpaceException(e);
	}
    }

    public void commit() throws StateSpaceException {
	if(owner==null)
	    throw new StateSpaceException("Attempt to call commit on an unregistered local variable");
	// StateSpace commits arrays, so this variable is wrapped in a one-element array.
	LocalVariable[] self = new LocalVariable[1];
	self[0] = this;
	owner.commit(self);
    }

    public String getEntityName() {
	return eName;
    }

    public String getType() {
	return type;
    }

    
    public String getVariableName() {
	return gvName;
    }

    /* This is inherently unsafe because it exposes the reference.
       -- If you MUST you can get rid of the LVs by throwing them out
       (no table keeps them until commit is called) */
    public Object getValue() {
	return stableVal;
    }

   
    public void update() throws StateSpaceException {
	try {
	    // Stores a deep copy, so later changes to the field stay unseen until the next update.
	    stableVal = Utils.deepCopy(field.get(container));
	} catch(Exception e) {
	    throw new StateSpaceException(e);
	}
    }

    // I *think* this is safe...
    public void setOwner(StateSpace owner) {
	this.owner = owner;
    }

	
}
