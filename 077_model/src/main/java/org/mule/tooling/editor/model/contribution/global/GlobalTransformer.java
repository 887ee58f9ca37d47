// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.contribution.global;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "global-transformer")
public class GlobalTransformer extends AbstractGlobalElement {

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }
}
