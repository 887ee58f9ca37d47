// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element.component;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * The component a type chooser shows.
 */
public class TypeChooserComponent extends EditorComponent {

  private String keyParts;
  private String prerequisites;

  @XmlAttribute
  public String getKeyParts() {
    return keyParts;
  }

  public void setKeyParts(String keyParts) {
    this.keyParts = keyParts;
  }

  @XmlAttribute
  public String getPrerequisites() {
    return prerequisites;
  }

  public void setPrerequisites(String prerequisites) {
    this.prerequisites = prerequisites;
  }
}
