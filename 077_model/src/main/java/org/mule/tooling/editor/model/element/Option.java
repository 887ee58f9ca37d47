// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Binds option; EnumEditor's options list holds these, though there they are read from children
 * named options.
 */
@XmlRootElement(name = "option")
public class Option extends BaseFieldEditorElement {

  /**
   * Text stored as written; null when the attribute is absent.
   */
  private String value;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  @XmlAttribute
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
