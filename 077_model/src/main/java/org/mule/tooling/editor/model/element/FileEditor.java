// Editor model of the studio (org.mule.tooling.editor.model), written from its callers.
package org.mule.tooling.editor.model.element;

import jakarta.xml.bind.annotation.XmlAttribute;

import jakarta.xml.bind.annotation.XmlRootElement;

import org.mule.tooling.editor.model.IEditorElementVisitor;

/**
 * Binds the file element; string-editor behavior comes from BaseStringEditor, and this class adds
 * only an extension attribute.
 */
@XmlRootElement(name = "file")
public class FileEditor extends BaseStringEditor {

  /**
   * Null when omitted; otherwise stored exactly as written in the XML.
   */
  private String extension;

  @Override
  public void accept(IEditorElementVisitor visitor) {
    visitor.visit(this);
  }

  @XmlAttribute
  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }
}
