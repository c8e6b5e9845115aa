package app.xmlconfig;

import common.errors.FormatException;

import xml.XmlUtil;

import xmlconfig.resources.Messages;
import xmlconfig.util.NodeValues;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The id of a document: a new header takes a random positive id, writes it
 * under the document's root and reads it back from there.
 */
public class DocumentHeader implements ElementCreator, ElementChecker {

    private static final String ID = "id";

    private int id;

    public DocumentHeader() {
        // nextInt(MAX_VALUE) gives 0 to MAX_VALUE - 1, so adding 1 keeps the id positive without
        // overflow.
        id = new Random().nextInt(Integer.MAX_VALUE) + 1;
    }

    public int getId() {
        return id;
    }

    public Node createElement(int documentId, Document refdoc, Node parent) {
        return NodeValues.addIntValue(refdoc, ID, id, parent);
    }

    public Node checkNode(int documentId, Document refdoc, Node parent) throws FormatException {
        ArrayList<Node> found = XmlUtil.findChildren(parent, ID);
        // Zero or several id children are both reported as missing.
        if (found.size() != 1)
            throw new FormatException(MessageFormat.format(Messages.MISSING_ELEMENT, new Object[] { ID }), -1, -1);
        Node result = found.get(0);
        // Replaces the random id with the stored one; text that is not an integer throws
        // NumberFormatException.
        id = NodeValues.getIntValue(result);
        return result;
    }
}
