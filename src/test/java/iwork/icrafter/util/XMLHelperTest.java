/*
 * Tests XMLHelper's child lookups, its exact write and read round trip through strings, documents
 * and files, and the output of its main.
 */
package iwork.icrafter.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class XMLHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void looksUpChildElementsAndTheirText() throws Exception {
	// GetChildText looks only at direct children, so the name nested in x is skipped and "lamp" is
	// found; GetText ignores the comment after 5.
	Element root = XMLHelper.GetRootElement("<e><x><name>deep</name></x><name>lamp</name><v>5<!-- five --></v><v>6</v></e>");
	assertEquals("lamp", XMLHelper.GetChildText(root, "name"));
	assertNull(XMLHelper.GetChildText(root, "missing"));
	assertEquals(2, XMLHelper.GetChildrenByTagName(root, "v").getLength());
	assertEquals("5", XMLHelper.GetText((Element)XMLHelper.GetChildrenByTagName(root, "v").item(0)));
	try {
	    // GetChildElement needs exactly one match, and two v children make it throw.
	    XMLHelper.GetChildElement(root, "v");
	    fail("two children named v");
	} catch (XMLException e) {
	}
    }

    @Test
    public void writesAndReadsBackThroughAStringAndAFile() throws Exception {
	// The input mixes escaped attribute text, a CDATA section, a comment and an empty element.
	// ToString must reproduce it exactly, keeping CDATA and comments and writing <d></d>.
	String xml = "<a k=\"1 &quot;&amp;&lt;\"><b><![CDATA[x<y]]></b><!--note--><c>1 &lt; 2 &amp; 3</c><d></d></a>";
	Element root = XMLHelper.GetRootElement(xml);
	assertEquals(xml, XMLHelper.ToString(root));
	assertEquals("x<y", XMLHelper.GetChildText(XMLHelper.GetRootElement(XMLHelper.ToDocument(root)), "b"));
	File f = tmp.newFile("a.xml");
	XMLHelper.ToFile(root.getOwnerDocument(), f);
	assertEquals(xml, XMLHelper.ToString(XMLHelper.GetRootElement(f)));
	try {
	    // A processing instruction is a node kind that ToString refuses with XMLException.
	    XMLHelper.ToString(XMLHelper.GetRootElement("<a><?pi x?></a>"));
	    fail("a processing instruction has no branch");
	} catch (XMLException e) {
	}
    }

    @Test
    public void mainPrintsTheRoundTripOfItsSample() {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream old = System.out;
	// System.out is swapped for a buffer and restored in finally, so a failure never leaves output
	// captured.
	System.setOut(new PrintStream(out, true));
	try {
	    XMLHelper.main(new String[0]);
	} finally {
	    System.setOut(old);
	}
	// trim drops any line ending that main prints after the XML.
	assertEquals("<generator type=\"service\"><language>html</language></generator>", out.toString().trim());
    }
}
