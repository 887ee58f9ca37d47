package org.mule.tooling.ui.modules.core.widgets.expressions;

import java.util.ArrayList;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IValidator;

/**
 * An expression language contributed at the expressionLanguage extension point (by its "lang"): the
 * proposals, validator, colouring and hyperlinks of the expressions written in it.
 */
public interface IExpressionLanguage {

	/**
	 * Adds the proposals for the expression being typed. expression is the text of the expression,
	 * startPosition/endPosition its bounds in fullString, closed whether its closing bracket is
	 * written. Returns true when the caller should look no further.
	 */
	boolean computeCompletionProposals(ArrayList<ICompletionProposal> result, int offset, String fullString, String startString,
			String expression, int startPosition, int endPosition, boolean closed, int indexOf, AttributeContext ctx, ITextViewer viewer);

	/** The validator of an expression's text, or null. */
	IValidator getExpressionValidator();

	/** The colouring of the language, or null. */
	ISyntaxColorer getSyntaxHighlighter();

	/** The hyperlinks of the language, or null. */
	IHyperlinkDetector getHyperlinkDetector();
}
