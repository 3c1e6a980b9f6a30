package iwork.icrafter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Utility class with some methods to help working with the DOM XML API.
 */
public class XMLHelper
{
  /**
   * Retrieves a child element of with the name "name".  Checks to make sure
   * that there is only one instance of such a child.
   */
  public static Element GetChildElement(Element parent, String name) throws XMLException
  {
    // Only direct children are searched, not deeper descendants; more than one match throws
    // XMLException and none gives null.
    NodeList lst = GetChildrenByTagName(parent, name);

    if (lst.getLength() > 1)
    {
	    System.out.println( parent.toString() );
      System.out.println(lst.getLength());
      throw new XMLException("element has more than one child with name " + name);
    }

    if (lst.getLength() == 0)
      return null;
    else
      return (Element)lst.item(0);
  }

  /**
   * Retrieves the (character data) text of an element
   */
  public static String GetText(Element elem)
  {
    // Text and CDATA children are joined in document order; comments are left out. Text inside
    // nested elements is not included.
    StringBuffer buf = new StringBuffer("");

    NodeList nodes = elem.getChildNodes();
    for (int i=0, len=nodes.getLength(); i<len; ++i) {
      Node node = nodes.item(i);
      if (node instanceof Text)
        buf.append(((CharacterData)node).getData());
    }

    return buf.toString();
  }

  /**
   * Retrieves the text string of a child of an element.  This can only be called
   * if parent has exactly one child of with tag "name"
   */
  public static String GetChildText(Element parent, String name) throws XMLException
  {
    // Returns null when no child has the name, and throws XMLException when several do.
    Element child = GetChildElement(parent, name);

    if (child != null)
      return GetText(child);
    else
      return null;
  }

  /**
   * Retrieves all of the children elements of an element with the tag "name".
   */
  public static NodeList GetChildrenByTagName(Element parent, String name)
  {
    // Tag names are compared exactly with equals, so any prefix is part of the name; matches keep
    // document order.
    Vector lst = new Vector();

    NodeList nodes = parent.getChildNodes();
    for (int i=0, len=nodes.getLength(); i<len; ++i) {
      Node node = nodes.item(i);

      if (node instanceof Element)
        if ( ((Element)node).getTagName().equals(name) )
          lst.addElement(node);
    }

    return new MyNodeList(lst);
  }

  /**
   * Retrieves a string representation of a DOM node.
   */
  public static String ToString(Node node) throws XMLException
  {
    // Recursive: each child of an element goes through this method again. Node types without a
    // branch below, such as processing instructions, throw XMLException.
    StringBuffer buf = new StringBuffer();

    if (node instanceof Text && !(node instanceof CDATASection))  // plain text string
    {
      buf.append( ((Text)node).getData().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") );
    }
    else if (node instanceof Element) // element node
    {
      // get attributes (so you can make element open tag)
      StringBuffer attrBuf = new StringBuffer();
      NamedNodeMap attrs =  node.getAttributes();
      // Attributes follow NamedNodeMap order, and each is preceded by one space.
      for (int j=0; j<attrs.getLength(); ++j) {
        attrBuf.append(" ");
        attrBuf.append(ToString(attrs.item(j)));
      }
				
      // An element with no children still gets a separate close tag, e.g. <a></a>.
      buf.append("<");
      buf.append(((Element)node).getTagName());
      buf.append(attrBuf);
      buf.append(">");
      NodeList children = node.getChildNodes();
      for (int j=0; j<children.getLength(); ++j)
        buf.append( ToString(children.item(j)) );

      buf.append("</");
      buf.append(((Element)node).getTagName());
      buf.append(">");
    }
    else if (node instanceof Attr)  // attribute (e.g., name/value pair)
    {
      Attr attr = (Attr)node;
      buf.append(attr.getName());
      buf.append("=\"");

      buf.append(attr.getValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"));
      buf.append("\"");
    }
    else if (node instanceof Comment) // comments
    {
      Comment comment = (Comment)node;
      buf.append("<!--");
      buf.append(comment.getData());
      buf.append("-->");
    }
    else if (node instanceof CDATASection)
    {
      CDATASection cdata = (CDATASection)node;
      buf.append("<![CDATA[");
      buf.append(cdata.getData());
      buf.append("]]>");
    }
    else
      throw new XMLException("Unknown node type");

    return buf.toString();
  }

  /**
   * Creates a string document representation of a node
   *
   * @param elem   The node who's string representation you want to create.
   *               It is going to be the root element of the encoded document
   */
  public static String ToDocument(Element elem) throws XMLException
  {
    // The declaration names no encoding.
    return new StringBuffer().append("<?xml version=\"1.0\"?>").append(ToString(elem)).toString();
  }

  /**
   * Write out an XML Document to a disk file
   */
  public static void ToFile(Document doc, File f) throws IOException, XMLException
  {
    // extract root element from document
    Element elem = doc.getDocumentElement();

    // serialize it
    String str = new StringBuffer().append("<?xml version=\"1.0\"?>").append(ToString(elem)).toString();

    // write it out to the file
    FileOutputStream os = new FileOutputStream(f);
    // written as UTF-8, the encoding a declaration that names none stands for
    os.write( str.getBytes("UTF-8") );
    os.close();
  }

  /**
   * Creates a node from a file
   */
  public static Element GetRootElement(File f) throws FileNotFoundException, IOException, org.xml.sax.SAXException
  {
    return GetDocument(f).getDocumentElement();
  }

  /**
   * Retrieves the root element of an XML document from a string containing the XML document
   */
  public static Element GetRootElement(String str) throws org.xml.sax.SAXException, IOException
  {
    // A fresh parser is made on each call, so nothing carries over between documents.
    DOMParser parser = new DOMParser();

    // keep external entities from being resolved
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    // Parses from characters, so no byte encoding is detected.
    parser.parse(new org.xml.sax.InputSource(new StringReader(str)));

    Document document = parser.getDocument();

    return document.getDocumentElement();
  }

  /**
   * Retrieves the entirety of a document from a file that has the XML document
   */
  public static Document GetDocument(File f) throws FileNotFoundException, IOException, org.xml.sax.SAXException
  {
    DOMParser parser = new DOMParser();

    // keep external entities from being resolved
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    FileInputStream fis = new FileInputStream(f);

    try {
      parser.parse(new org.xml.sax.InputSource(fis));
    } finally {
      fis.close();
    }

    return parser.getDocument();
  }

  static public void main( String[] args )
  {
		try
		{
			// Round trip of a fixed sample: parse the string, then serialize the root element
			// again.
			String s = XMLHelper.ToString( XMLHelper.GetRootElement( "<generator type=\"service\"><language>html</language></generator>" ) );
			System.out.println( s );
		}
		catch( Exception e ) 
		{
			e.printStackTrace();
		}
	}
}
