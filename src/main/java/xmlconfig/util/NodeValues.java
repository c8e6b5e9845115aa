/*
 * Stores values as the text content of new child elements and reads them back from a node's text.
 * Integers pass through their decimal string form, so a value written by addIntValue is read back
 * by getIntValue.
 */
package xmlconfig.util;

import xml.XmlUtil;
import xml.errors.XmlException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes the values that elements hold as text.
 */
public class NodeValues {

    public static Node addStringValue(Document refdoc, String name, String value, Node parent) {
        Element elem = refdoc.createElement(name);
        elem.appendChild(refdoc.createTextNode(value));
        parent.appendChild(elem);
        return elem;
    }

    public static Node addIntValue(Document refdoc, String name, int value, Node parent) {
        return addStringValue(refdoc, name, String.valueOf(value), parent);
    }

    public static String getStringValue(Node node) {
        return getText(node);
    }

    public static int getIntValue(Node node) {
        // trim lets surrounding whitespace through, so the text " 42 " gives 42. Non-numeric text
        // makes parseInt throw an unchecked NumberFormatException.
        return Integer.parseInt(getText(node).trim());
    }

    public static String getText(Node node) {
        return node.getTextContent();
    }

    public static String toXml(Node node) throws XmlException {
        return XmlUtil.toXmlString(node);
    }
}
