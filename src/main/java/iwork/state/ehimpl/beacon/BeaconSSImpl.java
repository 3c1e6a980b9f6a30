/*
 * Implements the state space on an Event Heap. Registered variables are kept in a local table by
 * entity. Each register or commit publishes one event per entity for this client, replacing the
 * client's earlier event for that entity. Reads never use the local table: they fetch every beacon
 * event of an entity from the heap, parse each XML and merge the variables, so a reader sees what
 * any client has published. init must come first, since every heap call goes through eh. Remote
 * variables are snapshots, which update and waitForUpdate refresh by polling.
 */
package iwork.state.ehimpl.beacon;

import iwork.eheap2.EventHeap;
import iwork.icrafter.util.XMLHelper;
import iwork.state.EntityMatch;
import iwork.state.EntityVariableTemplate;
import iwork.state.LocalVariable;
import iwork.state.MatchingVariable;
import iwork.state.RemoteRef;
import iwork.state.RemoteVariable;
import iwork.state.RemoteVariableIdentifier;
import iwork.state.SimpleLocalVariable;
import iwork.state.StateSpace;
import iwork.state.StateSpaceException;
import iwork.state.Utils;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * State space over the Event Heap. Each client puts one beacon event for each entity that it has
 * registered variables of, carrying the entity's XML:
 * &lt;entity&gt;&lt;name&gt;E&lt;/name&gt;&lt;variable&gt;&lt;name&gt;V&lt;/name&gt;&lt;type&gt;int&lt;/type&gt;&lt;value&gt;3&lt;/value&gt;&lt;/variable&gt;...&lt;/entity&gt;
 * Readers gather the beacons of an entity from every client.
 */
public class BeaconSSImpl implements StateSpace {

    // Fields of a beacon event
    static final String EVENTTYPE = "EventType";
    /**
     * Beacons are marked by this type value; template uses the same fields both to put events and
     * to query them.
     */
    static final String BEACON = "StateBeacon";
    static final String ENTITYNAME = "EntityName";
    static final String CLIENTID = "ClientId";
    static final String ENTITYXML = "EntityXML";

    // Elements of an entity's XML
    static final String ENTITY = "entity";
    static final String VARIABLE = "variable";
    static final String NAME = "name";
    static final String TYPE = "type";
    static final String VALUE = "value";

    // How long waitForUpdate sleeps between reads, in ms
    static final int POLL = 50;

    EventHeap eh;
    /**
     * Random for each instance, so two clients in one JVM still get separate beacons; publish and
     * cleanup remove only events that carry this id.
     */
    String clientId = UUID.randomUUID().toString();
    // entity name -> (variable name -> LocalVariable) of the variables registered here
    Hashtable entities = new Hashtable();

    public void init(EventHeap eh) {
	this.eh = eh;
    }

    public void register(LocalVariable lv) throws StateSpaceException {
	// A single variable goes through registerAtomic, so it is stored and published the same way.
	registerAtomic(new LocalVariable[] {lv});
    }

    /**
     * Synchronized so that register, commit and cleanup never interleave their changes to the
     * entities table and the heap.
     */
    public synchronized void registerAtomic(LocalVariable[] lv) throws StateSpaceException {
	for(int i=0; i<lv.length; i++) {
	    Hashtable vars = (Hashtable)entities.get(lv[i].getEntityName());
	    if(vars==null) {
		vars = new Hashtable();
		entities.put(lv[i].getEntityName(), vars);
	    }
	    // Registering a name that already exists for the entity replaces the earlier variable in
	    // the table.
	    vars.put(lv[i].getVariableName(), lv[i]);
	    // Ties the variable to this state space; in the tests, a variable's own commit then
	    // reaches other clients through this object.
	    lv[i].setOwner(this);
	}
	// publish serializes the whole entity table, so the beacon also carries variables that were
	// registered earlier for the same entity.
	publish(lv);
    }

    public synchronized void commit(LocalVariable[] lv) throws StateSpaceException {
	for(int i=0; i<lv.length; i++) {
	    Hashtable vars = (Hashtable)entities.get(lv[i].getEntityName());
	    // The identity check refuses a different object that has the same names. Every variable is
	    // checked before any of them is updated, so one bad entry leaves all of them untouched.
	    if(vars==null || vars.get(lv[i].getVariableName())!=lv[i])
		throw new StateSpaceException("Variable "+lv[i].getVariableName()+" of "+lv[i].getEntityName()+" is not registered here");
	}
	for(int i=0; i<lv.length; i++)
	    lv[i].update();
	publish(lv);
    }

