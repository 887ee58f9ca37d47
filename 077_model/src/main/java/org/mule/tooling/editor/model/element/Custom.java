// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "custom")
public class Custom extends BaseFieldEditorElement {

  private String className;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // Here this is typed Custom, which picks the visitor's Custom overload at compile time.
    visitor.visit(this);
  }

  @XmlAttribute
  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }
}
