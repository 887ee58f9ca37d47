/*
 * Offers an expression language for dotted property references that only validates input and has
 * no completion, colouring or hyperlink support. Its validator scans the text one character at a
 * time. It accepts the text only when every character is a Java identifier part, except for
 * exactly one dot, and returns null to accept or a message to reject.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions;

import java.util.ArrayList;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class NamedPropertyExpressionLanguage implements IExpressionLanguage {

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
                // A null value throws NullPointerException here because toString is called on it.
                String s = value.toString();
                boolean encoutered = false;
                for (int i = 0; i < s.length(); i++) {
                    char charAt = s.charAt(i);
                    // Only a dot escapes the identifier check; any other character, such as a
                    // space or '-', rejects the value at once.
                    if (!Character.isJavaIdentifierPart(charAt)) {
                        if (charAt == '.') {
                            // The flag counts dots: the first one sets it and a second one
                            // rejects, so "a.b" passes and "a.b.c" fails.
                            if (!encoutered) {
                                encoutered = true;
                            } else {
                                return "incorrect expression syntax";
                            }
                        } else {
                            return "incorrect expression syntax";
                        }
                    }
                }
                // With no dot seen, plain names such as "ab" and the empty string are rejected.
                if (!encoutered) {
                    return "incorrect expression syntax";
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
