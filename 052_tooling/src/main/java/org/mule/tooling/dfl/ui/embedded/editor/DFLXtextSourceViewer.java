/*
 * A source viewer type for DataWeave editors that keeps the Xtext viewer's behaviour, passing the
 * parent, both rulers, the overview flag and the SWT style bits straight to it.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;

/**
 * The source viewer of DataWeave editors.
 */
public class DFLXtextSourceViewer extends XtextSourceViewer {

    public DFLXtextSourceViewer(Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler, boolean showsAnnotationOverview, int styles) {
        super(parent, ruler, overviewRuler, showsAnnotationOverview, styles);
    }
}
