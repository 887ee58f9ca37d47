/*
 * Contract for resolving a global schema element by its qualified name, with lookup failures
 * reported as XmlException.
 */
package org.mule.extension.salesforce.internal.metadata.wsdlinvoker;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.XmlException;

public interface SchemaProvider {

  SchemaGlobalElement findRootElement(QName rootElementName) throws XmlException;
}
