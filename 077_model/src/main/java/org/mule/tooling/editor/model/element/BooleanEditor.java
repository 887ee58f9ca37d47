// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Maps the boolean element; it extends BaseFieldEditorElement, not BaseStringEditor, so it has
 * none of the string editor attributes.
 */
@XmlRootElement(name = "boolean")
public class BooleanEditor extends BaseFieldEditorElement {

  /**
   * Boxed, so an absent defaultValue gives null, a third state besides true and false.
   */
  private Boolean defaultValue;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  @XmlAttribute
  public Boolean getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(Boolean defaultValue) {
    this.defaultValue = defaultValue;
  }
}
