// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "group-tabs")
public class GroupTabs extends BaseChildEditorElement {

  private List<TabItem> childElements = new ArrayList<>();

  /**
   * The List<TabItem> type is not enforced while unmarshalling: lax matching accepts any known
   * root element, not only tab-item, and keeps unknown children as DOM elements, so casting each
   * entry to TabItem can fail.
   */
  @XmlAnyElement(lax = true)
  public List<TabItem> getChildElements() {
    return childElements;
  }

  public void setChildElements(List<TabItem> childElements) {
    this.childElements = childElements;
  }

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }
}
