// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.quickfix.IssueResolution: one named fix of an issue, applied
// through its modification.
package org.eclipse.xtext.ui.editor.quickfix;

import org.eclipse.xtext.ui.editor.model.edit.IModification;
import org.eclipse.xtext.ui.editor.model.edit.IModificationContext;

public class IssueResolution {

  private final String label;
  private final String description;
  private final String image;
  private final IModificationContext modificationContext;
  private final IModification modification;

  public IssueResolution(String label, String description, String image, IModificationContext modificationContext,
                         IModification modification) {
    this.label = label;
    this.description = description;
    this.image = image;
    this.modificationContext = modificationContext;
    this.modification = modification;
  }

  public String getLabel() {
    return label;
  }

  public String getDescription() {
    return description;
  }

  public String getImage() {
    return image;
  }

  public void apply() {
    try {
      modification.apply(modificationContext);
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      // Only checked exceptions are wrapped here, in IllegalStateException; Xtext wraps every
      // exception, runtime ones too, in EMF's WrappedException.
      throw new IllegalStateException(e);
    }
  }
}
