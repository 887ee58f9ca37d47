// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Maps the class-name element and inherits the text-field attributes of BaseStringEditor, such as
 * defaultValue and wrapWithCDATA.
 */
@XmlRootElement(name = "class-name")
public class ClassNameEditor extends BaseStringEditor {

  /**
   * A raw attribute string that is null when absent; nothing in this class checks or resolves it.
   */
  private String assignableFrom;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  @XmlAttribute
  public String getAssignableFrom() {
    return assignableFrom;
  }

  public void setAssignableFrom(String assignableFrom) {
    this.assignableFrom = assignableFrom;
  }
}
