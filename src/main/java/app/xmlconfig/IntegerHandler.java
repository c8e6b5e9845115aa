/*
 * Keeps a single integer and maps it to and from XML. createElement builds the base handler
 * element, adds a value child holding the integer, and appends both under the given parent.
 * checkNode verifies the base element, requires exactly one value child, and reads the integer
 * from that child. query and setValue expose the integer under a single key that is matched
 * case-insensitively, and subclasses supply only getName.
 */
package app.xmlconfig;

import common.errors.FormatException;

import xml.XmlUtil;

import xmlconfig.errors.InvalidValueException;
import xmlconfig.errors.UnknownKeyException;
import xmlconfig.resources.Messages;
import xmlconfig.util.NodeValues;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used for handling elements that have an
 * integer value.
 */
public abstract class IntegerHandler extends ElementHandler {

    /**
     * Starts at 0 with the no-argument constructor and is overwritten by checkNode and setValue.
     */
    protected int value;

    IntegerHandler() {
        value = 0;
    }

    IntegerHandler(int value) {
        this.value = value;
    }

    @Override
    public Node createElement(int documentId, Document refdoc, Node parent) {
        // The base method creates the handler element but does not attach it; this method attaches
        // it under parent after filling it.
        Node prnt = super.createElement(documentId, refdoc, parent);

        Element valueElem = refdoc.createElement(
                STRINGS[1]);
        NodeValues.addIntValue
                (refdoc, STRINGS[0], value, valueElem);

        prnt.appendChild(valueElem);
        parent.appendChild(prnt);

        // Callers get the value element, not the handler element.
        return valueElem;
    }

    @Override
    public Node checkNode(int documentId, Document refdoc, Node parent) throws FormatException {
        // There must be exactly one value element below the handler element.
        Node handlerElem = super.checkNode(documentId, refdoc, parent);
        ArrayList valueElems = XmlUtil.findChildren(handlerElem,
                STRINGS[1]);
        // A missing value child and several value children both fail.
        if (valueElems == null || valueElems.size() != 1)
            throw new FormatException(MessageFormat.format(Messages.MISSING_ELEMENT, new Object[] {
                    new String(STRINGS[1]) }), -1, -1);

        Node valtag = (Node) valueElems.get(0);
        NodeList tags = valtag.getChildNodes();
        if (tags != null) {
            // Non-element children such as whitespace are skipped; if several children match, the
            // last one sets the value, and if none match, the previous value (0 for a new handler)
            // stays.
            for (int i = 0; i < tags.getLength(); i++) {
                Node tag = tags.item(i);
                if (tag.getNodeType() == Node.ELEMENT_NODE) {
                    if (tag.getNodeName().compareToIgnoreCase(STRINGS[0]) == 0) {
                        value = NodeValues.getIntValue(tag);
                    }
                }
            }
        }
        return valtag;
    }

    int getValue() {
        return value;
    }

    @Override
    public abstract String getName();

    @Override
    public ArrayList query(String path) throws UnknownKeyException {

        ArrayList qarray = new ArrayList();

        String errmsg = "";
        boolean valid = false;
        ArrayList pair = ElementHandler.splitPair(path);
        // Only the key part of the pair is compared; the part after the separator is ignored.
        String key = pair.get(0).toString();

        if (key.compareToIgnoreCase(STRINGS[0]) == 0) {
            valid = true;
            // The list holds a single decimal string, for example "42" for a value of 42.
            qarray.add(String.valueOf(value));
        } else {
            errmsg = MessageFormat.format(Messages.UNKNOWN_KEY,
                    new Object[] { new String(path) });
        }

        if (!valid)
            throw new UnknownKeyException(errmsg, -1, -1);

        return qarray;
    }

    @Override
    public void setValue(String path, String value) throws UnknownKeyException, InvalidValueException {
        boolean valid = false;
        String errmsg = "";

        try {
            ArrayList pair = ElementHandler.splitPair(path);
            String key = pair.get(0).toString();

            if (key.compareToIgnoreCase(STRINGS[0]) == 0) {
                valid = true;
                // Integer.valueOf parses a decimal string; input such as "12a" or "" throws, the
                // stored value is left unchanged, and the error becomes InvalidValueException.
                this.value = Integer.valueOf(value);
            } else {
                errmsg = MessageFormat.format(Messages.UNKNOWN_KEY,
                        new Object[] { new String(path) });
            }
        }
        catch (NumberFormatException ex) {
            throw new InvalidValueException(MessageFormat.format(Messages.INVALID_VALUE,
                    new Object[] { new String(value), new String(path) }), -1, 1);
        }

        // An unknown key is reported only after the try block, so it is not turned into an
        // InvalidValueException.
        if (!valid)
            throw new UnknownKeyException(errmsg, -1, -1);
    }

    /**
     * The base table is private, so this class uses its own entries, and calls to super use the
     * base entries.
     */
    private static final String[] STRINGS = {
        unscramble(""),
        unscramble("")
    };

    // Reverses the XOR scrambling of the string table entries
    private static String unscramble(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 38;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
