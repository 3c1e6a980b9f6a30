/*
 * Holds the type rules and the text form of state-space values. The four allowed types are checked
 * either by name or by Java class. convert and toText are a pair: text written by toText reads
 * back through convert as the same type, and BeaconSSImpl uses this to carry values in its XML.
 * deepCopy protects array values from later changes by whoever passed them in.
 */
package iwork.state;

/**
 * Static helpers of the state space: the allowed variable types, values to and from text, copies
 * and debug output.
 */
public class Utils {

    /**
     * Tells whether type is one of the StateConstants variable types.
     */
    public static boolean checkAllowedType(String type) {
	// Calling equals on the constants means a null type is simply not allowed, rather than a
	// NullPointerException.
	return StateConstants.INT.equals(type) || StateConstants.FLOAT.equals(type)
	    || StateConstants.STRING.equals(type) || StateConstants.STRINGARRAY.equals(type);
    }

    /**
     * Tells whether a Java field of this class can be published as a variable.
     */
    public static boolean checkAllowedType(Class cls) {
	return getTypeForJavaClass(cls) != null;
    }

    /**
     * Returns the variable type of a Java class, or null when it has none.
     */
    public static String getTypeForJavaClass(Class cls) {
	// A primitive and its wrapper give the same type, so an int field and an Integer field both
	// publish as INT; double, long and every other class give null and are refused.
	if(cls==Integer.TYPE || cls==Integer.class) return StateConstants.INT;
	if(cls==Float.TYPE || cls==Float.class) return StateConstants.FLOAT;
	if(cls==String.class) return StateConstants.STRING;
	if(cls==String[].class) return StateConstants.STRINGARRAY;
	return null;
    }

    /**
     * Reads a value of the given type from its text: Integer, Float, String, or String[] from
     * comma-separated text.
     */
    public static Object convert(String text, String type) throws StateSpaceException {
	// Malformed number text throws NumberFormatException, which is unchecked and is not wrapped in
	// a StateSpaceException here.
	if(StateConstants.INT.equals(type)) return Integer.valueOf(text);
	if(StateConstants.FLOAT.equals(type)) return Float.valueOf(text);
	if(StateConstants.STRING.equals(type)) return text;
	// Empty text gives an empty array rather than one empty string, and the limit -1 keeps
	// trailing empty parts, so "a,b," becomes {"a","b",""}.
	if(StateConstants.STRINGARRAY.equals(type))
	    return text.length()==0 ? new String[0] : text.split(",", -1);
	throw new StateSpaceException("Type: "+type+" not allowed!");
    }

    /**
     * Writes a value as the text that convert reads back.
     */
    public static String toText(Object value) {
	// Arrays are joined with commas to match the split in convert, so {"vga","hdmi"} becomes
	// "vga,hdmi"; Integer and Float toString give text that their valueOf accepts.
	if(value instanceof String[]) return String.join(",", (String[])value);
	return value.toString();
    }

    /**
     * Copies arrays; the other values are immutable and are returned as they are.
     */
    public static Object deepCopy(Object value) {
	// A shallow clone is enough, because the String elements themselves cannot change.
	if(value instanceof String[]) return ((String[])value).clone();
	return value;
    }

    public static void debug(String who, String message) {
	System.out.println(who+": "+message);
    }
}
