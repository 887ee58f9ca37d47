/*
 * Exposes a breakpoint editor's widgets to its callers: the breakpoint check-box table, the
 * conditional toggle button, and the conditional script editor, which can be created or removed.
 */
package org.mule.tooling.ui.contribution.debugger.view;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.widgets.Button;
import org.mule.tooling.ui.contribution.debugger.view.impl.ScriptEditorComposite;

public interface IMuleBreakpointEditor {

  CheckboxTableViewer getBreakpointTable();

  Button getConditional();

  ScriptEditorComposite getConditionalScript();

  ScriptEditorComposite createConditionalScript();

  void removeConditionalScript();
}
