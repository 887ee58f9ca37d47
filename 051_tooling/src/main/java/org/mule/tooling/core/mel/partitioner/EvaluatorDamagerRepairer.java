/*
 * Routes syntax-coloring work for evaluator expressions to the extension that owns them. For each
 * request it asks EvaluatorExtensions which evaluator is declared at or before the region's
 * offset, then hands the request to that extension's DefaultDamagerRepairer. setDocument must be
 * called before either method, because the lookup reads the document's partitioner to find the
 * evaluator declaration partition.
 */
package org.mule.tooling.core.mel.partitioner;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.mule.tooling.core.MuleCorePlugin;

public class EvaluatorDamagerRepairer implements IPresentationDamager, IPresentationRepairer {

    private final EvaluatorExtensions evaluatorExtensions;
    /**
     * Set only by setDocument; both lookups dereference it.
     */
    private IDocument document;

    public EvaluatorDamagerRepairer(final EvaluatorExtensions evaluatorExtensions) {
        this.evaluatorExtensions = evaluatorExtensions;
    }

    @Override
    public void createPresentation(final TextPresentation presentation, final ITypedRegion damage) {
        try {
            this.evaluatorExtensions
                    .findExtensionForEvaluatorAt(this.document, damage.getOffset())
                    .map(EvaluatorExtension::getDamagerRepairer)
                    .ifPresent(repairer -> {
                        // The delegate is given the current document on every call before
                        // repairing, so it repairs against the document this object currently
                        // holds.
                        repairer.setDocument(this.document);
                        repairer.createPresentation(presentation, damage);
                    });
        } catch (BadLocationException e) {
            MuleCorePlugin.logError("Could not create presentation for evaluator", e);
        }
    }

    @Override
    public void setDocument(final IDocument document) {
        this.document = document;
    }

    @Override
    public IRegion getDamageRegion(final ITypedRegion partition,
                                   final DocumentEvent event,
                                   final boolean documentPartitioningChanged) {
        try {
            // Unlike createPresentation, where a missing evaluator simply leaves the presentation
            // untouched, a missing evaluator here ends in an IllegalArgumentException.
            return this.evaluatorExtensions
                    .findExtensionForEvaluatorAt(this.document, partition.getOffset())
                    .map(EvaluatorExtension::getDamagerRepairer)
                    .map(damager -> damager.getDamageRegion(partition, event, documentPartitioningChanged))
                    .orElseThrow(() -> new IllegalArgumentException("could not find evaluator for region"));
        } catch (BadLocationException e) {
            MuleCorePlugin.logError("Could not get damage region for evaluator", e);
            // On a bad offset the error is logged and null is returned instead of a region.
            return null;
        }
    }
}
