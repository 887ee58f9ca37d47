package org.mule.tooling.core.dom;

import javax.xml.namespace.QName;

/**
 * Wrapper interface for a list of {@link org.dom4j.Attribute} elements.
 * 
 */
public interface IAttributeListWrapper extends Iterable<IAttributeWrapper> {

  /**
   * Returns the number of attribute elements in this list.
   * 
   * @return the number of attribute elements in this list
   */
  int size();

  /**
   * Indicates whether this list is the empty list.
   * 
   * @return true if there are no attributes, false otherwise.
   */
  boolean isEmpty();

  /**
   * Returns the attribute element matching the specifed name. If an attribute
   * is not found, an null value is returned.
   * 
   * @param name
   *            is the name of the attribute.
   * @return the {@link IAttributeWrapper} element or null.
   */
  IAttributeWrapper getByName(String name);

  /**
   * Matches on namespace URI and local part. The dom4j implementation returns null when no
   * attribute matches.
   */
  IAttributeWrapper getByName(QName qName);

}
