package org.mule.tooling.core.dom.dom4j.impl;

import javax.xml.namespace.QName;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.sax.SAXUtils;

/**
 * Base {@link Document} wrapper.
 * 
 * 
 */
public final class DocumentWrapperDOM4J implements IDocumentWrapper {

  private Document document;

  protected DocumentWrapperDOM4J(Document document) {
    this.document = document;
  }

  /**
   * Returns the default namespace for this document.
   * 
   * @return the document default namespace URI.
   */
  @Override
  public String getDefaultNamespaceURI() {
    // Requires a root element. Returns null when the root declares no default namespace.
    Namespace defaultNamespace = this.document.getRootElement().getNamespaceForPrefix("");
    return defaultNamespace != null ? defaultNamespace.getURI() : null;
  }

  /**
   * Returns the root of the document.
   * 
   * @return the root element of the document, or <code>null</code> if there is
   *         no root element.
   */
  @Override
  public IElementWrapper getRootElement() {
    return this.document.getRootElement() != null ? DOM4JFactory.wrapElement(this.document.getRootElement())
        : null;
  }

  /**
   * Adds a node to the document.
   * 
   * @param element
   *          the node to be added.
   */
  @Override
  public void add(INodeWrapper element) {
    // Only dom4j-backed wrappers can be added, since the underlying dom4j node is needed. Any
    // other INodeWrapper implementation is rejected. dom4j itself refuses a second root element.
    if (element instanceof AbstractNodeWrapperDOM4J) {
      AbstractNodeWrapperDOM4J dom4jWrapper = (AbstractNodeWrapperDOM4J) element;
      this.document.add(dom4jWrapper.getNode());
    } else {
      throw new IllegalArgumentException("Not an instance of AbstractNodeWrapperDOM4J: " + element);
    }
  }

  @Override
  public INodeWrapper createText(String text) {
    return DOM4JFactory.wrapElement(DocumentHelper.createText(text));
  }

  @Override
  public INodeWrapper createCDATA(String data) {
    return DOM4JFactory.wrapElement(DocumentHelper.createCDATA(data));
  }

  @Override
  public IElementWrapper createElement(QName qName) {

    org.dom4j.QName dom4jQname = this.toDom4j(qName);

    org.dom4j.QName elementQname = dom4jQname;

    // With no root yet there is no default namespace, so names keep their prefix.
    Namespace defaultNamespace =
        this.document.getRootElement() != null ? this.document.getRootElement().getNamespaceForPrefix("")
            : null;
    // Example: if the root declares default namespace "urn:a", then QName("urn:a", "flow", "m") is
    // created as plain "flow". QName("urn:b", "x", "b") stays "b:x".
    if (dom4jQname.getNamespace() == null
        || (defaultNamespace != null && defaultNamespace.getURI().equals(dom4jQname.getNamespace().getURI()))) {
      // names in the default namespace are created without a prefix
      elementQname = this.toDom4j(new QName(qName.getNamespaceURI(), qName.getLocalPart()));
    }

    return DOM4JFactory.wrapElement(SAXUtils.createElement(elementQname));
  }

  /**
   * Null in, null out. Prefix and URI are paired through Namespace.get.
   */
  private org.dom4j.QName toDom4j(QName qName) {
    return qName != null ? new org.dom4j.QName(qName.getLocalPart(), Namespace.get(qName.getPrefix(),
                                                                                   qName.getNamespaceURI())) : null;
  }

  @Override
  public INodeWrapper createComment(String comment) {
    return DOM4JFactory.wrapElement(DocumentHelper.createComment(comment));
  }

}
