// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Maps the child-element element; all six extra attributes are boxed or strings and stay null when
 * absent.
 */
@XmlRootElement(name = "child-element")
public class ChildElement extends BaseChildEditorElement {

  /**
   * Null when the attribute is absent, so callers must choose a fallback before unboxing.
   */
  private Boolean allowMultiple;
  /**
   * A flag, while allowedSubTypes is a raw string; nothing in this class parses that string or
   * requires the flag to be set before it is used.
   */
  private Boolean allowSubTypes;
  private String allowedSubTypes;
  /**
   * Null when absent; this class checks no range.
   */
  private Integer indentation;
  private Boolean inplace;
  /**
   * Its own field, unrelated to the xmlOrder fields of AbstractContainer and BaseStringEditor.
   */
  private Integer xmlOrder;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // Selects the ChildElement overload of the visitor.
    visitor.visit(this);
  }

  @XmlAttribute
  public Boolean getAllowMultiple() {
    return allowMultiple;
  }

  public void setAllowMultiple(Boolean allowMultiple) {
    this.allowMultiple = allowMultiple;
  }

  @XmlAttribute
  public Boolean getAllowSubTypes() {
    return allowSubTypes;
  }

  public void setAllowSubTypes(Boolean allowSubTypes) {
    this.allowSubTypes = allowSubTypes;
  }

  @XmlAttribute
  public String getAllowedSubTypes() {
    return allowedSubTypes;
  }

  public void setAllowedSubTypes(String allowedSubTypes) {
    this.allowedSubTypes = allowedSubTypes;
  }

  @XmlAttribute
  public Integer getIndentation() {
    return indentation;
  }

  public void setIndentation(Integer indentation) {
    this.indentation = indentation;
  }

  @XmlAttribute
  public Boolean getInplace() {
    return inplace;
  }

  public void setInplace(Boolean inplace) {
    this.inplace = inplace;
  }

  @XmlAttribute
  public Integer getXmlOrder() {
    return xmlOrder;
  }

  public void setXmlOrder(Integer xmlOrder) {
    this.xmlOrder = xmlOrder;
  }
}
