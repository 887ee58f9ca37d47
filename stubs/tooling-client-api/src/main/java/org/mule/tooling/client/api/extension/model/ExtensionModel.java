// Stand-in for outside code: org.mule.tooling.client.api.extension.model.ExtensionModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model;

import java.io.Serializable;

/** The model of an extension (connector or module). */
public class ExtensionModel implements Serializable {

  private final String name;

  public ExtensionModel(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  private XmlDslModel xmlDslModel;

  public ExtensionModel(String name, XmlDslModel xmlDslModel) {
    this(name);
    this.xmlDslModel = xmlDslModel;
  }

  public XmlDslModel getXmlDslModel() {
    return xmlDslModel;
  }

  private java.util.Set<String> supportedJavaVersions = java.util.Collections.emptySet();

  /** The Java versions ("1.8", "11", "17"...) the extension runs on. */
  public java.util.Set<String> getSupportedJavaVersions() {
    return supportedJavaVersions;
  }

  public void setSupportedJavaVersions(java.util.Set<String> supportedJavaVersions) {
    this.supportedJavaVersions = supportedJavaVersions;
  }
}
