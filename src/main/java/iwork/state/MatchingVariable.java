/*
 * Describes one variable condition for state-space matching: a name, a type, a value and a match
 * type (EQUALS or CONTAINS). It can be built directly, with the type checked by
 * Utils.checkAllowedType, or parsed from the XML that toXML writes, so the two must keep the same
 * element names.
 */
package iwork.state;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import iwork.icrafter.util.XMLHelper;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Class to help in desribing the matching variables for match calls in the state space
 */
public class MatchingVariable
{
  /**
   * Element names shared by the XML constructor and toXML; changing one breaks reading back what
   * the other wrote.
   */
  static final String MATCHINGVARIABLE = "MatchingVariable";
  static final String NAME = "name";
  static final String TYPE = "type";
  static final String MATCHTYPE = "matchType";
  static final String VALUE = "value";
  
  String name;
  String type;
  Object value;
  int matchType;
      
  public static final int EQUALS = 0;
  public static final int CONTAINS = 1;
      
  /**
   * Parses a document whose root holds name, type, matchType and value children; their order
   * doesn't matter since each is looked up by tag. Any failure, including a child that appears
   * twice, is printed and rethrown as StateSpaceException.
   */
  public MatchingVariable(String XML) throws StateSpaceException
  {
    try {
      DOMParser parser = new DOMParser();
      // keep external entities from being resolved
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.parse(new InputSource(new StringReader(XML)));
      
      Document doc = parser.getDocument();
      Element root = doc.getDocumentElement();
      
      name = XMLHelper.GetChildText( root, NAME );
      type = XMLHelper.GetChildText( root, TYPE );
      // A missing matchType element gives null, and Integer.parseInt(null) throws
      // NumberFormatException. That is wrapped below.
      matchType = Integer.parseInt( XMLHelper.GetChildText( root, MATCHTYPE ) );
      // The value text is converted with the type just read, so the type must be read first.
      value = Utils.convert( XMLHelper.GetChildText( root, VALUE ), type );
    }
    catch( Exception e ) {
      e.printStackTrace();
      throw new StateSpaceException(e);
    }
  }
  
  public MatchingVariable(String name, String type, Object value) throws StateSpaceException
  {
    // Defaults to EQUALS matching.
    this (name, type, value, EQUALS);
  }
      
  public MatchingVariable(String name, String type, Object value, int matchType) throws StateSpaceException
  {
    if (!Utils.checkAllowedType(type) )
      throw new StateSpaceException("Type: " + type + " not allowed!");
    
    this.name = name;
    this.type = type;
    this.value = value;
    this.matchType = matchType;
  }
  
  public String getType()
  {
    return type;
  }
  
  public String getName()
  {
    return name;
  }
  
  public Object getValue()
  {
    return value;
  }
  
  public int getMatchType()
  {
    return matchType;
  }
  
  /**
   * Returns an empty string when toXML throws an exception, so callers of toString see no
   * exception from serialization.
   */
  public String toString()
  {
    try {
      return toXML();
    }
    catch( Exception e ) {
    }
    
    return "";
  }
  
  /**
   * Creates a string encoding of the input metadata
   */
  public String toXML() throws IOException 
  {
    Document doc = new org.apache.xerces.dom.DocumentImpl(); 

    Element root = doc.createElement(MATCHINGVARIABLE);
    
    Element elem;
    
    elem = doc.createElement(NAME);
    elem.appendChild( doc.createTextNode( name ) );
    root.appendChild( elem );
    
    elem = doc.createElement( TYPE );
    elem.appendChild( doc.createTextNode( type ) );
    root.appendChild( elem );

    elem = doc.createElement( VALUE );
    // value must be non-null here; it is written in its toString form, which the XML constructor
    // turns back through Utils.convert.
    elem.appendChild( doc.createTextNode( value.toString() ) );
    root.appendChild( elem );
    
    elem = doc.createElement( MATCHTYPE );
    elem.appendChild( doc.createTextNode( "" + matchType ) );
    root.appendChild( elem );
    
    doc.appendChild(root);
		
    StringWriter sw = new StringWriter();

    // Serializes the whole document into the StringWriter; the result is what the XML constructor
    // parses.
    new XMLSerializer(sw,  new OutputFormat()).serialize(doc);

    return sw.toString();
  }
}
