// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.IXtextEditorCallback: told when an editor's part is made and
// before it is disposed.
package org.eclipse.xtext.ui.editor;

public interface IXtextEditorCallback {

  void afterCreatePartControl(XtextEditor editor);

  void beforeDispose(XtextEditor editor);

  class NullImpl implements IXtextEditorCallback {

    @Override
    public void afterCreatePartControl(XtextEditor editor) {}

    @Override
    public void beforeDispose(XtextEditor editor) {}
  }
}
