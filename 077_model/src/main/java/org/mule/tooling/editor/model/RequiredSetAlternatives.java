// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;

/**
 * Maps the required-set-alternatives XML element; it also carries the name, required flag and
 * components that it inherits from BaseChildEditorElement.
 */
@XmlRootElement(name = "required-set-alternatives")
public class RequiredSetAlternatives extends BaseChildEditorElement {

  /**
   * Boxed, so it stays null when the exclusive attribute is absent, and unboxing it without a
   * check throws NullPointerException.
   */
  private Boolean exclusive;
  /**
   * Starts empty, so an element with no alternatives yields an empty list rather than null, unless
   * setAlternatives is given null.
   */
  private List<Alternative> alternatives = new ArrayList<>();

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // Double dispatch: the static type of this selects the visitor overload for this class.
    visitor.visit(this);
  }

  @XmlAttribute
  public Boolean getExclusive() {
    return exclusive;
  }

  public void setExclusive(Boolean exclusive) {
    this.exclusive = exclusive;
  }

  @XmlElement
  public List<Alternative> getAlternatives() {
    return alternatives;
  }

  public void setAlternatives(List<Alternative> alternatives) {
    this.alternatives = alternatives;
  }
}
