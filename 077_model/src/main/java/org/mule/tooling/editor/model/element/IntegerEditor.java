// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "integer")
public class IntegerEditor extends BaseFieldEditorElement {

  /**
   * Integer rather than int, so an omitted defaultValue attribute reads as null instead of 0,
   * letting callers tell an absent value from an explicit 0.
   */
  private Integer defaultValue;
  /**
   * Same null-when-absent rule applies; unbox only after a null check.
   */
  private Boolean alwaysFill;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // Resolves to the visitor's IntegerEditor overload at compile time.
    visitor.visit(this);
  }

  @XmlAttribute
  public Integer getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(Integer defaultValue) {
    this.defaultValue = defaultValue;
  }

  @XmlAttribute
  public Boolean getAlwaysFill() {
    return alwaysFill;
  }

  public void setAlwaysFill(Boolean alwaysFill) {
    this.alwaysFill = alwaysFill;
  }
}
