/*
 * Validates attribute values meant as variable names and offers nothing else: completion adds no
 * proposals, and there is no colourer or hyperlink detector. The validator accepts a value only if
 * each of its characters is a Java identifier part.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions;

import java.util.ArrayList;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class VariableExpressionLanguage implements IExpressionLanguage {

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

            @Override
            public String validate(Object value, AttributeContext context,
                    AttributeHelper helper) {
                // A null value throws NullPointerException because toString is called on it.
                String s = value.toString();
                // Only per-character checks run, so the empty string passes and a leading digit is
                // allowed; for example, "1abc" is accepted.
                for (int i = 0; i < s.length(); i++) {
                    char charAt = s.charAt(i);
                    // The first non-identifier character ends the scan, so "my.var" is rejected at
                    // the dot.
                    if (!Character.isJavaIdentifierPart(charAt)) {
                        String msg = "Invalid variable name";
                        return msg;
                    }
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
