// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.XtextSourceViewer: the platform's projection viewer, made by
// a factory that a language may bind.
package org.eclipse.xtext.ui.editor;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

public class XtextSourceViewer extends ProjectionViewer {

  public XtextSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler,
                           boolean showsAnnotationOverview, int styles) {
    super(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
  }

  public interface Factory {
    XtextSourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler,
                                         boolean showsAnnotationOverview, int styles);
  }

  public static class DefaultFactory implements Factory {

    @Override
    public XtextSourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler,
                                                boolean showsAnnotationOverview, int styles) {
      return new XtextSourceViewer(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
    }
  }
}
