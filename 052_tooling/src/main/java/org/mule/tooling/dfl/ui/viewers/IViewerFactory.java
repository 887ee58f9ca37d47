/*
 * Contract for building a source viewer on a parent composite, using a caller-supplied overview
 * ruler, annotation access and shared colors, together with a document of type T and an optional
 * extra configuration step for an existing viewer.
 */
package org.mule.tooling.dfl.ui.viewers;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

public interface IViewerFactory<T extends IDocument> {

	SourceViewer buildSourceViewer(Composite previewCompositeContainer,
			IOverviewRuler fOverviewRuler,
			boolean showAnnotationsOverviewRuler, IAnnotationAccess fAnnotationAccess,
			ISharedTextColors sharedColors);

	T buildDocument();

	void configure(SourceViewer viewer);

}
