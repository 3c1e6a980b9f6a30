/*
 * Template for StateSpace.match holding entity names, variable names and variable types; the
 * arrays are stored and returned by reference, not copied.
 */
package iwork.state;

public class EntityVariableTemplate {

    String []eNames;
    String []vNames;
    String []vTypes;

    public EntityVariableTemplate(String []eNames, String []vNames, String []vTypes) {
	this.eNames = eNames;
	this.vNames = vNames;
	this.vTypes = vTypes;
    }

    public String[] getEntityNames() {
	return eNames;
    }

    public String[] getVariableNames() {
	return vNames;
    }

    public String[] getVariableTypes() {
	return vTypes;
    }

}
