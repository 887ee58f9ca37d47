/*
 * Resolves global schema elements from the list of schema source strings passed to the
 * constructor, which keeps the list it is given.
 */
package org.mule.extension.salesforce.internal.metadata.wsdlinvoker;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlException;

/**
 * Helper class to create an {@link SchemaTypeSystem} out of a list schema strings
 */
public class StringBasedSchemaProvider implements SchemaProvider {

  private List<String> schemas;

  public StringBasedSchemaProvider(List<String> schemas) {
    this.schemas = schemas;
  }

  @Override
  public SchemaGlobalElement findRootElement(QName rootElementName) throws XmlException {
    // The type system is rebuilt from the strings on every call, and nothing is cached between
    // lookups.
    SchemaTypeSystem schemaTypeLoader = SchemaUtils.getSchemaTypeSystem(schemas);
    return schemaTypeLoader.findElement(rootElementName);
  }
}
