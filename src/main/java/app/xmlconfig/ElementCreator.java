package app.xmlconfig;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Writes an element into an XML tree.
 */
public interface ElementCreator {

    /**
     * Returns the node it appended under parent, built with refdoc.
     */
    Node createElement(int documentId, Document refdoc, Node parent);
}
