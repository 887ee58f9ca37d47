/*
 * Builds a nameless dom4j element that carries the given element's attributes, except those whose
 * qualified name starts with a semicolon.
 */
package org.mule.tooling.core.builder;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.tree.BaseElement;

class ProxyElement extends BaseElement implements Element
{
  private static final QName noName;

  static
  {
    QName staticNullQName = null;
    noName = staticNullQName;
  }

  public ProxyElement(Element orig)
  {
    super(noName);
    List<Attribute> attributes = new ArrayList<Attribute>();
    for(int i=0;i<orig.attributeCount();i++)
    {
      Attribute attribute = orig.attribute(i);
      // Kept attributes stay in their original order and are the same objects as in the source
      // element.
      if(!attribute.getQualifiedName().startsWith(";"))
        attributes.add(attribute);
    }
    this.attributes = attributes;
  }
}
