package org.mule.tooling.ui.modules.core.widgets.expressions;

import java.util.ArrayList;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Helpers of the expression languages of attribute values.
 */
public final class ExpressionUtils {

	private ExpressionUtils() {
	}

	/**
	 * Whether the value holds a Mule expression, "#[" with its closing "]" after it (as in
	 * "#[payload]" or "a #[flowVars.x] b").
	 */
	public static boolean containsExpression(String value) {
		if (value == null) {
			return false;
		}
		int start = value.indexOf("#[");
		return start >= 0 && value.indexOf(']', start + 2) >= 0;
	}

	/**
	 * Adds the proposals that the field-assist provider gives for startString as text proposals
	 * inserted at offset.
	 */
	public static void convertProposals(ArrayList<ICompletionProposal> result, int offset, String startString, IContentProposalProvider provider) {
		for (IContentProposal p : provider.getProposals(startString, startString.length())) {
			result.add(new CompletionProposal(p.getContent(), offset, 0, p.getCursorPosition(), null, p.getLabel(), null, p.getDescription()));
		}
	}
}
