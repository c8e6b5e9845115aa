package app.xmlconfig;

import common.errors.FormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads an element back from an XML tree.
 */
public interface ElementChecker {

    /**
     * Throws FormatException when the element under parent is absent or has the wrong form.
     */
    Node checkNode(int documentId, Document refdoc, Node parent) throws FormatException;
}