    /**
     * Replaces this client's beacon of each entity that the variables belong to.
     */
    void publish(LocalVariable[] lv) throws StateSpaceException {
	// Ensures one beacon per entity, even when several variables in lv belong to it.
	Vector done = new Vector();
	try {
	    for(int i=0; i<lv.length; i++) {
		String eName = lv[i].getEntityName();
		if(done.contains(eName)) continue;
		done.addElement(eName);
		Hashtable beacon = template(eName, clientId);
		// The old beacon is removed first, so the heap holds only this client's latest beacon for
		// the entity.
		eh.removeEvents(beacon);
		// The template used for removal is reused and given the XML, so the new event carries the
		// type, entity, client and XML fields.
		beacon.put(ENTITYXML, toXML(eName, (Hashtable)entities.get(eName)));
		eh.putEvent(beacon);
	    }
	} catch(Exception e) {
	    // Heap and XML failures are wrapped; entities handled earlier in the loop stay published.
	    throw new StateSpaceException(e);
	}
    }

    /**
     * The beacon fields of an entity and of a client; a null name leaves its field out.
     */
    static Hashtable template(String eName, String clientId) {
	// A null eName matches the beacons of every entity, and a null clientId matches every client:
	// readEntities passes (eName, null) and cleanup passes (null, clientId).
	Hashtable t = new Hashtable();
	t.put(EVENTTYPE, BEACON);
	if(eName!=null) t.put(ENTITYNAME, eName);
	if(clientId!=null) t.put(CLIENTID, clientId);
	return t;
    }

    /**
     * Writes an entity's XML from its local variables.
     */
    static String toXML(String eName, Hashtable vars) throws IOException {
	Document doc = new DocumentImpl();
	Element root = doc.createElement(ENTITY);
	append(doc, root, NAME, eName);
	for(Enumeration e=vars.elements(); e.hasMoreElements(); ) {
	    LocalVariable lv = (LocalVariable)e.nextElement();
	    Element var = doc.createElement(VARIABLE);
	    append(doc, var, NAME, lv.getVariableName());
	    append(doc, var, TYPE, lv.getType());
	    // Values are written through toText so that convert can read them back in readVariables;
	    // an array becomes comma text.
	    append(doc, var, VALUE, Utils.toText(lv.getValue()));
	    root.appendChild(var);
	}
	doc.appendChild(root);
	StringWriter sw = new StringWriter();
	// The default format is used; the text is parsed again by XMLHelper.GetRootElement when
	// readers gather beacons, and the tests show that a value such as "dim & <low>" survives the
	// trip.
	new XMLSerializer(sw, new OutputFormat()).serialize(doc);
	return sw.toString();
    }

    static void append(Document doc, Element parent, String tag, String text) {
	Element elem = doc.createElement(tag);
	elem.appendChild(doc.createTextNode(text));
	parent.appendChild(elem);
    }

    /**
     * Reads the variables of an entity element: variable name -> {type, value}.
     */
    static Hashtable readVariables(Element entity) throws Exception {
	Hashtable vars = new Hashtable();
	// Only the child elements named variable are read.
	NodeList lst = XMLHelper.GetChildrenByTagName(entity, VARIABLE);
	for(int i=0; i<lst.getLength(); i++) {
	    Element var = (Element)lst.item(i);
	    String type = XMLHelper.GetChildText(var, TYPE);
	    // The type is kept next to the value so that lookups can require a matching type. An
	    // unknown type makes convert throw, and a repeated variable name keeps the last one.
	    vars.put(XMLHelper.GetChildText(var, NAME), new Object[] {type, Utils.convert(XMLHelper.GetChildText(var, VALUE), type)});
	}
	return vars;
    }

    /**
     * Gathers the beacons of an entity, or of all entities when eName is null, from every client:
     * entity name -> (variable name -> {type, value}). A later beacon's variable wins.
     */
    Hashtable readEntities(String eName) throws StateSpaceException {
	Hashtable found = new Hashtable();
	try {
	    // Each client keeps one beacon per entity, so for a named entity this returns one event
	    // per client that published it.
	    Vector beacons = eh.getEvents(template(eName, null));
	    for(int i=0; i<beacons.size(); i++) {
		Hashtable beacon = (Hashtable)beacons.elementAt(i);
		Hashtable vars = (Hashtable)found.get(beacon.get(ENTITYNAME));
		if(vars==null) {
		    vars = new Hashtable();
		    found.put(beacon.get(ENTITYNAME), vars);
		}
		// putAll lets a later beacon replace a variable of the same name. If two clients publish
		// light as 1 and 2, the value from whichever beacon the heap returned last is kept.
		vars.putAll(readVariables(XMLHelper.GetRootElement((String)beacon.get(ENTITYXML))));
	    }
	} catch(Exception e) {
	    throw new StateSpaceException(e);
	}
	return found;
    }

