// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element.library;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;
import org.mule.tooling.editor.model.element.BaseChildEditorElement;

@XmlRootElement(name = "required-libraries")
public class RequiredLibraries extends BaseChildEditorElement {

  /**
   * Starts empty, so a required-libraries element with no children gives an empty list rather than
   * null.
   */
  private List<AbstractLibrary> libraries = new ArrayList<>();

  /**
   * Lax matching maps a child such as library-set to LibrarySet when that class is known to the
   * JAXB context; unknown children stay DOM elements in this list.
   */
  @XmlAnyElement(lax = true)
  public List<AbstractLibrary> getLibraries() {
    return libraries;
  }

  public void setLibraries(List<AbstractLibrary> libraries) {
    this.libraries = libraries;
  }

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }
}
