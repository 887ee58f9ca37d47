// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorModelAccess: reads and replaces the
// editable part of an embedded editor whose document may carry a hidden prefix and suffix.
package org.eclipse.xtext.ui.editor.embedded;

import org.eclipse.jface.text.IRegion;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.ui.editor.model.XtextDocument;

public class EmbeddedEditorModelAccess {

  private final XtextSourceViewer viewer;
  private final XtextDocument document;
  private final boolean insertLineBreaks;

  public EmbeddedEditorModelAccess(XtextSourceViewer viewer, XtextDocument document, boolean insertLineBreaks) {
    this.viewer = viewer;
    this.document = document;
    this.insertLineBreaks = insertLineBreaks;
  }

  public String getEditablePart() {
    IRegion visible = viewer.getVisibleRegion();
    return document.get().substring(visible.getOffset(), visible.getOffset() + visible.getLength());
  }

  public String getSerializedModel() {
    return document.get();
  }

  public void updateModel(String prefix, String editablePart, String suffix) {
    String separator = insertLineBreaks ? "\n" : "";
    String head = prefix.isEmpty() ? "" : prefix + separator;
    String tail = suffix.isEmpty() ? "" : separator + suffix;
    document.set(head + editablePart + tail);
    viewer.setVisibleRegion(head.length(), editablePart.length());
  }

  public void updateModel(String editablePart) {
    IRegion visible = viewer.getVisibleRegion();
    String text = document.get();
    String prefix = text.substring(0, visible.getOffset());
    String suffix = text.substring(visible.getOffset() + visible.getLength());
    document.set(prefix + editablePart + suffix);
    viewer.setVisibleRegion(prefix.length(), editablePart.length());
  }
}
