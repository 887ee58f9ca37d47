// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.contribution;

import jakarta.xml.bind.annotation.XmlAttribute;

/** An error type that a component can raise: NAMESPACE:TYPE. */
public class ErrorType {

  private String namespace;
  private String type;

  public ErrorType() {}

  public ErrorType(String namespace, String type) {
    this.namespace = namespace;
    this.type = type;
  }

  @XmlAttribute
  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  @XmlAttribute
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
