// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "group")
public class Group extends BaseChildEditorElement {

  private String id;

  /**
   * Children stay in document order; the field starts empty, so a childless group yields an empty
   * list rather than null.
   */
  private List<BaseChildEditorElement> childElements = new ArrayList<>();

  /**
   * Lax matching: a child named like a root element known to the JAXB context becomes that class,
   * while an unknown one stays a DOM element despite the list's declared type.
   */
  @XmlAnyElement(lax = true)
  public List<BaseChildEditorElement> getChildElements() {
    return childElements;
  }

  public void setChildElements(List<BaseChildEditorElement> childElements) {
    this.childElements = childElements;
  }

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  @XmlAttribute
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
}
