// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.contribution;

import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlTransient;

import org.mule.tooling.editor.model.element.BaseChildEditorElement;
import org.mule.tooling.editor.model.element.Stereotype;

/** An area of a component that holds other components (a graphical or a nested container). */
@XmlTransient
public abstract class AbstractContainer extends BaseChildEditorElement {

  private List<BaseChildEditorElement> childElements = new ArrayList<>();
  /**
   * Each entry is read from and written to its own allowedStereotypes child element, in list
   * order.
   */
  private List<Stereotype> allowedStereotypes = new ArrayList<>();
  /**
   * Kept as one raw attribute string; nothing in this class splits or checks it.
   */
  private String acceptsElements;
  /**
   * Boxed like showsResponse, so it is null when the attribute is absent and callers must treat
   * null apart from false.
   */
  private Boolean contributesToPath;
  private String pathExpression;
  private String prompt;
  /**
   * Null when the attribute is absent, so unboxing it to int without a check throws
   * NullPointerException.
   */
  private Integer rowNumber;
  private Boolean showsResponse;
  /**
   * A separate field from the xmlOrder of BaseStringEditor and ChildElement, which lie in other
   * branches of the hierarchy, so changing one never moves the others.
   */
  private Integer xmlOrder;

  @XmlAnyElement(lax = true)
  public List<BaseChildEditorElement> getChildElements() {
    return childElements;
  }

  /**
   * Stores the caller's list itself, not a copy, so later changes to that list show up in
   * getChildElements.
   */
  public void setChildElements(List<BaseChildEditorElement> childElements) {
    this.childElements = childElements;
  }

  @XmlElement
  public List<Stereotype> getAllowedStereotypes() {
    return allowedStereotypes;
  }

  public void setAllowedStereotypes(List<Stereotype> allowedStereotypes) {
    // Same rule as setChildElements: the reference is kept, so the caller and this container share
    // one list.
    this.allowedStereotypes = allowedStereotypes;
  }

  @XmlAttribute
  public String getAcceptsElements() {
    return acceptsElements;
  }

  public void setAcceptsElements(String acceptsElements) {
    this.acceptsElements = acceptsElements;
  }

  @XmlAttribute
  public Boolean getContributesToPath() {
    return contributesToPath;
  }

  public void setContributesToPath(Boolean contributesToPath) {
    this.contributesToPath = contributesToPath;
  }

  @XmlAttribute
  public String getPathExpression() {
    return pathExpression;
  }

  public void setPathExpression(String pathExpression) {
    this.pathExpression = pathExpression;
  }

  @XmlAttribute
  public String getPrompt() {
    return prompt;
  }

  public void setPrompt(String prompt) {
    this.prompt = prompt;
  }

  @XmlAttribute
  public Integer getRowNumber() {
    return rowNumber;
  }

  public void setRowNumber(Integer rowNumber) {
    this.rowNumber = rowNumber;
  }

  @XmlAttribute
  public Boolean getShowsResponse() {
    return showsResponse;
  }

  public void setShowsResponse(Boolean showsResponse) {
    this.showsResponse = showsResponse;
  }

  @XmlAttribute
  public Integer getXmlOrder() {
    return xmlOrder;
  }

  public void setXmlOrder(Integer xmlOrder) {
    this.xmlOrder = xmlOrder;
  }
}
