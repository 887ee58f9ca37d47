/*
 * Backs attribute fields that hold regular expressions. Completion borrows JFace's
 * find-and-replace regex proposals, and validation is handed to RegexpValidator. There is no
 * syntax colouring or hyperlink detection.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions;

import java.util.ArrayList;

import org.eclipse.jface.text.FindReplaceDocumentAdapterContentProposalProvider;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.utils.RegexpValidator;

public class RegExpExpressionLanguage implements IExpressionLanguage {

    @Override
    public boolean computeCompletionProposals(
            ArrayList<ICompletionProposal> result, int offset,
            String fullString, String startString, String expression,
            int startPosition, int endPosition, boolean closed, int indexOf,
            AttributeContext ctx, ITextViewer viewer) {
        // Passing true builds the provider for the find field, so it proposes pattern constructs
        // rather than replace-string ones. A new provider is created on every call.
        FindReplaceDocumentAdapterContentProposalProvider findReplaceDocumentAdapterContentProposalProvider = new FindReplaceDocumentAdapterContentProposalProvider(
                true);
        ExpressionUtils.convertProposals(result, offset,
                startString, findReplaceDocumentAdapterContentProposalProvider);
        // Returns false whatever convertProposals put into result.
        return false;
    }

    @Override
    public IValidator getExpressionValidator() {
        // Each call returns a new validator.
        return new RegexpValidator();
    }

    @Override
    public ISyntaxColorer getSyntaxHighlighter() {
        return null;
    }

    @Override
    public IHyperlinkDetector getHyperlinkDetector() {
        return null;
    }



}
