// Stand-in for outside code: APIkit for SOAP's org.mule.soapkit.xml.generator.utils.NamespaceConstants.
package org.mule.soapkit.xml.generator.utils;

import org.jdom2.Namespace;

/**
 * The namespaces of the elements the scaffolder writes, with their schema locations.
 */
public enum NamespaceConstants {

  MULE("", "http://www.garletia.org/schema/mule/core", "http://www.garletia.org/schema/mule/core/current/mule.xsd"),
  HTTP("http", "http://www.garletia.org/schema/mule/http", "http://www.garletia.org/schema/mule/http/current/mule-http.xsd"),
  SOAPKIT("apikit-soap", "http://www.garletia.org/schema/mule/apikit-soap", "http://www.garletia.org/schema/mule/apikit-soap/current/mule-apikit-soap.xsd"),
  XSI("xsi", "http://www.w3.org/2001/XMLSchema-instance", null);

  private final Namespace namespace;
  private final String schemaLocation;

  NamespaceConstants(String prefix, String uri, String schemaLocation) {
    this.namespace = Namespace.getNamespace(prefix, uri);
    this.schemaLocation = schemaLocation;
  }

  public Namespace getNamespace() {
    return namespace;
  }

  public String getSchemaLocation() {
    return schemaLocation;
  }
}
