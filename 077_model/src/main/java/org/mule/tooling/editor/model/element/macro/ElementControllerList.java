// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element.macro;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;
import org.mule.tooling.editor.model.element.BaseFieldEditorElement;

/**
 * Binds element-controller-list; its three name attributes are plain strings, each null when the
 * XML omits it.
 */
@XmlRootElement(name = "element-controller-list")
public class ElementControllerList extends BaseFieldEditorElement {

  /**
   * Stored independently; no check ties the three names to each other.
   */
  private String itemName;
  private String listName;
  private String localName;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // Uses the ElementControllerList overload; the other element-controller classes each have
    // their own accept and are not subclasses of this one.
    visitor.visit(this);
  }

  @XmlAttribute
  public String getItemName() {
    return itemName;
  }

  public void setItemName(String itemName) {
    this.itemName = itemName;
  }

  @XmlAttribute
  public String getListName() {
    return listName;
  }

  public void setListName(String listName) {
    this.listName = listName;
  }

  @XmlAttribute
  public String getLocalName() {
    return localName;
  }

  public void setLocalName(String localName) {
    this.localName = localName;
  }
}
