/*
 * Hands out one StateSpace per process: the first getInstance call loads the first registered
 * class name, or BeaconSSImpl by default, and initializes it with the given EventHeap. Later calls
 * return that instance and ignore their argument, so register must run before the first call.
 */
package iwork.state;

import iwork.eheap2.EventHeap;

import java.util.Vector;

public class StateSpaceManager {

    static Vector clsNames = null;
    static boolean initted = false;

    static StateSpace client = null;

    /**
     * Lock guarding creation, so concurrent first calls build only one instance.
     */
    static Boolean instLock = new Boolean(true);

    public static StateSpace getInstance(EventHeap eh) throws StateSpaceException {
			
	try {
	    
	    synchronized(instLock) {
		if(client!=null) return client;
		
		// Just return an instance of the first we are given...
		final String clsName;
		if(clsNames==null) 
		    {
			clsName = "iwork.state.ehimpl.beacon.BeaconSSImpl";
		    }
                    
		else clsName = (String)(clsNames.elementAt(0));
		
		StateSpace ss = (StateSpace)Class.forName(clsName).newInstance();
		
		ss.init(eh);
		client = ss;
		Utils.debug("StateSpaceManager","StateSpaceManager returning an instance of: "+clsName);			       
		return client;
	    }
	    
	} catch(Exception e) {
	    e.printStackTrace();
	    throw new StateSpaceException(e);
	}
		
    }

    public static void register(String clsName) {
	if(!initted) initialize();
	clsNames.add(clsName);
    }


    private static void initialize() {
	clsNames = new Vector();
	initted = true;
    }

    
}
