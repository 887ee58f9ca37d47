/*
 * Creates a projection viewer with undo/redo support and annotation decoration support over the
 * caller's overview ruler, then applies the base JFace source viewer configuration. Documents are
 * new empty ones, and the extra configure step does nothing.
 */
package org.mule.tooling.dfl.ui.viewers;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class DefaultViewerFactory implements IViewerFactory<IDocument> {

	@Override
	public SourceViewer buildSourceViewer(Composite composite,
			IOverviewRuler ruler, boolean isOverviewRulerVisible,
			IAnnotationAccess annotationAccess,
			ISharedTextColors sharedTextColors) {
		SourceViewer displayViewer = new ProjectionViewer(composite,
				new CompositeRuler(), ruler, isOverviewRulerVisible,
				68162);

		WidgetUtils.addUndoAndRedoCapability(displayViewer);

		new SourceViewerDecorationSupport(displayViewer, ruler,
				annotationAccess, sharedTextColors );

		// Configuration is applied last, after undo/redo and decoration support are attached; the
		// base configuration gives no language-specific behavior.
		displayViewer.configure(new SourceViewerConfiguration());
		return displayViewer;
	}

	@Override
	public IDocument buildDocument() {
		// Each call yields a new, empty document.
		return new Document();
	}

	/**
	 * Does nothing; all viewer setup happens in buildSourceViewer.
	 */
	@Override
	public void configure(SourceViewer viewer) {
		
	}

}
