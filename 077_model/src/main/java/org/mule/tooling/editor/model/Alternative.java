// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;

/**
 * Binds this element to XML as "alternative", with its value held as an XML attribute.
 */
@XmlRootElement(name = "alternative")
public class Alternative extends BaseChildEditorElement {

  private String value;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // Because this has the static type Alternative here, the call resolves to the visitor's
    // visit(Alternative) overload.
    visitor.visit(this);
  }

  @XmlAttribute
  public String getValue() {
    return value;
  }

  /**
   * Value is stored as given, with no check; null is allowed.
   */
  public void setValue(String value) {
    this.value = value;
  }
}
