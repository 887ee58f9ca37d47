package org.mule.tooling.core.dom.dom4j.impl;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.mule.tooling.core.dom.IAttributeListWrapper;
import org.mule.tooling.core.dom.IAttributeWrapper;

/**
 * {@link IAttributeListWrapper} implementation for {@link Attribute} instances in a
 * {@link DocumentWrapperDOM4J}
 * 
 */
public final class AttributeListWrapperDOM4J implements IAttributeListWrapper {

  /**
   * Wraps each dom4j attribute only when next() is called. Every call builds a new wrapper, so two
   * iterations never return the same wrapper objects.
   */
  private static final class AttributeListIterator implements Iterator<IAttributeWrapper> {

    private Iterator<Attribute> iterator;

    public AttributeListIterator(List<Attribute> attributes) {
      this.iterator = attributes.iterator();
    }

    @Override
    public boolean hasNext() {
      return this.iterator.hasNext();
    }

    @Override
    public IAttributeWrapper next() {
      return DOM4JFactory.wrapAttribute(this.iterator.next());
    }

    @Override
    public void remove() {
      // Removes from the list this wrapper was built with. It affects the element only if that
      // list is the element's own attribute list.
      this.iterator.remove();
    }
  }

  /**
   * Name lookups go through element, while size and iteration use attributes. The two are never
   * checked against each other.
   */
  private Element element;
  private List<Attribute> attributes;

  protected AttributeListWrapperDOM4J(Element element, List<Attribute> attributes) {
    this.element = element;
    this.attributes = attributes;
  }

  /**
   * Returns the number of attribute elements in this list.
   * 
   * @return the number of attribute elements in this list
   */
  @Override
  public int size() {
    return this.attributes.size();
  }

  /**
   * Indicates whether this list is the empty list.
   * 
   * @return true if there are no attributes, false otherwise.
   */
  @Override
  public boolean isEmpty() {
    if (this.size() == 0) {
      return true;
    }
    return false;
  }

  @Override
  public Iterator<IAttributeWrapper> iterator() {
    return new AttributeListIterator(this.attributes);
  }

  /**
   * Returns the attribute element matching the specifed name. If an attribute is not found, an null value is
   * returned.
   * 
   * @param name
   *          is the name of the attribute.
   * @return the {@link IAttributeWrapper} element or null.
   */
  @Override
  public IAttributeWrapper getByName(String name) {
    // Looks up on the element rather than the stored list. A missing attribute gives null, because
    // wrapAttribute maps null to null.
    return DOM4JFactory.wrapAttribute(this.element.attribute(name));
  }

  @Override
  public IAttributeWrapper getByName(QName qName) {
    // dom4j compares QNames by local name and namespace URI, so the prefix passed to Namespace.get
    // does not affect matching.
    Attribute attribute =
        this.element.attribute(new org.dom4j.QName(qName.getLocalPart(), Namespace.get(qName.getPrefix(),
                                                                                       qName.getNamespaceURI())));
    return DOM4JFactory.wrapAttribute(attribute);
  }

}
