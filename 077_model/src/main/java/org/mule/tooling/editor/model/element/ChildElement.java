// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "child-element")
public class ChildElement extends BaseChildEditorElement {

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }
}
