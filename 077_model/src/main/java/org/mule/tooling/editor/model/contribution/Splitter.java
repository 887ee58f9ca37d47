// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.contribution;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Declares the same three attributes as Container but is a sibling class, so a change to
 * Container's fields does not reach it.
 */
@XmlRootElement(name = "splitter")
public class Splitter extends AbstractContributionEditorElement {

  private String acceptedByElements;
  private String titleColor;
  /**
   * Separate from Container.pathExpression and AbstractContainer.pathExpression; no state is
   * shared among them.
   */
  private String pathExpression;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    // Selects the Splitter overload of the visitor.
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
}
