// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.reference;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;
import org.mule.tooling.editor.model.element.BaseFieldEditorElement;

@XmlRootElement(name = "container-ref")
public class ContainerRef extends BaseFieldEditorElement {

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }
}