    /**
     * A new remote variable over one of an entity's variables, or null when the entity holds no
     * variable of that name and type.
     */
    RemoteVariable variable(String eName, Hashtable vars, String vName, String type) {
	Object[] var = vars==null ? null : (Object[])vars.get(vName);
	// The type must match exactly, so an int variable requested as a string gives null.
	if(var==null || !var[0].equals(type)) return null;
	// Every call builds a new object holding its own value, so two lookups of the same variable
	// never share updates.
	return new BeaconRemoteVariable(this, new RemoteVariableIdentifier(eName, vName, type), var[1]);
    }

    public RemoteVariable getVariable(RemoteVariableIdentifier rvi) throws StateSpaceException {
	String eName = rvi.getEntityName();
	// Only this entity's beacons are fetched. A missing entity, a missing variable or a wrong type
	// all end as null rather than an exception.
	return variable(eName, (Hashtable)readEntities(eName).get(eName), rvi.getVariableName(), rvi.getType());
    }

    public RemoteVariable[] getVariables(RemoteVariableIdentifier[] rvi) throws StateSpaceException {
	RemoteVariable[] rv = new RemoteVariable[rvi.length];
	for(int i=0; i<rvi.length; i++)
	    rv[i] = getVariable(rvi[i]);
	return rv;
    }

    public Object getValue(RemoteVariableIdentifier rvi) throws StateSpaceException {
	RemoteVariable rv = getVariable(rvi);
	return rv==null ? null : rv.getValue();
    }

    public Object[] getValues(RemoteVariableIdentifier[] rvi) throws StateSpaceException {
	Object[] values = new Object[rvi.length];
	for(int i=0; i<rvi.length; i++)
	    values[i] = getValue(rvi[i]);
	return values;
    }

    public RemoteRef subscribe(RemoteVariableIdentifier[] rvi) throws StateSpaceException {
	RemoteVariable[] rv = getVariables(rvi);
	// All or nothing: a single missing identifier gives null for the whole subscription.
	for(int i=0; i<rv.length; i++)
	    if(rv[i]==null) return null;
	return new BeaconRemoteRef(rv);
    }

    /**
     * Only marks the ref as dropped; nothing on the heap changes. The cast requires a ref made by
     * this class.
     */
    public void unsubscribe(RemoteRef rr) {
	((BeaconRemoteRef)rr).dropped = true;
    }

    public boolean[] update(RemoteVariable[] rv) throws StateSpaceException {
	boolean[] changed = new boolean[rv.length];
	for(int i=0; i<rv.length; i++)
	    changed[i] = rv[i].update();
	return changed;
    }

    /**
     * Re-reads the variables until one of them has changed or the timeout (ms) has passed.
     */
    public boolean[] waitForUpdate(RemoteVariable[] rv, int timeout) throws StateSpaceException {
	// The timeout is in milliseconds from now; with a timeout of 100, reads happen at about 0, 50
	// and 100 ms.
	long end = System.currentTimeMillis()+timeout;
	while(true) {
	    boolean[] changed = update(rv);
	    for(int i=0; i<changed.length; i++)
		if(changed[i]) return changed;
	    // The deadline is checked only after a read, so a timeout of zero or less still reads
	    // once.
	    if(System.currentTimeMillis()>=end) return changed;
	    try {
		Thread.sleep(POLL);
	    } catch(InterruptedException e) {
		// An interrupt ends the wait as a StateSpaceException.
		throw new StateSpaceException(e);
	    }
	}
    }

    public EntityMatch[] match(EntityVariableTemplate evt) throws StateSpaceException {
	String[] eNames = evt.getEntityNames();
	// A null entity list reads every beacon. Otherwise each listed name is read separately and the
	// results are merged, and a name listed twice is simply read twice.
	Hashtable found = eNames==null ? readEntities(null) : new Hashtable();
	for(int i=0; eNames!=null && i<eNames.length; i++)
	    found.putAll(readEntities(eNames[i]));
	// A template match carries no matching variables, so only the names and types of the requested
	// variables decide it.
	return matches(found, null, evt.getVariableTypes(), evt.getVariableNames());
    }

    public EntityMatch[] match(MatchingVariable[] mv, String[] vTypes, String[] vNames) throws StateSpaceException {
	// Always reads every entity on the heap, then filters.
	return matches(readEntities(null), mv, vTypes, vNames);
    }

