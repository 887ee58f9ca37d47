/*
 * Makes Xtext build DFL source viewers instead of plain XtextSourceViewer instances wherever this
 * factory is bound.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;

public class DFLXtextSourceViewerFactory implements XtextSourceViewer.Factory {
    @Override
    public XtextSourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler, boolean showsAnnotationOverview, int styles) {
        // Each argument is passed on unchanged, so the rulers, overview display and SWT style bits
        // stay as the caller requested.
        return new DFLXtextSourceViewer(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
    }
}
