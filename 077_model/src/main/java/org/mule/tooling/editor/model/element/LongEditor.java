// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "long")
public class LongEditor extends BaseFieldEditorElement {

  /**
   * Long keeps the attribute's full 64-bit range and stays null when the attribute is omitted; a
   * value like 5000000000 fits here but not in IntegerEditor's Integer.
   */
  private Long defaultValue;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // Picks the LongEditor overload of visit.
    visitor.visit(this);
  }

  @XmlAttribute
  public Long getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(Long defaultValue) {
    this.defaultValue = defaultValue;
  }
}
