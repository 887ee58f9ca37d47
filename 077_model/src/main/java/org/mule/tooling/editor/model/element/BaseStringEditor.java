// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlTransient;

/**
 * A field edited as text.
 */
@XmlTransient
public abstract class BaseStringEditor extends BaseFieldEditorElement {

  /**
   * A text default; compare BooleanEditor, which narrows defaultValue to Boolean.
   */
  private String defaultValue;
  /**
   * Like isTypeChooser, the getter getIsToElement keeps the is prefix, so the attribute is
   * isToElement.
   */
  private Boolean isToElement;
  private String nestedName;
  /**
   * Only a flag is stored here; this class does not wrap any text in CDATA itself.
   */
  private Boolean wrapWithCDATA;
  /**
   * A separate field from AbstractContainer.xmlOrder and ChildElement.xmlOrder, and null when
   * absent.
   */
  private Integer xmlOrder;

  @XmlAttribute
  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  @XmlAttribute
  public Boolean getIsToElement() {
    return isToElement;
  }

  public void setIsToElement(Boolean isToElement) {
    this.isToElement = isToElement;
  }

  @XmlAttribute
  public String getNestedName() {
    return nestedName;
  }

  public void setNestedName(String nestedName) {
    this.nestedName = nestedName;
  }

  @XmlAttribute
  public Boolean getWrapWithCDATA() {
    return wrapWithCDATA;
  }

  public void setWrapWithCDATA(Boolean wrapWithCDATA) {
    this.wrapWithCDATA = wrapWithCDATA;
  }

  @XmlAttribute
  public Integer getXmlOrder() {
    return xmlOrder;
  }

  public void setXmlOrder(Integer xmlOrder) {
    this.xmlOrder = xmlOrder;
  }
}
