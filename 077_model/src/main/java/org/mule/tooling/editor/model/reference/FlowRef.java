// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.reference;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;
import org.mule.tooling.editor.model.element.BaseFieldEditorElement;

/**
 * Bound to the flow-ref element. Each of the three settings is an XML attribute, declared on its
 * getter; the matching setter is what JAXB fills when it reads a document.
 */
@XmlRootElement(name = "flow-ref")
public class FlowRef extends BaseFieldEditorElement {

  /**
   * These are boxed Booleans, so an attribute missing from the XML stays null rather than false. A
   * null value is also left out when the model is written back.
   */
  private Boolean supportFlow;
  private Boolean allowsCustom;
  private Boolean removeEmptyOption;

  /**
   * The visitor's FlowRef overload is chosen from the static type of this, so each subclass needs
   * its own accept.
   */
  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  @XmlAttribute
  public Boolean getSupportFlow() {
    return supportFlow;
  }

  public void setSupportFlow(Boolean supportFlow) {
    this.supportFlow = supportFlow;
  }

  @XmlAttribute
  public Boolean getAllowsCustom() {
    return allowsCustom;
  }

  public void setAllowsCustom(Boolean allowsCustom) {
    this.allowsCustom = allowsCustom;
  }

  @XmlAttribute
  public Boolean getRemoveEmptyOption() {
    return removeEmptyOption;
  }

  public void setRemoveEmptyOption(Boolean removeEmptyOption) {
    this.removeEmptyOption = removeEmptyOption;
  }
}
