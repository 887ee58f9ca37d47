// Stand-in for outside code: org.mule.runtime.api.meta.model.XmlDslModel, with the members its callers use.
package org.mule.runtime.api.meta.model;

import java.io.Serializable;

/** How an extension shows in XML: its prefix and namespace. */
public class XmlDslModel implements Serializable {

  private final String prefix;
  private final String namespace;

  public XmlDslModel(String prefix, String namespace) {
    this.prefix = prefix;
    this.namespace = namespace;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getNamespace() {
    return namespace;
  }

  private String schemaVersion;
  private String schemaLocation;
  private String xsdFileName;

  /** The version of the extension's schema. */
  public String getSchemaVersion() {
    return schemaVersion;
  }

  /** Where the extension's schema is published. */
  public String getSchemaLocation() {
    return schemaLocation;
  }

  /** The file name of the extension's schema (the last segment of its location when not given). */
  public String getXsdFileName() {
    if (xsdFileName == null && schemaLocation != null) {
      return schemaLocation.substring(schemaLocation.lastIndexOf('/') + 1);
    }
    return xsdFileName;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private String prefix;
    private String namespace;
    private String schemaVersion;
    private String schemaLocation;
    private String xsdFileName;

    public Builder setPrefix(String prefix) {
      this.prefix = prefix;
      return this;
    }

    public Builder setNamespace(String namespace) {
      this.namespace = namespace;
      return this;
    }

    public Builder setSchemaVersion(String schemaVersion) {
      this.schemaVersion = schemaVersion;
      return this;
    }

    public Builder setSchemaLocation(String schemaLocation) {
      this.schemaLocation = schemaLocation;
      return this;
    }

    public Builder setXsdFileName(String xsdFileName) {
      this.xsdFileName = xsdFileName;
      return this;
    }

    public XmlDslModel build() {
      XmlDslModel model = new XmlDslModel(prefix, namespace);
      model.schemaVersion = schemaVersion;
      model.schemaLocation = schemaLocation;
      model.xsdFileName = xsdFileName;
      return model;
    }
  }
}
