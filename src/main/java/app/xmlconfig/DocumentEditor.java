/*
 * Builds and reads back an XML document that carries a set of element handlers in encoded form.
 * transform writes the header from idSource under a new root, has each handler in the handlers
 * list add its element under a container element, and serializes that container. It then encodes
 * the serialized container with Codec and stores the result as the text of a fresh element with
 * the same tag. addHandlersFrom runs the reverse path: it checks the header, decodes the single
 * container's text with oldval, parses the result, and appends one handler per matching child.
 */
package app.xmlconfig;

import common.Codec;
import common.errors.FormatException;

import xml.XmlUtil;
import xml.errors.XmlException;

import xmlconfig.errors.UnknownHandlerException;
import xmlconfig.resources.Messages;
import xmlconfig.util.NodeValues;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentEditor {

    /**
     * Writes and checks the header content of the root; its getId value is passed to every handler
     * as the document id.
     */
    protected DocumentHeader idSource;
    /**
     * Raw list of ElementHandler instances; its order is the order in which transform writes their
     * elements.
     */
    protected ArrayList handlers;

    private static final String[] STRINGS = {
        unscramble(""),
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
                    key = 20;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 32;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning makes equal table entries share one String instance.
        return new String(cs).intern();
    }

    public DocumentEditor() {
        handlers = new ArrayList();
        idSource = new DocumentHeader();
    }

    //! Writes the handlers' elements, encodes them with the given string and returns the resulting document.
    public String transform(String doc) throws XmlException, FormatException {
        Document stdoc = XmlUtil.createDocument(STRINGS[1]);

        Element docelem = stdoc.getDocumentElement();
        // The header is written under the root before the container, with -1 in place of an id.
        idSource.createElement(-1, stdoc, docelem);

        Element apply = stdoc.createElement(STRINGS[0]);
        docelem.appendChild(apply);

        int id = idSource.getId();
        int c = handlers.size();
        // Each handler receives the container as parent; IntegerHandler appends its own element
        // there.
        for (int i = 0; i < c; i++) {
            ((ElementHandler)handlers.get(i)).createElement(id, stdoc, apply);
        }

        String applyxml;
        try {
            // Only the container subtree is serialized, and any failure is rewrapped as
            // XmlException with the same message.
            applyxml = NodeValues.toXml(apply);
        } catch (Exception ex) {
            throw new XmlException(ex, ex.getMessage());
        }

        // The plain container is removed so the output holds only the encoded copy.
        docelem.removeChild(apply);

        String result = Codec.encode(applyxml, doc);

        // The encoded text gets an element with the same tag, so the output has exactly one such
        // element, which is the shape addHandlersFrom requires.
        Element resultelem = stdoc.createElement(STRINGS[0]);
        Node resultval = stdoc.createTextNode(result);
        resultelem.appendChild(resultval);
        docelem.appendChild(resultelem);

        return XmlUtil.toXmlString(stdoc);
    }

    public void addHandlersFrom(String doc, String oldval) throws FormatException, UnknownHandlerException, XmlException {
        Document stdoc = XmlUtil.parseDocument(doc);

        Element docelem = stdoc.getDocumentElement();
        idSource.checkNode(-1, stdoc, docelem);

        NodeList allelems = stdoc.getElementsByTagName(STRINGS[0]);

        // Both a missing container and several containers are rejected.
        if (allelems == null || allelems.getLength() != 1) {
            throw new FormatException(
                    STRINGS[1],
                    MessageFormat.format(Messages.MISSING_ELEMENT, new Object[] { new String(STRINGS[0]) }),
                    -1,
                    -1);
        }

        Node applyelem = allelems.item(0);
        String applyxml = NodeValues.getText(applyelem);

        // The container's text is decoded with oldval in the position where transform passed its
        // doc argument, then parsed as a separate document.
        String result = Codec.decode(applyxml, oldval);
        Document resultdoc = XmlUtil.parseDocument(result);

        NodeList result_allelems = resultdoc.getElementsByTagName(STRINGS[0]);
        Node resultelem = result_allelems.item(0);
        if (result_allelems == null || result_allelems.getLength() != 1) {
            throw new FormatException(
                    STRINGS[1],
                    MessageFormat.format(Messages.MISSING_ELEMENT, new Object[] { new String(STRINGS[0]) }),
                    -1,
                    -1);
        }

        ArrayList handlerelems = XmlUtil.findChildren(resultelem, STRINGS[2]);

        // With no handler children the method returns and leaves the list unchanged.
        if (handlerelems == null)
            return;
        int c = handlerelems.size();
        int id = idSource.getId();
        // New handlers are appended after any existing ones; the list is never cleared, so reading
        // the same document twice adds each handler twice.
        for (int i = 0; i < c; i++) {
            ElementHandler handler = createHandler(
                    id,
                    resultdoc,
                    (Node)handlerelems.get(i));
            handlers.add(handler);
        }
    }

    /**
     * Later calls to transform and addHandlersFrom use the replaced header.
     */
    public void setIdSource(DocumentHeader id) {
        this.idSource = id;
    }

    /**
     * Returns the field itself, so changes a caller makes to it affect the next transform.
     */
    public ArrayList getHandlers() {
        return handlers;
    }

    public NodeList getAllElements(Document doc) {
        return doc.getElementsByTagName("");
    }

    private ElementHandler createHandler(int id, Document doc, Node handlerelem) throws
            UnknownHandlerException,
            FormatException {
        // The name child selects the subclass, and checkNode then loads that handler's values from
        // the element; an unknown name raises UnknownHandlerException.
        String name = ElementHandler.readTagName(doc, handlerelem);
        ElementHandler handler = ElementHandler.createByName(name);
        handler.checkNode(id, doc, handlerelem);

        return handler;
    }

    public void addHandler(ElementHandler handler) {
        handlers.add(handler);
    }

}
