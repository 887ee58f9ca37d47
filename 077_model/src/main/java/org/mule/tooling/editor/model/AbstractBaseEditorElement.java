// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model;

import jakarta.xml.bind.annotation.XmlTransient;

/**
 * Base of every element of an editor definition. Elements of the same class with equal properties are equal.
 */
@XmlTransient
public abstract class AbstractBaseEditorElement implements IEditorElement {

  @Override
  public int hashCode() {
    return getClass().hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && getClass() == obj.getClass();
  }

}
