package iwork.state;

/**
 * This class contains constant variables for the state client
 * <U> This constant are used when drawing the entities </U>
 */


public class StateConstants {



  // Some variable types...
  public final static String INT = "int";
  /**
   * Type names that variables may carry.
   */
  public final static String FLOAT = "float";
  public final static String STRING = "string";
  public final static String STRINGARRAY = "stringarray";

  // Reserved variables

  // This is used for rendering types of entities
  public final static String TYPE = "org.iwork.type"; //String

  // These are for entity metadata
  public final static String HOST = "org.iwork.hostname"; //String
  /**
   * Reserved variable names carry the org.iwork prefix, and all of them hold strings.
   */
  public final static String DESCRIPTION = "org.iwork.description"; //String
  public final static String SHORTDESCRIPTION = "org.iwork.shortdescription"; //String


}
