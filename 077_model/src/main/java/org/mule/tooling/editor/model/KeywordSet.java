// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;

@XmlRootElement(name = "keyword-set")
public class KeywordSet extends BaseChildEditorElement {

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }
}
