/*
 * Supplies an OGNL expression language whose only working part is validation. The validator parses
 * the value's string form with Apache Commons OGNL and returns the parser's message on failure.
 * Completion adds nothing, and there is no colourer or hyperlink detector.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions;

import java.util.ArrayList;

import org.apache.commons.ognl.Ognl;
import org.apache.commons.ognl.OgnlException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class OGNLExpressionLanguage implements IExpressionLanguage {

    @Override
    public boolean computeCompletionProposals(
            ArrayList<ICompletionProposal> result, int offset,
            String fullString, String startString, String expression,
            int startPosition, int endPosition, boolean closed, int indexOf,
            AttributeContext ctx, ITextViewer viewer) {
        // No proposals are added to result.
        return false;
    }

    @Override
    public IValidator getExpressionValidator() {
        return new IValidator() {

            @Override
            public String validate(Object value, AttributeContext context,
                    AttributeHelper helper) {
                try {
                    // Parsing only builds the expression tree, so nothing is evaluated against any
                    // object. Only OgnlException is caught, so other exceptions thrown here reach
                    // the caller.
                    Ognl.parseExpression(value.toString());
                } catch (OgnlException e) {
                    return e.getMessage();
                }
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
