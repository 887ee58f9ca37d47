// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.ISourceViewerAware: an action that is handed its source viewer.
package org.eclipse.xtext.ui.editor;

import org.eclipse.jface.text.source.ISourceViewer;

public interface ISourceViewerAware {

  void setSourceViewer(ISourceViewer sourceViewer);
}
