// Stand-in for outside code: org.mule.tooling.client.api.extension.model.XmlDslModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;

/** How an extension appears in XML: its schema file among others. */
public class XmlDslModel implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String xsdFileName;

  public XmlDslModel(String xsdFileName) {
    this.xsdFileName = xsdFileName;
  }

  public String getXsdFileName() {
    return xsdFileName;
  }

  private String prefix;
  private String namespace;
  private String schemaVersion;
  private String schemaLocation;

  public XmlDslModel(String prefix, String namespace, String schemaVersion, String schemaLocation, String xsdFileName) {
    this(xsdFileName);
    this.prefix = prefix;
    this.namespace = namespace;
    this.schemaVersion = schemaVersion;
    this.schemaLocation = schemaLocation;
  }

  public XmlDslModel(String xsdFileName, String prefix, String namespace, String schemaLocation) {
    this(xsdFileName);
    this.prefix = prefix;
    this.namespace = namespace;
    this.schemaLocation = schemaLocation;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getSchemaVersion() {
    return schemaVersion;
  }

  public String getSchemaLocation() {
    return schemaLocation;
  }
}
