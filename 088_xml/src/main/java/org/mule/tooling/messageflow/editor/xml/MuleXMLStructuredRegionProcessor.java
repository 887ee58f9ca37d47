/*
 * Supplies the region processor's folding step with a namespace folding strategy tied to the
 * viewer passed in at construction; the strategy is built on first request and reused afterwards.
 */
package org.mule.tooling.messageflow.editor.xml;

import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.sse.ui.internal.reconcile.StructuredRegionProcessor;
import org.mule.tooling.messageflow.editor.NamespaceFoldingStrategy;

class MuleXMLStructuredRegionProcessor extends StructuredRegionProcessor {
    private final StructuredTextViewer sourceViewer;
    NamespaceFoldingStrategy strategy;

    MuleXMLStructuredRegionProcessor(StructuredTextViewer sourceViewer) {
        this.sourceViewer = sourceViewer;
    }

    @Override
    protected IReconcilingStrategy getFoldingStrategy() {
        if (strategy == null) {
            strategy = new NamespaceFoldingStrategy();
            strategy.setViewer(sourceViewer);
            // The document is read only on that first call; this method does not pass a later
            // document on.
            strategy.setDocument(getDocument());
        }
        return strategy;
    }
}
