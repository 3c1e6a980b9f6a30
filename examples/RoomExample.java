/*
 * Example of the state space library. It publishes a thermostat, changes its temperature, then
 * lists every entity on the heap that has a description, such as those ConfigManager registered.
 *
 *   java -cp "target/classes:target/lib/*" examples/RoomExample.java <heapMachine>
 */
import iwork.eheap2.EventHeap;
import iwork.state.EntityMatch;
import iwork.state.EntityVariableTemplate;
import iwork.state.LocalVariable;
import iwork.state.RemoteVariableIdentifier;
import iwork.state.SimpleLocalVariable;
import iwork.state.StateConstants;
import iwork.state.StateSpace;
import iwork.state.StateSpaceManager;

public class RoomExample {

    public static void main(String[] args) throws Exception {
	// Exactly one argument, the heap machine, is needed; anything else prints the usage and
	// returns without connecting.
	if(args.length!=1) {
	    System.out.println("Usage:  java -cp \"target/classes:target/lib/*\" examples/RoomExample.java <heapMachine>");
	    return;
	}
	// Every later call goes through this one state space for the given heap.
	StateSpace ss = StateSpaceManager.getInstance(new EventHeap(args[0]));

	SimpleLocalVariable temperature = new SimpleLocalVariable("thermostat1", "temperature", StateConstants.INT, Integer.valueOf(20));
	SimpleLocalVariable description = new SimpleLocalVariable("thermostat1", StateConstants.DESCRIPTION, StateConstants.STRING, "Thermostat by the door");
	// Both variables are registered in one call, so thermostat1 is published with both together.
	ss.registerAtomic(new LocalVariable[] {temperature, description});
	// setValue alone changes nothing that readers see; commit publishes 22, which the read below
	// fetches back from the heap.
	temperature.setValue(Integer.valueOf(22));
	temperature.commit();
	System.out.println("thermostat1 temperature: "+ss.getValue(new RemoteVariableIdentifier("thermostat1", "temperature", StateConstants.INT)));

	// A null entity list searches every entity, and each match holds only its description string.
	EntityMatch[] m = ss.match(new EntityVariableTemplate(null, new String[] {StateConstants.DESCRIPTION}, new String[] {StateConstants.STRING}));
	for(int i=0; i<m.length; i++)
	    System.out.println(m[i].getEntityName()+": "+m[i].getValue(StateConstants.DESCRIPTION));

	// Removes this client's beacons, so thermostat1 leaves the heap when the program ends.
	ss.cleanup();
    }
}
