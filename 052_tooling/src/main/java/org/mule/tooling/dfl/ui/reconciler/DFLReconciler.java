package org.mule.tooling.dfl.ui.reconciler;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

/**
 * Brings a DataWeave document's model up to date in the background after each pause in typing, so that highlighting,
 * hover and completion read a parsed model instead of parsing on the UI thread.
 */
public class DFLReconciler extends MonoReconciler {

    public DFLReconciler() {
        super(new ReparseStrategy(), false);
        setDelay(500);
    }

    private static class ReparseStrategy implements IReconcilingStrategy {

        private IDocument document;

        @Override
        public void setDocument(IDocument document) {
            this.document = document;
        }

        @Override
        public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
            reconcile(subRegion);
        }

        @Override
        public void reconcile(IRegion partition) {
            if (document instanceof IXtextDocument) {
                ((IXtextDocument) document).readOnly(resource -> null);
            }
        }
    }
}
