/*
 * Central access point for evaluator extensions contributed through the
 * org.mule.tooling.core.evaluator extension point. The single shared instance loads them lazily on
 * first use and keeps them. It then splits them into the default expression language and the
 * remaining evaluators, which are wrapped in a fresh EvaluatorExtensions on each request. The
 * editor-facing pieces it builds, a content assist processor and a damager-repairer, both resolve
 * the evaluator at an offset through that wrapper and delegate to the matching extension.
 */
package org.mule.tooling.core.mel.partitioner;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.IObjectRef;

public class EvaluatorExtensionManager {

    private static final EvaluatorExtensionManager INSTANCE = new EvaluatorExtensionManager();

    /**
     * Null until the first lookup; after that it caches the loaded list for the life of the
     * instance.
     */
    protected List<EvaluatorExtension> extensions;

    public static EvaluatorExtensionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the EvaluatorExtensions excluding the default expression language.
     */
    public EvaluatorExtensions getEvaluators() {
        return new EvaluatorExtensions(getEvaluatorExtensions()
                .stream()
                .filter(e -> !e.isDefaultExpressionLanguage())
                .collect(Collectors.toList()));
    }

    /**
     * If several extensions claim to be the default, the first in load order is returned; none at
     * all throws IllegalArgumentException.
     */
    public EvaluatorExtension getDefaultExpressionLanguageEvaluator() {
        final Optional<EvaluatorExtension> findFirst = getEvaluatorExtensions()
                .stream()
                .filter(EvaluatorExtension::isDefaultExpressionLanguage)
                .findFirst();
        return findFirst.orElseThrow(() -> new IllegalArgumentException("there is no default expression language defined"));
    }

    private List<EvaluatorExtension> getEvaluatorExtensions() {
        // The extension point is read only while the cache is null, so later calls reuse the same
        // list.
        if (this.extensions == null) {
            final List<EvaluatorExtension> extensionsList =
                    CoreUtils.getExtensionPointObjects("org.mule.tooling.core.evaluator", EvaluatorExtension.class);
            this.extensions = extensionsList;
        }
        return this.extensions;
    }

    public IContentAssistProcessor getCompletionProcessor(final IObjectRef<EvaluatorExtensionConfiguration> configuration) {
        return new IContentAssistProcessor() {

            private final IContextInformation[] NO_CONTEXTS = new IContextInformation[0];
            // Typing '.' or ',' triggers completion automatically.
            private final char[] PROPOSAL_ACTIVATION_CHARS = new char[]{'.', ','};
            private final ICompletionProposal[] NO_COMPLETIONS = new ICompletionProposal[0];

            @Override
            public String getErrorMessage() {
                return "no autocomplete information";
            }

            @Override
            public IContextInformationValidator getContextInformationValidator() {
                return null;
            }

            @Override
            public char[] getContextInformationAutoActivationCharacters() {
                return null;
            }

            @Override
            public char[] getCompletionProposalAutoActivationCharacters() {
                return PROPOSAL_ACTIVATION_CHARS;
            }

            @Override
            public IContextInformation[] computeContextInformation(final ITextViewer viewer, final int offset) {
                return NO_CONTEXTS;
            }


            @Override
            public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset) {
                try {
                    // Finds the evaluator declared before the caret and delegates to its own
                    // processor with the same configuration reference; an absent extension, a null
                    // processor or a null proposal array all fall through to the empty array.
                    return getEvaluators()
                            .findExtensionForEvaluatorAt(viewer, offset)
                            .map(extension -> extension.getContentAssistProcessor(configuration))
                            .map(completionProcessor -> completionProcessor.computeCompletionProposals(viewer, offset))
                            .orElse(NO_COMPLETIONS);
                } catch (BadLocationException e) {
                    MuleCorePlugin.logError("Error while getting content assistance for evaluator", e);
                    return NO_COMPLETIONS;
                }
            }
        };
    }

    public Optional<EvaluatorExtension> findExtensionFor(final IDocument document, final ITypedRegion region)
            throws BadLocationException {
        // Only the region's start offset matters; the search scans back from there for an
        // evaluator declaration.
        return getEvaluators().findExtensionForEvaluatorAt(document, region.getOffset());
    }

    public EvaluatorDamagerRepairer getDamagerRepairer() {
        // A new instance per call, built over the non-default evaluators only.
        return new EvaluatorDamagerRepairer(getEvaluators());
    }
}
