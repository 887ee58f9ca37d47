// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.contribution;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Maps the nested element; its four extra attributes sit beside the inherited contribution
 * attributes and child list.
 */
@XmlRootElement(name = "nested")
public class Nested extends AbstractContributionEditorElement {

  /**
   * Boxed, so an absent attribute is null rather than false.
   */
  private Boolean ignoreInHierarchy;
  private String specialValuePersistence;
  /**
   * Null when absent, so unboxing it without a check throws NullPointerException; no range is
   * checked here, which leaves zero or negative heights unrejected.
   */
  private Integer windowHeight;
  /**
   * The getter getXmlname gives the property name xmlname, so the XML attribute is spelled all in
   * lower case.
   */
  private String xmlname;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  @XmlAttribute
  public Boolean getIgnoreInHierarchy() {
    return ignoreInHierarchy;
  }

  public void setIgnoreInHierarchy(Boolean ignoreInHierarchy) {
    this.ignoreInHierarchy = ignoreInHierarchy;
  }

  @XmlAttribute
  public String getSpecialValuePersistence() {
    return specialValuePersistence;
  }

  public void setSpecialValuePersistence(String specialValuePersistence) {
    this.specialValuePersistence = specialValuePersistence;
  }

  @XmlAttribute
  public Integer getWindowHeight() {
    return windowHeight;
  }

  public void setWindowHeight(Integer windowHeight) {
    this.windowHeight = windowHeight;
  }

  /**
   * Renaming this getter would rename the XML attribute and break reading existing descriptors.
   */
  @XmlAttribute
  public String getXmlname() {
    return xmlname;
  }

  public void setXmlname(String xmlname) {
    this.xmlname = xmlname;
  }
}
