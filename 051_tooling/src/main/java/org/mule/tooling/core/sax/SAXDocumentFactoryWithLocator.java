/*
 * A dom4j document factory that builds every element as an ElementWithLocation0. Attributes are
 * made exactly as the base factory makes them.
 */
package org.mule.tooling.core.sax;

import org.dom4j.Attribute;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.QName;

public class SAXDocumentFactoryWithLocator extends DocumentFactory {
    private static final long serialVersionUID = -4894762026102321310L;

	@Override
      public Element createElement(QName qname) {
    	  return new ElementWithLocation0(qname);
      }
     
    /**
     * Both attribute overloads only pass their arguments through to the base factory unchanged.
     */
    @Override
    public Attribute createAttribute(Element owner, QName qname, String value)
    {  
    	return super.createAttribute(owner, qname, value);
    }

    @Override
    public Attribute createAttribute(Element owner, String name, String value)
    {  
    	return super.createAttribute(owner, name, value);
    }

      
}
