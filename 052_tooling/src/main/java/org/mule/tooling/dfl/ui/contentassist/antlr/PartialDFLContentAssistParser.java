/*
 * Restricts content-assist parsing to one grammar rule chosen beforehand with initializeFor. When
 * follow elements are requested, the parser entry method named after that rule is called by
 * reflection, and the follow elements the parser gathered are returned.
 */
package org.mule.tooling.dfl.ui.contentassist.antlr;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.xtext.AbstractRule;
import org.eclipse.xtext.ui.codetemplates.ui.partialEditing.IPartialContentAssistParser;
import org.eclipse.xtext.ui.editor.contentassist.antlr.FollowElement;
import org.eclipse.xtext.ui.editor.contentassist.antlr.internal.AbstractInternalContentAssistParser;
import org.eclipse.xtext.util.PolymorphicDispatcher;

public class PartialDFLContentAssistParser extends DFLParser implements IPartialContentAssistParser {
	private AbstractRule rule;

	@Override 
	public void initializeFor(AbstractRule rule) {
		this.rule = rule;
	}

	@Override 
	protected Collection<FollowElement> getFollowElements(AbstractInternalContentAssistParser parser) {
		// With no rule set, or an unresolved proxy rule, no parsing happens and an empty list is
		// returned.
		if (rule != null && !rule.eIsProxy()) {
			// For a rule named Expr this gives "entryRuleExpr", called with no arguments on the
			// given parser.
			String methodName = new StringBuilder().append("entryRule").append(rule.getName()).toString();
			PolymorphicDispatcher<Collection<FollowElement>> dispatcher = new PolymorphicDispatcher<Collection<FollowElement>>(methodName, 0, 0, Collections.singletonList(parser));
			dispatcher.invoke();
			return parser.getFollowElements();
		}
		return Collections.emptyList();
	}
}
