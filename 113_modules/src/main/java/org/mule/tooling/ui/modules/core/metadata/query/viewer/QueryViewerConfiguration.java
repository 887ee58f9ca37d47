package org.mule.tooling.ui.modules.core.metadata.query.viewer;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.mule.tooling.core.mel.partitioner.MELDocumentPartitioner;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELCompletionProcessor;

/**
 * Editor setup for DSQL text: QueryScanner colours the query (keywords, strings, numbers), and the MEL
 * expressions written as values ("#[...]" partitions) get MEL completion from the node's context.
 */
public class QueryViewerConfiguration extends SourceViewerConfiguration {

    private final IObjectRef<AutocompleteConfiguration> configurationParams;

    public QueryViewerConfiguration(IObjectRef<AutocompleteConfiguration> configurationParams) {
        this.configurationParams = configurationParams;
    }

    public IObjectRef<AutocompleteConfiguration> getConfigurationParams() {
        return configurationParams;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        PresentationReconciler reconciler = new PresentationReconciler();
        DefaultDamagerRepairer queryRepairer = new DefaultDamagerRepairer(new QueryScanner());
        reconciler.setRepairer(queryRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setDamager(queryRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }

    @Override
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        ContentAssistant contentAssistant = new ContentAssistant();
        contentAssistant.enableAutoActivation(true);
        contentAssistant.setAutoActivationDelay(1);
        contentAssistant.enablePrefixCompletion(true);
        contentAssistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
        contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
        contentAssistant.setContentAssistProcessor(new MELCompletionProcessor(configurationParams), MELDocumentPartitioner.MEL_CONTENT_TYPE);
        contentAssistant.setContentAssistProcessor(new MELCompletionProcessor(configurationParams),
                                                   MELDocumentPartitioner.EXPRESSION_BRACKETS_CONTENT_TYPE);
        contentAssistant.setInformationControlCreator(parent -> new DefaultInformationControl(parent, false));
        return contentAssistant;
    }
}
