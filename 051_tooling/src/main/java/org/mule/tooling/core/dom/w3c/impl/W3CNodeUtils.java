/*
 * Edits W3C DOM trees so the serialized XML stays readable: it adds and removes children with
 * matching whitespace text nodes, declares prefixed namespaces and their schema locations on a
 * root element, and moves a new attribute to the front. When the element is an Eclipse WST
 * IDOMElement, the child edits are bracketed by aboutToChangeModel/beginRecording and by
 * changedModel/endRecording in a finally block, so listeners see one change even if an insert
 * throws. Indentation depth is the element's ancestor count, and the indent unit is read from the
 * Eclipse XML preferences on every call.
 */
package org.mule.tooling.core.dom.w3c.impl;

import static java.lang.System.lineSeparator;
import static org.apache.commons.lang.StringUtils.isBlank;
import static org.apache.commons.lang.StringUtils.isNotBlank;
import static org.apache.commons.lang.StringUtils.leftPad;
import static org.apache.commons.lang.StringUtils.repeat;

import javax.xml.namespace.QName;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.utils.reflect.ReflectionUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class W3CNodeUtils {

  private static final String NS_DECLARATION_PREFIX = "xmlns";
  /**
   * This is "xmlns:xsi", the attribute that binds the xsi prefix to SCHEMA_LOCATION_URI, which
   * xsi:schemaLocation needs.
   */
  private static final String SCHEMA_LOCATION_PREFIX = NS_DECLARATION_PREFIX + ":" + "xsi";
  private static final String SCHEMA_LOCATION_URI = "http://www.w3.org/2001/XMLSchema-instance";
  private static final String SCHEMA_LOCATION_ATT_NAME = "xsi:schemaLocation";

  /**
   * These public overloads unwrap AbstractNodeWrapperW3C to its Node and delegate to the private
   * formatting versions below.
   */
  public static void appendChild(Element element, AbstractNodeWrapperW3C childNode) {
    appendChild(element, childNode.getNode());
  }

  public static void insertBefore(Element element, AbstractNodeWrapperW3C childNode, AbstractNodeWrapperW3C beforeNode) {
    insertBefore(element, childNode.getNode(), beforeNode.getNode());
  }

  public static void removeChild(Element element, AbstractNodeWrapperW3C childNode) {
    removeChild(element, childNode.getNode());
  }

  /**
   * Any child counts as content, including whitespace-only text and comments.
   */
  public static boolean hasContent(Element element) {
    return element.hasChildNodes();
  }

  public static void markAsEmpty(Element element) {
    // Only WST elements can be flagged to serialize as a self-closing tag; plain DOM elements are
    // left unchanged.
    if (element instanceof IDOMElement) {
      ((IDOMElement) element).setEmptyTag(true);
    }
  }

  public static void addNamespace(Element rootElement, QName qName, ISchemaLocationLookup schemaLocationLookup) {
    // Names without a prefix are skipped entirely, so no declaration or schema location is written
    // for a default namespace.
    if (isNotBlank(qName.getPrefix())) {
      addNamespaceDeclaration(qName, rootElement);
      addSchemaLocation(schemaLocationLookup, qName, rootElement);
    }
  }

  private static void addSchemaLocation(ISchemaLocationLookup schemaLocationLookup, QName qName, Element rootElement) {
    String schemaLocation = schemaLocationLookup.getSchemaLocationByUri(qName.getNamespaceURI());

    // A blank lookup result means no known schema for the URI, and the attribute is left
    // untouched.
    if (isNotBlank(schemaLocation)) {
      // The getAttributeNode check separates a missing attribute from an empty one, and both start
      // the value from "".
      String schemaLocationContents = rootElement.getAttributeNode(SCHEMA_LOCATION_ATT_NAME) != null ? rootElement.getAttribute(
                                                                                                                                 SCHEMA_LOCATION_ATT_NAME)
          : "";
      // This is a substring test on the whole value, so a location that appears anywhere in it,
      // even inside a longer entry, counts as present and nothing is added.
      if (!schemaLocationContents.contains(schemaLocation)) {
        StringBuilder schemaLocationBuilder = new StringBuilder(schemaLocationContents);
        // Pairs are joined with the platform line separator, for example "ns1 loc1" + separator +
        // "ns2 loc2"; the first pair has no leading separator.
        if (!schemaLocationContents.isEmpty()) {
          schemaLocationBuilder.append(lineSeparator());
        }
        schemaLocationBuilder.append(qName.getNamespaceURI());
        schemaLocationBuilder.append(" ");
        schemaLocationBuilder.append(schemaLocation);
        // xmlns:xsi is set again on every append, so the prefix used by xsi:schemaLocation is
        // always declared.
        rootElement.setAttribute(SCHEMA_LOCATION_PREFIX, SCHEMA_LOCATION_URI);
        rootElement.setAttribute(SCHEMA_LOCATION_ATT_NAME, schemaLocationBuilder.toString());
      }
    }
  }

  private static void addNamespaceDeclaration(QName qName, Element rootElement) {
    String namespaceAttributeName = NS_DECLARATION_PREFIX + ":" + qName.getPrefix();
    Attr namespaceAttribute = rootElement.getAttributeNode(namespaceAttributeName);
    // An existing declaration for the same prefix is kept even if it points to another URI, and a
    // blank namespace URI adds nothing.
    if (namespaceAttribute == null && isNotBlank(qName.getNamespaceURI())) {
      namespaceAttribute = rootElement.getOwnerDocument().createAttribute(namespaceAttributeName);
      namespaceAttribute.setValue(qName.getNamespaceURI());
      prependAttributeReplacing(rootElement, namespaceAttribute);
    }
  }

  /**
   * Puts the new attribute in the first position by shifting the name and value of every existing attribute one
   * position forward and re-adding a copy of the last one at the end.
   */
  public static void prependAttributeReplacing(Element element, Attr newAttribute) {
    IDOMModel domModel = element instanceof IDOMElement ? ((IDOMElement) element).getModel() : null;
    Object requester = new Object();
    NamedNodeMap attributes = element.getAttributes();
    if (attributes.getLength() == 0) {
      element.setAttributeNode(newAttribute);
    } else {
      // All of the renames below happen inside one model recording.
      if (domModel != null) {
        domModel.beginRecording(requester);
      }
      // The last attribute is copied first because the loop overwrites its name and value. With
      // [a=1, b=2] and new x=9, the copy is b=2, the loop gives [x=9, a=1], and re-adding the copy
      // appends b=2 at the end.
      Attr lastAttrCopy = (Attr) attributes.item(attributes.getLength() - 1).cloneNode(true);

      Attr firstAttr = (Attr) attributes.item(0);
      String previousName = firstAttr.getName();
      String previousValue = firstAttr.getValue();
      replaceAttributeProperties(firstAttr, newAttribute.getName(), newAttribute.getValue());
      // Each pass stores the current pair before overwriting it and carries it to the next slot;
      // renaming does not change the length, so the bound stays fixed.
      for (int i = 1; i < attributes.getLength(); i++) {
        Attr current = (Attr) attributes.item(i);
        String _previousName = current.getName();
        String _previousValue = current.getValue();
        replaceAttributeProperties(current, previousName, previousValue);
        previousName = _previousName;
        previousValue = _previousValue;
      }
      element.setAttributeNode(lastAttrCopy);
      if (domModel != null) {
        domModel.endRecording(requester);
      }
    }
  }

  private static void replaceAttributeProperties(Attr attribute, String name, String value) {
    setAttributeName(attribute, name);
    attribute.setValue(value);
  }

  // The DOM API has no way to rename an attribute in place, so the implementation's setter is called reflectively
  private static void setAttributeName(Attr attr, String name) {
    ReflectionUtils.invokeSetter("name", String.class, name, attr);
    ReflectionUtils.invokeMethod("notifyNameChanged", attr);
  }

  private static void appendChild(Element element, Node node) {
    Document document = element.getOwnerDocument();

    IDOMModel domModel = element instanceof IDOMElement ? ((IDOMElement) element).getModel() : null;
    Object requester = new Object();
    try {
      if (domModel != null) {
        domModel.aboutToChangeModel();
        domModel.beginRecording(requester);
      }
      // The document element is level 0 and its children are level 1; new children are indented at
      // level + 1.
      int level = level(element);
      // Only Element and Comment children count as the last child, so trailing whitespace text is
      // ignored.
      Node lastChild = lastChild(element.getChildNodes());

      // Only elements and comments get indentation text; text and CDATA nodes are appended bare.
      boolean shouldFormat = node instanceof Element || node instanceof Comment;
      // For an empty element at level 1 with tab indent, the result is "\n\t\t", the node, then
      // "\n\t", which lines the closing tag up with the opening one.
      if (!hasContent(element)) {
        if (shouldFormat) {
          element.appendChild(document.createTextNode(lineSeparator().concat(repeat(getIndent(), level + 1))));
        }
        element.appendChild(node);
        if (shouldFormat) {
          element.appendChild(document.createTextNode(lineSeparator().concat(repeat(getIndent(), level))));
        }
      } else {
        if (lastChild != null) {
          Node nextSibling = lastChild.getNextSibling();
          // A node after the last element or comment, usually the whitespace before the closing
          // tag, stays last, and the new node goes in front of it.
          if (nextSibling != null) {

            if (shouldFormat) {
              element.insertBefore(document.createTextNode(lineSeparator().concat(repeat(getIndent(), level + 1))), nextSibling);
            }
            element.insertBefore(node, nextSibling);
            // If no text node from nextSibling onward contains a line separator, a bare separator
            // is appended so the closing tag begins on a new line.
            boolean hasLineSeparatorSibling = checkLineSeparatorSibling(nextSibling);
            if (!hasLineSeparatorSibling) {
              if (shouldFormat) {
                element.appendChild(document.createTextNode(lineSeparator()));
              }
            }
          } else {
            if (shouldFormat) {
              element.appendChild(document.createTextNode(lineSeparator().concat(repeat(getIndent(), level + 1))));
            }
            element.appendChild(node);
            if (shouldFormat) {
              element.appendChild(document.createTextNode(lineSeparator().concat(repeat(getIndent(), level))));
            }
          }
        } else {
          Node firstChild = element.getFirstChild();
          if (shouldFormat) {
            element.insertBefore(document.createTextNode(lineSeparator().concat(repeat(getIndent(), level + 1))), firstChild);
          }
          element.insertBefore(node, firstChild);
          // Without a line separator in the existing text, one is inserted so the old content
          // moves to its own line.
          boolean hasLineSeparatorSibling = checkLineSeparatorSibling(firstChild);
          if (!hasLineSeparatorSibling) {
            if (shouldFormat) {
              element.insertBefore(document.createTextNode(lineSeparator()), firstChild);
            }
          }
        }
      }
    } finally {
      if (domModel != null) {
        domModel.changedModel();
        domModel.endRecording(requester);
      }
    }
  }

  private static void insertBefore(Element element, Node newChild, Node refChild) {

    Document document = element.getOwnerDocument();

    IDOMModel domModel = element instanceof IDOMElement ? ((IDOMElement) element).getModel() : null;
    Object requester = new Object();
    try {
      if (domModel != null) {
        domModel.aboutToChangeModel();
        domModel.beginRecording(requester);
      }
      int level = level(element);
      // The whitespace that preceded refChild now precedes newChild, and the new separator and
      // indent put refChild on its own line, for example "\n\t\t<ref/>" becomes
      // "\n\t\t<new/>\n\t\t<ref/>".
      element.insertBefore(newChild, refChild);
      element.insertBefore(document.createTextNode(lineSeparator()), refChild);
      element.insertBefore(document.createTextNode(repeat(getIndent(), level + 1)), refChild);
    } finally {
      if (domModel != null) {
        domModel.changedModel();
        domModel.endRecording(requester);
      }
    }
  }

  /**
   * Removes the child together with the blank text nodes preceding it, then trims trailing whitespace from the
   * remaining preceding text node.
   */
  public static void removeChild(Element element, Node oldChild) {

    IDOMModel domModel = element instanceof IDOMElement ? ((IDOMElement) element).getModel() : null;
    Object requester = new Object();

    try {
      if (domModel != null) {
        domModel.aboutToChangeModel();
        domModel.beginRecording(requester);
      }
      Node previousSibling = null;
      // A null child skips everything; otherwise removal walks backwards through consecutive blank
      // text siblings, and whitespace after the child is kept.
      while (oldChild != null) {
        previousSibling = oldChild.getPreviousSibling();
        element.removeChild(oldChild);
        if (previousSibling instanceof Text && isBlank(previousSibling.getNodeValue())) {
          oldChild = previousSibling;
        } else {
          break;
        }
      }

      // On exit, previousSibling is the first node that was not removed, so only non-blank text is
      // trimmed, for example "abc \n\t" becomes "abc".
      if (previousSibling instanceof Text) {
        previousSibling.setNodeValue(previousSibling.getNodeValue().replaceAll("\\s+$", ""));
      }
    } finally {
      if (domModel != null) {
        domModel.changedModel();
        domModel.endRecording(requester);
      }
    }

  }


  /**
   * This counts every ancestor, including the Document, so the document element gives 0 and an
   * element with no parent gives -1.
   */
  private static int level(Element element) {
    int counter = 0;
    Node node = element;
    while ((node = node.getParentNode()) != null) {
      counter++;
    }
    return counter - 1;
  }

  private static Node lastChild(NodeList childNodes) {

    int index = 0;
    Node lastChild = null;
    while (index < childNodes.getLength()) {
      Node item = childNodes.item(index++);
      short nodeType = item.getNodeType();
      // DOM node types 1 and 8 are ELEMENT_NODE and COMMENT_NODE.
      if (1 == nodeType || 8 == nodeType) {
        lastChild = item;
      }
    }
    return lastChild;
  }

  /**
   * Scans the given node and all its following siblings; a null node gives false.
   */
  private static boolean checkLineSeparatorSibling(Node node) {
    Node sibling = node;
    boolean hasLineSeparatorSibling = false;
    while ((sibling != null)) {
      // Node type 3 is TEXT_NODE; CDATA and other nodes are never checked for separators.
      if (3 == sibling.getNodeType()) {
        if (sibling.getNodeValue().contains(lineSeparator())) {
          hasLineSeparatorSibling = true;
          break;
        }
      }
      sibling = sibling.getNextSibling();
    }
    return hasLineSeparatorSibling;
  }

  private static String getIndent() {
    String indent = "";
    IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("org.eclipse.wst.xml.core");
    String indentationChar = preferences.get("indentationChar", "");
    // Only the value "space" gives space indentation, padded to indentationSize with a default of
    // 4; a missing or other value gives a tab.
    if (indentationChar != null && indentationChar.equals("space")) {

      int size = preferences.getInt("indentationSize", 4);
      indent = leftPad(indent, size);
    } else {
      indent = "\t";
    }
    return indent;
  }

}
