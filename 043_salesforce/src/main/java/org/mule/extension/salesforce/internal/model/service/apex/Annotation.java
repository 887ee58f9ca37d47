/*
 * Serializable holder for one parsed Apex annotation: its name and at most one key/value
 * attribute, which toString renders back in annotation form.
 */
package org.mule.extension.salesforce.internal.model.service.apex;

import java.io.Serializable;

/**
 * An annotation of an Apex class or method, such as @RestResource(urlMapping='/Account/*') or @HttpGet: its name and
 * its one attribute.
 */
public class Annotation implements Serializable {

  private static final long serialVersionUID = 1L;

  private String qualifiedName;
  private String attributeKey;
  private String attributeValue;

  public String getQualifiedName() {
    return qualifiedName;
  }

  public void setQualifiedName(String qualifiedName) {
    this.qualifiedName = qualifiedName;
  }

  public String getAttributeKey() {
    return attributeKey;
  }

  public void setAttributeKey(String attributeKey) {
    this.attributeKey = attributeKey;
  }

  public String getAttributeValue() {
    return attributeValue;
  }

  public void setAttributeValue(String attributeValue) {
    this.attributeValue = attributeValue;
  }

  @Override
  public String toString() {
    return "@" + qualifiedName + (attributeKey != null ? "(" + attributeKey + "=" + attributeValue + ")" : "");
  }
}
