/*
 * Builds the content assistant for the filter editor. Each call creates new processors: the
 * default partition goes to FilterViewerCompletionProcessor with the stored field provider and
 * AND/OR flags, and two MEL partitions, named by string content types, go to
 * MELCompletionProcessor instances fed from the configuration reference passed to the superclass.
 */
package org.mule.tooling.ui.modules.core.metadata.query.viewer;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.mel.AutocompleteConfiguration;
import org.mule.tooling.ui.modules.core.autocomplete.mel.MELCompletionProcessor;
import org.mule.tooling.ui.modules.core.metadata.query.QueryBuilderFieldProvider;

public class FilterViewerConfiguration extends QueryViewerConfiguration {

	private QueryBuilderFieldProvider fieldProvider;
	private boolean allowsOr;
	private boolean allowsAnd;

	public FilterViewerConfiguration( QueryBuilderFieldProvider fieldProvider, boolean allowsAnd, boolean allowsOr, IObjectRef<AutocompleteConfiguration> configurationParams) {
		super(configurationParams);
		this.fieldProvider = fieldProvider;
		this.allowsAnd = allowsAnd;
		this.allowsOr = allowsOr;
	}


	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant contentAssistant = new ContentAssistant();
		contentAssistant.enableAutoActivation(true);
		// Proposals pop up 1 ms after an activation character, which the filter processor defines
		// as '(' and ')'.
		contentAssistant.setAutoActivationDelay(1);
		contentAssistant.enablePrefixCompletion(true);
		contentAssistant.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		contentAssistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);

		// The popup also opens when there are no proposals, as happens inside MEL expressions or
		// string literals in the default partition.
		contentAssistant.setShowEmptyList(true);

		contentAssistant.setContentAssistProcessor(new FilterViewerCompletionProcessor(fieldProvider, allowsAnd, allowsOr), IDocument.DEFAULT_CONTENT_TYPE);

		// getConfigurationParams() is called once here, while get on the returned reference runs
		// only when the supplied function is invoked.
		contentAssistant.setContentAssistProcessor(new MELCompletionProcessor(getConfigurationParams()::get), "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.MEL_CONTENT_TYPE");
		contentAssistant.setContentAssistProcessor(new MELCompletionProcessor(getConfigurationParams()::get), "org.mule.tooling.autocomplete.parser.MELDocumentPartitioner.EXPRESSION_BRACKETS_CONTENT_TYPE");

		contentAssistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		return contentAssistant;
	}
}
