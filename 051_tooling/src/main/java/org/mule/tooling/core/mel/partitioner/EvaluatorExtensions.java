/*
 * Holds an ordered list of evaluator extensions and resolves which one applies, either by name or
 * by the evaluator declaration that precedes a position in a partitioned document.
 */
package org.mule.tooling.core.mel.partitioner;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;

public class EvaluatorExtensions {

    protected final List<EvaluatorExtension> extensions;

    public EvaluatorExtensions(final List<EvaluatorExtension> extensions) {
        this.extensions = extensions;
    }

    /**
     * Exact, case-sensitive name match; the first match in list order wins, and evaluatorName must
     * not be null.
     */
    public Optional<EvaluatorExtension> findExtensionForEvaluator(final String evaluatorName) {
        return this.extensions
                .stream()
                .filter(extension -> evaluatorName.equals(extension.getName()))
                .findFirst();
    }

    protected Optional<EvaluatorExtension> findExtensionForEvaluatorAt(final IDocument document, final int offset)
            throws BadLocationException {
        // Walks backward from offset down to 1, asking the document's partitioner for each
        // position; the first evaluator-declaration partition found supplies the name, and an
        // offset of 0 or less yields empty.
        for (int i = 0; i < offset; i++) {
            final ITypedRegion partition = document
                    .getDocumentPartitioner()
                    .getPartition(offset - i);
            if (MELDocumentPartitioner.EVALUATOR_DECLARATION_CONTENT_TYPE.equals(partition.getType())) {
                final String evaluatorName = document.get(partition.getOffset(), partition.getLength());
                return findExtensionForEvaluator(evaluatorName);
            }
        }
        return Optional.empty();
    }

    public Optional<EvaluatorExtension> findExtensionForEvaluatorAt(final ITextViewer viewer, final int offset)
            throws BadLocationException {
        return findExtensionForEvaluatorAt(viewer.getDocument(), offset);
    }
}
