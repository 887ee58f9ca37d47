/*
 * Checks that an attribute value compiles as an XPath expression through the JAXP API, and
 * provides no completion, colouring or hyperlink detection. The validator returns null when
 * compilation succeeds and the best error text it can find when compilation fails.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions;

import java.util.ArrayList;

import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class XPathExpressionLanguage implements IExpressionLanguage {

    @Override
    public boolean computeCompletionProposals(
            ArrayList<ICompletionProposal> result, int offset,
            String fullString, String startString, String expression,
            int startPosition, int endPosition, boolean closed, int indexOf,
            AttributeContext ctx, ITextViewer viewer) {
        return false;
    }

    @Override
    public IValidator getExpressionValidator() {
        return new IValidator() {

            @SuppressWarnings("restriction")
            @Override
            public String validate(Object value, AttributeContext context,
                    AttributeHelper helper) {
                // Each validation creates a new factory and XPath object; XPathFactory.newInstance
                // picks the platform's default implementation. Compiling only parses the
                // expression and evaluates nothing against a document.
                try {
                    {
                        //jaxp xpath!
                        XPathFactory.newInstance().newXPath().compile(value.toString());
                    }
                } catch (XPathExpressionException e) {
                    // The exception may carry no message of its own and wrap the parse error, so
                    // the cause's message is used instead. If there is no cause, or the cause also
                    // has no message, null is returned.
                    String message = e.getMessage();
                    if (message == null) {
                        if (e.getCause() != null) {
                            message = e.getCause().getMessage();
                        }
                    }
                    return message;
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
