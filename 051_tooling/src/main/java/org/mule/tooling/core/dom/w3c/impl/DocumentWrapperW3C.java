/*
 * Wraps a W3C DOM document so that callers can read and build it through the wrapper types. Every
 * wrapper it makes also receives the schema location lookup. The root element comes back as a
 * linked wrapper, while new elements get an unlinked state. add is the only way a created node is
 * appended to the document itself.
 */
package org.mule.tooling.core.dom.w3c.impl;

import javax.xml.namespace.QName;

import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.w3c.impl.state.UnlinkedStateW3C;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A W3C DOM document seen through the wrappers. Elements, texts, CDATA sections and comments it creates start
 * detached until added somewhere.
 */
public class DocumentWrapperW3C implements IDocumentWrapper {

  private final Document document;
  private final ISchemaLocationLookup schemaLocationLookup;

  public DocumentWrapperW3C(Document document, ISchemaLocationLookup schemaLocationLookup) {
    this.document = document;
    this.schemaLocationLookup = schemaLocationLookup;
  }

  public Document getDocument() {
    return document;
  }

  @Override
  public void add(INodeWrapper element) {
    // Only wrappers backed by a DOM node can be appended. Any other implementation is rejected
    // before the document is changed.
    if (!(element instanceof AbstractNodeWrapperW3C)) {
      throw new IllegalArgumentException("Not an instance of AbstractNodeWrapperW3C: " + element);
    }
    document.appendChild(((AbstractNodeWrapperW3C) element).getNode());
  }

  /**
   * The namespace the root element declares without a prefix; null when it declares none (or there is no root).
   */
  @Override
  public String getDefaultNamespaceURI() {
    Element root = document.getDocumentElement();
    if (root == null) {
      return null;
    }
    // getAttribute gives an empty string, not null, for a missing attribute, so that case is
    // mapped to null. Only the root's own xmlns counts; declarations on inner elements are
    // ignored.
    String uri = root.getAttribute("xmlns");
    return uri.isEmpty() ? null : uri;
  }

  @Override
  public IElementWrapper getRootElement() {
    Element root = document.getDocumentElement();
    return root != null ? W3CFactory.wrapLinkedElement(root, schemaLocationLookup) : null;
  }

  @Override
  public INodeWrapper createText(String data) {
    return W3CFactory.wrapElement(document.createTextNode(data), schemaLocationLookup);
  }

  @Override
  public INodeWrapper createCDATA(String data) {
    return W3CFactory.wrapElement(document.createCDATASection(data), schemaLocationLookup);
  }

  /**
   * A name in the document's default namespace is created without its prefix.
   */
  @Override
  public IElementWrapper createElement(QName qName) {
    String namespace = qName.getNamespaceURI();
    boolean defaultNamespace = namespace.equals(getDefaultNamespaceURI());
    String name = defaultNamespace || qName.getPrefix().isEmpty() ? qName.getLocalPart() : qName.getPrefix() + ":" + qName.getLocalPart();
    // An empty namespace produces a plain element without a namespace. Otherwise the possibly
    // prefixed name is created in its namespace.
    Element element = namespace.isEmpty() ? document.createElement(name) : document.createElementNS(namespace, name);
    return W3CFactory.wrapElement(element, schemaLocationLookup, new UnlinkedStateW3C());
  }

  @Override
  public INodeWrapper createComment(String comment) {
    return W3CFactory.wrapCommentNode(document.createComment(comment), schemaLocationLookup);
  }
}
