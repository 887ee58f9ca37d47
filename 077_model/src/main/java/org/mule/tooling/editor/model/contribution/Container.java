// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.contribution;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Extends AbstractContributionEditorElement, not AbstractContainer, so it inherits none of
 * acceptsElements, rowNumber or the other container attributes.
 */
@XmlRootElement(name = "container")
public class Container extends AbstractContributionEditorElement {

  /**
   * A raw attribute string; this class neither parses nor checks its content.
   */
  private String acceptedByElements;
  private String titleColor;
  /**
   * Its own field, with no shared state with the pathExpression of AbstractContainer or Splitter,
   * so setting one leaves the others unchanged.
   */
  private String pathExpression;
  /**
   * All six attributes are plain strings and stay null when absent from the XML.
   */
  private String containerBehavior;
  /**
   * Only a string is stored here; nothing in this class resolves it to a nested element.
   */
  private String defaultNestedContainer;
  private String displayNameAttribute;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // Selects the visitor overload for Container, not the one for its abstract parent.
    visitor.visit(this);
  }

  @XmlAttribute
  public String getAcceptedByElements() {
    return acceptedByElements;
  }

  public void setAcceptedByElements(String acceptedByElements) {
    this.acceptedByElements = acceptedByElements;
  }

  @XmlAttribute
  public String getTitleColor() {
    return titleColor;
  }

  public void setTitleColor(String titleColor) {
    this.titleColor = titleColor;
  }

  @XmlAttribute
  public String getPathExpression() {
    return pathExpression;
  }

  public void setPathExpression(String pathExpression) {
    this.pathExpression = pathExpression;
  }

  @XmlAttribute
  public String getContainerBehavior() {
    return containerBehavior;
  }

  public void setContainerBehavior(String containerBehavior) {
    this.containerBehavior = containerBehavior;
  }

  @XmlAttribute
  public String getDefaultNestedContainer() {
    return defaultNestedContainer;
  }

  public void setDefaultNestedContainer(String defaultNestedContainer) {
    this.defaultNestedContainer = defaultNestedContainer;
  }

  @XmlAttribute
  public String getDisplayNameAttribute() {
    return displayNameAttribute;
  }

  public void setDisplayNameAttribute(String displayNameAttribute) {
    this.displayNameAttribute = displayNameAttribute;
  }
}
