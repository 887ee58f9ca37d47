// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element.library;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

@XmlRootElement(name = "native-library")
public class NativeLibrary extends AbstractBaseLibrary {

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }
}
