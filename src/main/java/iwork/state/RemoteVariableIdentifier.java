/*
 * Immutable key naming a remote variable by entity name, variable name and type; the type must
 * pass Utils.checkAllowedType or construction throws IllegalArgumentException.
 */
package iwork.state;

public class RemoteVariableIdentifier {

    
    private String eName;
    private String vName;
    private String type;
    

    public RemoteVariableIdentifier(String eName, String vName,String type) {
	if(Utils.checkAllowedType(type)) {
	    this.eName = eName;
	    this.vName = vName;
	    this.type = type;
	}
	else throw new java.lang.IllegalArgumentException("Unsupported type!");
    }
    
    // Required accessors
    public String getEntityName() {
	return eName;
    }
    public String getVariableName() {
	return vName;
    }
    public String getType() {
	return type;
    }
    
    /**
     * Renders as (entity, variable, type).
     */
    public String toString() {

	StringBuffer b = new StringBuffer();
	b.append("(");
	b.append(eName);
	b.append(", ");
	b.append(vName);
	b.append(", ");
	b.append(type);
	b.append(")");
	return b.toString();
    }



    /**
     * Equality and hash use only the entity and variable names, so (lamp, on, int) equals (lamp,
     * on, string); both names must be non-null.
     */
    public boolean equals(Object o)   {
	if((o instanceof RemoteVariableIdentifier)) {
	    RemoteVariableIdentifier rvi = (RemoteVariableIdentifier)o;

	    if(eName.equals(rvi.getEntityName()) && vName.equals(rvi.getVariableName()))
		return true;
	}

	return false;
    }	

    public int hashCode() {
	return eName.hashCode()*31 + vName.hashCode();
    }
    
    
}
