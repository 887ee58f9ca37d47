/*
 * Computes content-assist follow elements starting from the one grammar rule given to
 * initializeFor. getFollowElements calls the parser's entry method named after that rule and
 * returns what the parser collected, so initializeFor must run first.
 */
package org.mule.tooling.dfl.ui.contentassist.parser;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.xtext.AbstractRule;
import org.eclipse.xtext.ui.codetemplates.ui.partialEditing.IPartialContentAssistParser;
import org.eclipse.xtext.ui.editor.contentassist.antlr.FollowElement;
import org.eclipse.xtext.ui.editor.contentassist.antlr.internal.AbstractInternalContentAssistParser;
import org.eclipse.xtext.util.PolymorphicDispatcher;

public class PartialDFLContentAssistParser extends DFLContentAssistParser implements IPartialContentAssistParser {

	private AbstractRule rule;

	@Override
	public void initializeFor(AbstractRule rule) {
		this.rule = rule;
	}

	@Override
	protected Collection<FollowElement> getFollowElements(AbstractInternalContentAssistParser parser) {
		// With no rule set, or a rule that is an unresolved EMF proxy, there is nothing to start
		// from, so no follow elements are returned.
		if (rule == null || rule.eIsProxy()) {
			return Collections.emptyList();
		}
		// For a rule named Expression this builds entryRuleExpression.
		String methodName = "entryRule" + rule.getName();
		PolymorphicDispatcher<Collection<FollowElement>> dispatcher = new PolymorphicDispatcher<Collection<FollowElement>>(methodName, 0, 0, Collections.singletonList(parser));
		// The return value is discarded; running the entry rule fills the parser's follow
		// elements, which the next line reads.
		dispatcher.invoke();
		return parser.getFollowElements();
	}

}
