/*
 * Sets up a source viewer so that JsonScanner colours its JSON text. One damager-repairer covers
 * the default content type and recomputes token styles wherever the text changes.
 */
package org.mule.tooling.dfl.ui.preview.json;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class JsonSourceViewerConfiguration extends SourceViewerConfiguration {

    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        final PresentationReconciler reconciler = new PresentationReconciler();
        final DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(new JsonScanner());
        // The same object serves as damager and repairer, so the region it marks as changed is the
        // region it recolours.
        reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }

}
