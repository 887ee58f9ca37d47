/*
 * Wraps one XMLBeans global element declaration and exposes only its qualified name, read from the
 * wrapped element on every call.
 */
package org.mule.tooling.mule.xml.schemas;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;

public class MuleSchemaGlobalElement {

  private SchemaGlobalElement schemaGlobalElement;

  public MuleSchemaGlobalElement(SchemaGlobalElement schemaGlobalElement) {
    super();
    this.schemaGlobalElement = schemaGlobalElement;
  }

  public QName getName() {
    return schemaGlobalElement.getName();
  }

}
