/*
 * Static helpers that fetch the given module's input viewer factory on every call and delegate to
 * it. They build a source viewer with the text font applied, build a matching document, and
 * configure a viewer. No state is held between calls.
 */
package org.mule.tooling.dfl.ui.module;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.dfl.ui.viewers.IViewerFactory;

public class PreviewFactory {
	/**
	 * Create the source viewer for the DFL for this module
	 */
	public static SourceViewer buildSourceViewer(IWeaveUIModule outputType, Composite parent, IOverviewRuler ruler, boolean isOverviewRulerVisible, IAnnotationAccess annotationAccess, ISharedTextColors sharedTextColors) {
		IViewerFactory<? extends IDocument> viewerFactory = outputType.getInputViewerFactory();
		SourceViewer sourceViewer = viewerFactory.buildSourceViewer(parent, ruler, isOverviewRulerVisible, annotationAccess, sharedTextColors);
		final StyledText textWidget = sourceViewer.getTextWidget();
		// Reading from the JFace font registry makes the preview use the workbench's configured
		// text editor font rather than the widget default.
		Font font = JFaceResources.getFont(JFaceResources.TEXT_FONT);
		textWidget.setFont(font);
		return sourceViewer;
	}

	/**
	 * Create the document for this module
	 */
	public static IDocument buildDocument(IWeaveUIModule outputType) {
		return outputType.getInputViewerFactory().buildDocument();
	}

	/**
	 * Configure the source viewer for this module
	 */
	public static void configure(IWeaveUIModule outputType, SourceViewer sourceViewer) {
		outputType.getInputViewerFactory().configure(sourceViewer);
	}

}
