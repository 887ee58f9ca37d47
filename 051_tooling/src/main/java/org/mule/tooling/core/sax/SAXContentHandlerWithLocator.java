package org.mule.tooling.core.sax;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.io.SAXContentHandler;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Builds the document like dom4j's handler and records on each element (when it is an ElementWithLocation) the
 * line and column where its start tag and its end tag end.
 */
public class SAXContentHandlerWithLocator extends SAXContentHandler {

  private Locator locator;

  /** Depth of the element being built: the root is 1. */
  private int depth;

  public SAXContentHandlerWithLocator(DocumentFactory documentFactory, ElementHandler elementHandler) {
    super(documentFactory, elementHandler);
  }

  @Override
  public void setDocumentLocator(Locator documentLocator) {
    super.setDocumentLocator(documentLocator);
    this.locator = documentLocator;
  }

  @Override
  public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes)
      throws SAXException {
    super.startElement(namespaceURI, localName, qualifiedName, attributes);
    depth++;
    Element current = currentElement();
    if (locator != null && current instanceof ElementWithLocation) {
      ((ElementWithLocation) current).setLineNumber(locator.getLineNumber());
      ((ElementWithLocation) current).setColumnNumber(locator.getColumnNumber());
    }
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    Element current = currentElement();
    depth--;
    if (locator != null && current instanceof ElementWithLocation) {
      ((ElementWithLocation) current).setEndLineNumber(locator.getLineNumber());
      ((ElementWithLocation) current).setEndColumnNumber(locator.getColumnNumber());
    }
    super.endElement(namespaceURI, localName, qName);
  }

  /**
   * The element being built: the last element child at each level, from the root down to the current depth.
   */
  private Element currentElement() {
    Element element = getDocument().getRootElement();
    for (int level = 1; element != null && level < depth; level++) {
      java.util.List<Element> children = element.elements();
      element = children.isEmpty() ? null : children.get(children.size() - 1);
    }
    return element;
  }
}