    /**
     * The entities that meet every matching variable (all when mv is null) and hold every variable
     * vNames[i] of type vTypes[i]; each match holds those variables.
     */
    EntityMatch[] matches(Hashtable found, MatchingVariable[] mv, String[] vTypes, String[] vNames) {
	Vector matches = new Vector();
	for(Enumeration e=found.keys(); e.hasMoreElements(); ) {
	    String eName = (String)e.nextElement();
	    Hashtable vars = (Hashtable)found.get(eName);
	    Hashtable held = new Hashtable();
	    // meets is decided first; the loop then stops at the first requested variable that is
	    // missing or has the wrong type.
	    boolean holds = mv==null || meets(vars, mv);
	    // vTypes must be at least as long as vNames. A null vNames lets every entity that meets mv
	    // match, with no variables held.
	    for(int i=0; holds && vNames!=null && i<vNames.length; i++) {
		RemoteVariable rv = variable(eName, vars, vNames[i], vTypes[i]);
		holds = rv!=null;
		if(holds) held.put(vNames[i], rv);
	    }
	    // The match holds only the requested variables, not everything the entity has.
	    if(holds) matches.addElement(new BeaconEntityMatch(eName, held));
	}
	EntityMatch[] result = new EntityMatch[matches.size()];
	matches.copyInto(result);
	return result;
    }

    /**
     * Tells whether variables meet every matching variable: the same name and type, and an equal
     * value, or with CONTAINS a string holding the value or a stringarray holding each given string.
     */
    static boolean meets(Hashtable vars, MatchingVariable[] mv) {
	for(int i=0; i<mv.length; i++) {
	    Object[] var = (Object[])vars.get(mv[i].getName());
	    // A missing name or a different type fails the whole set of matching variables.
	    if(var==null || !var[0].equals(mv[i].getType())) return false;
	    boolean met;
	    // Every match type except CONTAINS needs equal values. CONTAINS on an array needs all
	    // given strings, in any order, so {"on","off","dim"} contains {"dim","on"}; on other
	    // values it is a substring test on their text, so "Test lamp A" contains "Test lamp".
	    if(mv[i].getMatchType()!=MatchingVariable.CONTAINS) met = same(var[1], mv[i].getValue());
	    else if(var[1] instanceof String[])
		met = Arrays.asList((String[])var[1]).containsAll(Arrays.asList((String[])mv[i].getValue()));
	    else met = String.valueOf(var[1]).indexOf(String.valueOf(mv[i].getValue()))>=0;
	    if(!met) return false;
	}
	// An empty mv is met by any entity.
	return true;
    }

    /**
     * Compares values, arrays by their content.
     */
    static boolean same(Object a, Object b) {
	// Wrapping both values in one-element arrays lets deepEquals compare String[] values by
	// content and handle null; Integer 3 and Float 3.0 stay different.
	return Arrays.deepEquals(new Object[] {a}, new Object[] {b});
    }

    public boolean matchLocal(String xml, MatchingVariable[] mv) throws StateSpaceException {
	try {
	    // The XML has the same entity form as a beacon, and the heap is not used.
	    return meets(readVariables(XMLHelper.GetRootElement(xml)), mv);
	} catch(Exception e) {
	    throw new StateSpaceException(e);
	}
    }

    /**
     * Removes this client's beacons and closes the connection.
     */
    public synchronized void cleanup() throws StateSpaceException {
	try {
	    // Removes this client's beacons for all entities, then closes the connection.
	    eh.removeEvents(template(null, clientId));
	    eh.close();
	} catch(IOException e) {
	    throw new StateSpaceException(e);
	}
    }

    /**
     * Registers together, as SimpleLocalVariables, the variables of the entity elements that the
     * file's root holds.
     */
    public void registerConfig(String file) throws StateSpaceException {
	Vector lv = new Vector();
	try {
	    // Only the entity elements directly under the root are read; other elements are ignored.
	    NodeList lst = XMLHelper.GetChildrenByTagName(XMLHelper.GetRootElement(new File(file)), ENTITY);
	    for(int i=0; i<lst.getLength(); i++) {
		Element entity = (Element)lst.item(i);
		String eName = XMLHelper.GetChildText(entity, NAME);
		// Any parse or type error throws before registerAtomic runs, so a bad file registers
		// nothing and does not touch the heap.
		Hashtable vars = readVariables(entity);
		for(Enumeration e=vars.keys(); e.hasMoreElements(); ) {
		    String vName = (String)e.nextElement();
		    Object[] var = (Object[])vars.get(vName);
		    lv.addElement(new SimpleLocalVariable(eName, vName, (String)var[0], var[1]));
		}
	    }
	} catch(Exception e) {
	    throw new StateSpaceException(e);
	}
	LocalVariable[] all = new LocalVariable[lv.size()];
	lv.copyInto(all);
	// A single atomic call, so publish sends one beacon for each entity in the file.
	registerAtomic(all);
    }
}
