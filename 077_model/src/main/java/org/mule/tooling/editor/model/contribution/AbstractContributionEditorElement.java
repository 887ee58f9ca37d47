// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.contribution;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlTransient;

import org.mule.tooling.editor.model.AbstractBaseEditorElement;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;

/**
 * A component that a module contributes (connector, transformer, scope, global element...) with the elements of
 * its editor.
 */
@XmlTransient
public abstract class AbstractContributionEditorElement extends AbstractBaseEditorElement {

  /**
   * Kept apart from category; nothing here derives one from the other, so a caller reading only
   * one can miss a value set in the other.
   */
  private String categories;

  /**
   * Written as the metaData attribute, so the type must be one that JAXB can turn to and from
   * attribute text.
   */
  private org.mule.tooling.editor.model.MetaDataBehaviour metaData;
  private String category;
  private String inboundLocalName;
  /**
   * Boxed, so an absent attribute gives null, which is neither true nor false; supportsOutbound
   * follows the same rule.
   */
  private Boolean supportsInbound;
  private Boolean supportsOutbound;
  /**
   * Each ErrorType becomes one errorTypes child element with namespace and type attributes. The
   * list starts empty, so a component that declares no errors yields an empty list rather than
   * null.
   */
  private List<ErrorType> errorTypes = new ArrayList<>();
  /**
   * A single child element, null when absent, unlike the list-valued allowedStereotypes of
   * AbstractContainer.
   */
  private org.mule.tooling.editor.model.element.Stereotype stereotype;

  /**
   * Collects the editor's child elements by the same lax any-element mapping as AbstractContainer,
   * so known elements such as boolean or class-name arrive as model objects.
   */
  private List<BaseChildEditorElement> childElements = new ArrayList<>();

  /**
   * Lax mode unmarshals a child into an object only when its element name matches a known root
   * element.
   */
  @XmlAnyElement(lax = true)
  public List<BaseChildEditorElement> getChildElements() {
    return childElements;
  }

  public void setChildElements(List<BaseChildEditorElement> childElements) {
    this.childElements = childElements;
  }

  @XmlAttribute
  public org.mule.tooling.editor.model.MetaDataBehaviour getMetaData() {
    return metaData;
  }

  public void setMetaData(org.mule.tooling.editor.model.MetaDataBehaviour metaData) {
    this.metaData = metaData;
  }

  @XmlAttribute
  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  @XmlAttribute
  public String getInboundLocalName() {
    return inboundLocalName;
  }

  public void setInboundLocalName(String inboundLocalName) {
    this.inboundLocalName = inboundLocalName;
  }

  @XmlAttribute
  public Boolean getSupportsInbound() {
    return supportsInbound;
  }

  public void setSupportsInbound(Boolean supportsInbound) {
    this.supportsInbound = supportsInbound;
  }

  @XmlAttribute
  public Boolean getSupportsOutbound() {
    return supportsOutbound;
  }

  public void setSupportsOutbound(Boolean supportsOutbound) {
    this.supportsOutbound = supportsOutbound;
  }

  @XmlElement
  public List<ErrorType> getErrorTypes() {
    return errorTypes;
  }

  /**
   * Keeps the given list reference, so the caller and this element share one list afterwards.
   */
  public void setErrorTypes(List<ErrorType> errorTypes) {
    this.errorTypes = errorTypes;
  }

  @XmlElement
  public org.mule.tooling.editor.model.element.Stereotype getStereotype() {
    return stereotype;
  }

  public void setStereotype(org.mule.tooling.editor.model.element.Stereotype stereotype) {
    this.stereotype = stereotype;
  }

  @XmlAttribute
  public String getCategories() {
    return categories;
  }

  public void setCategories(String categories) {
    this.categories = categories;
  }
}
