/*
 * Builds an XML source editor from the Eclipse structured source editing framework: a structured
 * text viewer and an empty structured document for the XML content type. Unlike the DFL factory,
 * this factory configures the viewer with the standard XML configuration while building it. As a
 * result, the separate configure step has nothing left to do.
 */
package org.mule.tooling.dfl.ui.viewers;

import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.xml.core.internal.provisional.contenttype.ContentTypeIdForXML;
import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class XMLViewerFactory implements IViewerFactory<IStructuredDocument> {

    @Override
    public SourceViewer buildSourceViewer(Composite parent, IOverviewRuler ruler, boolean isOverviewRulerVisible, IAnnotationAccess annotationAccess, ISharedTextColors sharedTextColors) {
        SourceViewer displayViewer = new StructuredTextViewer(parent, new CompositeRuler(), ruler, isOverviewRulerVisible, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        WidgetUtils.addUndoAndRedoCapability(displayViewer);
        new SourceViewerDecorationSupport(displayViewer, ruler, annotationAccess, sharedTextColors);
        // Because the configuration is applied here, right after decoration support, every viewer
        // this method returns already has its XML behavior before any document is attached.
        displayViewer.configure(new StructuredTextViewerConfigurationXML());
        return displayViewer;
    }

    @Override
    public IStructuredDocument buildDocument() {
        IModelManager modelManager = StructuredModelManager.getModelManager();
        // Each call creates a new structured document for the XML content type id. Nothing is
        // cached, so every caller gets its own document.
        return modelManager.createStructuredDocumentFor(ContentTypeIdForXML.ContentTypeID_XML);
    }

    /**
     * Left empty because buildSourceViewer has already applied the XML configuration to the
     * viewer.
     */
    @Override
    public void configure(SourceViewer sourceViewer) {
        // Do nothing.
    }
}
