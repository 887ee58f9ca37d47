// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.embedded.TextViewerOperationAction: runs one text operation of a
// viewer (undo, format, shift...), enabled while the viewer can do it.
package org.eclipse.xtext.ui.editor.embedded;

import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.ResourceAction;

public class TextViewerOperationAction extends ResourceAction implements IUpdate {

  private final ITextViewer viewer;
  private final int operationCode;

  public TextViewerOperationAction(ResourceBundle bundle, String prefix, ITextViewer viewer, int operationCode) {
    super(bundle, prefix);
    this.viewer = viewer;
    this.operationCode = operationCode;
    update();
  }

  @Override
  public void run() {
    ITextOperationTarget target = viewer.getTextOperationTarget();
    if (target != null && target.canDoOperation(operationCode)) {
      target.doOperation(operationCode);
    }
  }

  @Override
  public void update() {
    ITextOperationTarget target = viewer.getTextOperationTarget();
    setEnabled(target != null && target.canDoOperation(operationCode));
  }
}
