/*
 * Treats the attribute as free text: its validator accepts every value, completion adds nothing,
 * and no colourer or hyperlink detector is provided.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions;

import java.util.ArrayList;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class StringExpressionLanguage implements IExpressionLanguage {

    @Override
    public boolean computeCompletionProposals(
            ArrayList<ICompletionProposal> result, int offset,
            String fullString, String startString, String expression,
            int startPosition, int endPosition, boolean closed, int indexOf,
            AttributeContext ctx, ITextViewer viewer) {
        // No proposals are added, so the caller's result list comes back unchanged.
        return false;
    }

    @Override
    public IValidator getExpressionValidator() {
        return new IValidator() {

            // The value is never read, so even a null value passes without an exception, unlike
            // the validators that call toString on it.
            @Override
            public String validate(Object value, AttributeContext context,
                    AttributeHelper helper) {
                // Any string is accepted
                return null;
            }
        };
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
