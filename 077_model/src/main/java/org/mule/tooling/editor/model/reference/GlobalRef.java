// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.reference;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;
import org.mule.tooling.editor.model.element.BaseFieldEditorElement;

/**
 * Bound to the global-ref element. requiredType and topAnchor are plain string attributes that
 * stay null when absent; JAXB fills them through the setters.
 */
@XmlRootElement(name = "global-ref")
public class GlobalRef extends BaseFieldEditorElement {

  private String requiredType;
  private String topAnchor;

  /**
   * Dispatches to the visitor's GlobalRef overload, so a walker can handle references apart from
   * other field elements.
   */
  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  @XmlAttribute
  public String getRequiredType() {
    return requiredType;
  }

  public void setRequiredType(String requiredType) {
    this.requiredType = requiredType;
  }

  @XmlAttribute
  public String getTopAnchor() {
    return topAnchor;
  }

  public void setTopAnchor(String topAnchor) {
    this.topAnchor = topAnchor;
  }
}
