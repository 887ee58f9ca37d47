/*
 * Gives editor actions access to the DFL editor they act on.
 */
package org.mule.tooling.ui.dfl.contribution.editor.action;

import org.mule.tooling.dfl.ui.DFLEditor;

public interface IDFLEditorProvider {
  public DFLEditor getEditor();

}
