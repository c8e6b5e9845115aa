package app.xmlconfig;

import common.errors.FormatException;

import xml.XmlUtil;

import xmlconfig.errors.InvalidValueException;
import xmlconfig.errors.UnknownHandlerException;
import xmlconfig.errors.UnknownKeyException;
import xmlconfig.resources.Messages;
import xmlconfig.util.NodeValues;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The ElementHandler class is the base class for
 * the handlers that write their element into an XML tree
 * and read it back from there.
 */

public abstract class ElementHandler implements ElementCreator, ElementChecker {

    // Shared flag; the handlers in this file do not read it
    public static boolean check_ = false;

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
                    key = 118;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 97;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

    ElementHandler() {}

    /**
     * Creates the element that describes this handler.
     *
     * @param		refdoc     the Document the element is created in.
     * @param		parent     the node under which subclasses place the element.
     */
    public Node createElement(int documentId, Document refdoc, Node parent)
    {
        Element result = refdoc.createElement(STRINGS[1]);
        NodeValues.addStringValue(refdoc, STRINGS[0], getName(), result);
        return result;
    }

    /**
     * Checks that the given node is the element of a handler.
     *
     * @param		refdoc     the Document that contains the element to be processed.
     * @param		parent     the element to be checked.
     * @exception	FormatException   if the node has another name.
     */
    public Node checkNode(int documentId, Document refdoc, Node parent) throws FormatException
    {
        Node result = parent;
        if (result.getNodeName().compareToIgnoreCase(STRINGS[1]) != 0)
            throw new FormatException(MessageFormat.format(Messages.UNEXPECTED_ELEMENT, new Object[] {
                    new String(STRINGS[1]) }), -1, -1);
        return result;
    }

    /**
     * Reads the name stored in the single name child of the given element.
     *
     * @param		refdoc     the Document that contains the element to be processed.
     * @param		parent     the element that holds the name.
     * @exception	FormatException   if there is not exactly one such child.
     */
    static String readTagName(Document refdoc, Node parent) throws FormatException {
        ArrayList nameElems = XmlUtil.findChildren(parent, STRINGS[0]);
        if (nameElems.size() != 1)
            throw new FormatException(MessageFormat.format(Messages.MISSING_ELEMENT, new Object[] {
                    new String(STRINGS[0]) }), -1, -1);
        Node result = (Node) nameElems.get(0);
        if (result.getNodeName().compareToIgnoreCase(STRINGS[0]) != 0)
            throw new FormatException(MessageFormat.format(Messages.MISSING_ELEMENT, new Object[] {
                    new String(STRINGS[0]) }), -1, -1);
        return NodeValues.getStringValue(result);
    }

    public static ElementHandler createByName(String name) throws UnknownHandlerException {
        if (name.compareToIgnoreCase(LabelHandler.TYPE) == 0)
            return new LabelHandler();
        if (name.compareToIgnoreCase(PathHandler.TYPE) == 0)
            return new PathHandler();
        if (name.compareToIgnoreCase(OptionHandler.TYPE) == 0)
            return new OptionHandler();
        if (name.compareToIgnoreCase(NoteHandler.TYPE) == 0)
            return new NoteHandler();
        throw new UnknownHandlerException(MessageFormat.format(Messages.UNKNOWN_HANDLER, new Object[] {
                new String(name) }), -1, -1);
    }

    abstract String getName();

    /**
     * Returns the values stored under the given key path.
     *
     * @param		query      the key path to look up.
     * @exception	UnknownKeyException   if the handler has no such key.
     */
    public abstract ArrayList query(String query) throws UnknownKeyException;

    public abstract void setValue(String key, String value) throws UnknownKeyException, InvalidValueException;

    // Utility methods ----------------
    static ArrayList splitPair(String input) {
        ArrayList pair = new ArrayList();

        String key = "", value = "";

        int eq = input.indexOf("");

        if (eq != -1) {
            key = input.substring(0, eq);
            value = input.substring(eq + 1, input.length());
        }
        else {
            key = input;
            value = "";
        }

        pair.add(0, key);
        pair.add(1, value);

        return pair;
    }

    static Object lookup(Hashtable hash, String key) {
        return lookupValue(hash, key, true);
    }

    static Object lookupValue(Hashtable hash, String key, boolean ignoreCase) {
        Object result = null;
        if (hash.isEmpty())
            return result;
        for (Enumeration en = hash.keys(); en.hasMoreElements();) {
            String comp = (String)en.nextElement();
            if (ignoreCase) {
                if (key.compareToIgnoreCase(comp) != 0)
                    continue;
            } else if (key.compareTo(comp) != 0) {
                continue;
            }
            result = hash.get(comp).toString();
            break;
        }
        return result;
    }

    static boolean hasKey(Hashtable hash, String key) {
        return hasKeyMatching(hash, key, true);
    }

    static boolean hasKeyMatching(Hashtable hash, String key,
            boolean ignoreCase) {
        boolean hasValue = false;
        if (lookupValue(hash, key, ignoreCase) != null)
            hasValue = true;
        return hasValue;
    }

}
