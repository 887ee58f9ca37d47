// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "switch-case")
public class SwitchCase extends BaseChildEditorElement {

  /**
   * Kept in document order, and empty rather than null when no children are present.
   */
  private List<Case> cases = new ArrayList<>();

  /**
   * Lax binding: children not resolvable through the JAXB context remain DOM elements, despite the
   * declared List<Case>.
   */
  @XmlAnyElement(lax = true)
  public List<Case> getCases() {
    return cases;
  }

  public void setCases(List<Case> cases) {
    this.cases = cases;
  }

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // Dispatches to the SwitchCase visit overload.
    visitor.visit(this);
  }
}
