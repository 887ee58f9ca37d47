// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Binds string; adds four optional attributes to BaseStringEditor, each null when absent from the
 * XML.
 */
@XmlRootElement(name = "string")
public class StringEditor extends BaseStringEditor {

  /**
   * Held as plain text; nothing in this class loads, runs or validates the named validator or
   * modifier.
   */
  private String customValidator;
  private String loadValueModifier;
  private Boolean singeLineForExpressions;
  /**
   * Free text; no allowed set of values is checked here.
   */
  private String valuePersistence;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  @XmlAttribute
  public String getCustomValidator() {
    return customValidator;
  }

  public void setCustomValidator(String customValidator) {
    this.customValidator = customValidator;
  }

  @XmlAttribute
  public String getLoadValueModifier() {
    return loadValueModifier;
  }

  public void setLoadValueModifier(String loadValueModifier) {
    this.loadValueModifier = loadValueModifier;
  }

  /**
   * JAXB takes the attribute name from this getter, so renaming the property changes the XML name,
   * and files that spell it singeLineForExpressions would stop binding.
   */
  @XmlAttribute
  public Boolean getSingeLineForExpressions() {
    return singeLineForExpressions;
  }

  public void setSingeLineForExpressions(Boolean singeLineForExpressions) {
    this.singeLineForExpressions = singeLineForExpressions;
  }

  @XmlAttribute
  public String getValuePersistence() {
    return valuePersistence;
  }

  public void setValuePersistence(String valuePersistence) {
    this.valuePersistence = valuePersistence;
  }
}
