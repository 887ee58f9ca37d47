// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlTransient;

import org.mule.tooling.editor.model.AbstractBaseEditorElement;

/**
 * An element that stands inside another one (a field, a group, a library...).
 */
@XmlTransient
public abstract class BaseChildEditorElement extends AbstractBaseEditorElement {

  /**
   * Written as the name attribute; this class does not check whether it is null or unique among
   * siblings.
   */
  private String name;
  /**
   * Boxed; a missing required attribute yields null, not false.
   */
  private Boolean required;
  /**
   * Each entry is one components child element. The list starts empty, so a subclass such as Case
   * has a usable list even when the XML has no components.
   */
  private List<org.mule.tooling.editor.model.element.component.EditorComponent> components = new ArrayList<>();

  @XmlAttribute
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @XmlAttribute
  public Boolean getRequired() {
    return required;
  }

  public void setRequired(Boolean required) {
    this.required = required;
  }

  /**
   * A named element list, not an any-element list, so only children called components are read
   * into it.
   */
  @XmlElement
  public List<org.mule.tooling.editor.model.element.component.EditorComponent> getComponents() {
    return components;
  }

  public void setComponents(List<org.mule.tooling.editor.model.element.component.EditorComponent> components) {
    // Stores the caller's list itself, so later changes to that list also change this element.
    this.components = components;
  }
}
