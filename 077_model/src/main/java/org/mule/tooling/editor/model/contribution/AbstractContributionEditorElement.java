// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.contribution;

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

  private List<BaseChildEditorElement> childElements = new ArrayList<>();

  @XmlAnyElement(lax = true)
  public List<BaseChildEditorElement> getChildElements() {
    return childElements;
  }

  public void setChildElements(List<BaseChildEditorElement> childElements) {
    this.childElements = childElements;
  }

}
