/*
 * Tells Xtext's parse-tree reconstruction which grammar rules are hidden: rules named WS or EOL
 * count as whitespace, and SL_COMMENT counts as a comment. The WS rule is looked up once, when
 * Guice injects the grammar access, and every whitespace lookup returns that rule.
 */
package org.mule.tooling.dfl.tokens;

import com.google.inject.Inject;

import org.eclipse.xtext.AbstractRule;
import org.eclipse.xtext.GrammarUtil;
import org.eclipse.xtext.IGrammarAccess;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.parsetree.reconstr.IHiddenTokenHelper;

public class DFLHiddenTokenHelper implements IHiddenTokenHelper {

    private AbstractRule wsRule;

    public boolean isWhitespace(AbstractRule rule) {
        if (rule != null && ("WS".equals(rule.getName()) || "EOL".equals(rule.getName()))) {
            return true;
        }
        return false;
    }

    public boolean isComment(AbstractRule rule) {
        if (rule != null && "SL_COMMENT".equals(rule.getName())) {
            return true;
        }
        return false;
    }

    public AbstractRule getWhitespaceRuleFor(String whitespace) {
        return wsRule;
    }

    public AbstractRule getWhitespaceRuleFor(ParserRule context, String whitespace) {
        // A context rule that declares its own hidden tokens gets WS only if WS is listed among
        // them, and null otherwise; a null context or any other context gets WS.
        if (context != null && context.isDefinesHiddenTokens()) {
            if (context.getHiddenTokens().contains(wsRule)) {
                return wsRule;
            }
            return null;
        }
        return wsRule;
    }

    @Inject
    private void setGrammar(IGrammarAccess grammar) {
        this.wsRule = GrammarUtil.findRuleForName(grammar.getGrammar(), "WS");
    }
}
