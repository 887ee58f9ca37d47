// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.contribution;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Maps the endpoint element and adds a single defaultMep attribute to the inherited contribution
 * attributes.
 */
@XmlRootElement(name = "endpoint")
public class Endpoint extends AbstractContributionEditorElement {

  /**
   * Null when the defaultMep attribute is absent; this class supplies no fallback.
   */
  private org.mule.tooling.editor.model.MessageExchangePattern defaultMep;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * Written as the defaultMep attribute, so its type must be one that JAXB can turn to and from
   * text.
   */
  @XmlAttribute
  public org.mule.tooling.editor.model.MessageExchangePattern getDefaultMep() {
    return defaultMep;
  }

  public void setDefaultMep(org.mule.tooling.editor.model.MessageExchangePattern defaultMep) {
    this.defaultMep = defaultMep;
  }
}
