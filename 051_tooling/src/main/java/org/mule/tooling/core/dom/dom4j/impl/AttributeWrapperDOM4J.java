package org.mule.tooling.core.dom.dom4j.impl;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.mule.tooling.core.dom.IAttributeWrapper;
import org.mule.tooling.core.dom.IElementWrapper;

/**
 * {@link IAttributeWrapper} implementation for an {@link Attribute} in a {@link DocumentWrapperDOM4J}
 * 
 */
public final class AttributeWrapperDOM4J extends AbstractNodeWrapperDOM4J implements IAttributeWrapper {

  /**
   * Kept with its concrete type, so attribute-specific calls need no cast of getNode().
   */
  private Attribute attribute;

  protected AttributeWrapperDOM4J(Attribute attribute) {
    super(attribute);
    this.attribute = attribute;
  }

  @Override
  public String getName() {
    return this.attribute.getName();
  }

  /**
   * Returns the fully qualified name, using the appropiate namespace.
   * 
   * @return the fully qualified name.
   */
  @Override
  public QName getQName() {
    // For an attribute written doc:name, this gives local part "name" and prefix "doc", together
    // with that prefix's namespace URI.
    return new QName(this.attribute.getNamespaceURI(), this.attribute.getName(), this.attribute
        .getNamespacePrefix());
  }

  /**
   * Returns the qualified name of this attribute, by prepending prefix, in case there's a prefix, to the
   * unqualified name of this attribute.
   * 
   * @return the qualified name of the attribute.
   */
  @Override
  public String getTagName() {
    return getTagName(this.attribute);
  }

  /**
   * Returns the attribute textual value (i.e. the attribute value).
   * 
   * @return the attribute value.
   */
  @Override
  public String getText() {
    return this.attribute.getText();
  }

  /**
   * "doc:name" when a prefix is present, otherwise just "name". The prefix is null-safe because
   * StringUtils.isEmpty treats null as empty.
   */
  private String getTagName(Attribute attribute) {
    String name = null;
    if (!StringUtils.isEmpty(attribute.getNamespacePrefix())) {
      name = attribute.getNamespacePrefix() + ":" + attribute.getName();
    } else {
      name = attribute.getName();
    }
    return name;
  }

  @Override
  public IElementWrapper getParent() {
    // Returns null for an attribute that is not attached to an element.
    return DOM4JFactory.wrapElement(this.attribute.getParent());
  }

}
