/*
 * Static helpers around the JDK DOM and transformer APIs: they build an empty document with one
 * root element, parse a string into a document, write a node back to text and pick named child
 * elements. Each helper that can fail wraps any exception into an XmlException with a fixed
 * message and the original as cause. Callers therefore handle one checked type.
 */
package xml;

import xml.errors.XmlException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Creates, parses and writes DOM documents.
 */
public class XmlUtil {

    public static Document createDocument(String rootName) throws XmlException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // The new element becomes the document element. A name that is not a legal XML name
            // makes createElement throw, and the catch below turns that into an XmlException.
            doc.appendChild(doc.createElement(rootName));
            return doc;
        } catch (Exception ex) {
            throw new XmlException(ex, "Can't create a document with the root element " + rootName);
        }
    }

    public static Document parseDocument(String text) throws XmlException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(text)));
        } catch (Exception ex) {
            throw new XmlException(ex, "Can't parse the document");
        }
    }

    public static String toXmlString(Node node) throws XmlException {
        try {
            StringWriter out = new StringWriter();
            // The transformer from newTransformer() copies the node as it is into the string
            // writer.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception ex) {
            throw new XmlException(ex, "Can't write the document");
        }
    }

    /**
     * Returns the child elements of the given node with the given name, ignoring case.
     */
    public static ArrayList<Node> findChildren(Node parent, String name) {
        ArrayList<Node> found = new ArrayList<Node>();
        NodeList children = parent.getChildNodes();
        // Only direct children are visited, not deeper descendants. Text, comment and other
        // non-element nodes are skipped, and an empty list comes back when nothing matches.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(name)) {
                found.add(child);
            }
        }
        return found;
    }
}
