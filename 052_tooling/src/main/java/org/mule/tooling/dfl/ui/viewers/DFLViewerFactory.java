/*
 * Builds the parts of an embedded DFL text editor with Xtext: a source viewer widget, an Xtext
 * document with its partitioner, and the viewer configuration. The document, partitioner and
 * configuration are each looked up from the same injector, which the activator returns for the
 * language name "org.mule.tooling.dfl.DFL", so they share one language setup. buildSourceViewer
 * only creates and decorates the widget. Syntax behavior is added later, when configure is called
 * with that viewer.
 */
package org.mule.tooling.dfl.ui.viewers;

import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.ui.editor.XtextSourceViewerConfiguration;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.mule.tooling.dfl.ui.internal.DflActivator;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class DFLViewerFactory implements IViewerFactory<XtextDocument> {

    @Override
    public SourceViewer buildSourceViewer(Composite parent, IOverviewRuler ruler, boolean isOverviewRulerVisible, IAnnotationAccess annotationAccess, ISharedTextColors sharedTextColors) {
        // The vertical ruler is a new, empty CompositeRuler, while the overview ruler comes from
        // the caller. MULTI with WRAP gives a multi-line editor whose long lines wrap instead of
        // scrolling sideways, so only a vertical scroll bar is requested.
        XtextSourceViewer displayViewer = new XtextSourceViewer(parent, new CompositeRuler(), ruler, isOverviewRulerVisible, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        WidgetUtils.addUndoAndRedoCapability(displayViewer);
        // The decoration support is created for its binding to this viewer, the overview ruler,
        // the annotation access and the shared colors.
        new SourceViewerDecorationSupport(displayViewer, ruler, annotationAccess, sharedTextColors);
        return displayViewer;
    }

    @Override
    public XtextDocument buildDocument() {
        XtextDocument document = DflActivator.getInstance().getInjector("org.mule.tooling.dfl.DFL").getInstance(XtextDocument.class);
        // When the injector yields no document, null goes straight back to the caller and no
        // partitioner is created.
        if (document != null) {
            IDocumentPartitioner partitioner = createDocumentPartitioner();
            // The partitioner is connected to the document before it is installed, so it is
            // already attached to this document's content when the document starts using it.
            partitioner.connect(document);
            document.setDocumentPartitioner(partitioner);
        }
        return document;
    }

    @Override
    public void configure(SourceViewer sourceViewer) {
        XtextSourceViewerConfiguration sourceViewerConfiguration = createSourceViewerConfiguration();
        sourceViewer.configure(sourceViewerConfiguration);
    }

    private XtextSourceViewerConfiguration createSourceViewerConfiguration() {
        return DflActivator.getInstance().getInjector("org.mule.tooling.dfl.DFL").getInstance(XtextSourceViewerConfiguration.class);
    }

    private IDocumentPartitioner createDocumentPartitioner() {
        return DflActivator.getInstance().getInjector("org.mule.tooling.dfl.DFL").getInstance(IDocumentPartitioner.class);
    }
}
