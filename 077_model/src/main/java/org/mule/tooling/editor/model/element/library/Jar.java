// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element.library;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Binds jar, a library entry with a class name and a file name, both optional attributes.
 */
@XmlRootElement(name = "jar")
public class Jar extends AbstractBaseLibrary {

  /**
   * Both strings are stored as written; this class neither checks that fileName exists nor that
   * className names a real class.
   */
  private String className;
  private String fileName;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  @XmlAttribute
  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  @XmlAttribute
  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
}
