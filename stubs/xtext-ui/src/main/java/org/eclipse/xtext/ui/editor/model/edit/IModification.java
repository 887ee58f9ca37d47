// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.model.edit.IModification: one change a quick fix makes.
package org.eclipse.xtext.ui.editor.model.edit;

public interface IModification {

  void apply(IModificationContext context) throws Exception;
}
