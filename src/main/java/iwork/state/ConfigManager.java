/*
 * Command-line tool: given a config file argument and the heapMachine system property, it connects
 * an EventHeap to that machine and registers the file with the shared state space.
 */
package iwork.state;

import iwork.eheap2.EventHeap;

public class ConfigManager {


    public static void main(String[] args)
    {
	try {
	    
	    if( (args.length!=1) || (System.getProperty("heapMachine")==null)) {
		System.out.println("Usage:  java -DheapMachine=<heapMachine> iwork.state.ConfigManager <configFile>");
		return;
	    }
	    
	    String configFile = args[0];
	    String heapMachine = System.getProperty("heapMachine");
	    
	    StateSpaceManager.getInstance(new EventHeap(heapMachine)).registerConfig(configFile);
	} catch(Exception e) {
	    e.printStackTrace();
	}
	
    }

}
