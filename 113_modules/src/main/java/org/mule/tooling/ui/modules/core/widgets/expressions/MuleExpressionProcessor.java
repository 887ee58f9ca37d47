/*
 * Builds content-assist proposals for Mule expressions of the form "#[evaluator:expression]"
 * inside an attribute value. If an evaluator is given and known, its language computes the
 * proposals. Otherwise the value is scanned for "#[" … "]" pairs and the last pair is handed to
 * the language named before its colon. Failing that, the code completes an unclosed "#[" to a
 * matching evaluator name or offers every evaluator from ExpressionRegistry as a template.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;

import java.util.ArrayList;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;

public class MuleExpressionProcessor {

	/**
	 * Handed to whichever language computes proposals.
	 */
	private AttributeContext ctx;
	private ITextViewer viewer;

	public MuleExpressionProcessor(AttributeContext ctx, ITextViewer viewer) {
		this.ctx = ctx;
		this.viewer = viewer;
	}

	/**
	 * The viewer parameter hides the field: the direct call to the language passes this parameter,
	 * while the private helper passes the field.
	 */
	public void addExpressionProposals(ITextViewer viewer, ArrayList<ICompletionProposal> result, int offset, DomainEditingModelObject findElement, String startString, int lengthCompletion, String fullString,
			String evaluator) {
		
		String value = fullString;
		if (evaluator != null) {
			String expression = fullString;
			IExpressionLanguage lang = ExpressionRegistry.getInstance().getLanguage(evaluator);
			if (lang != null) {
				lang.computeCompletionProposals(result, offset, fullString, startString, expression, offset, 0, true, 0, ctx, viewer);
				return;
			}
		}
		
		// Index of the '#' of the latest "#[" that is not yet closed, or -1 when none is open.
		int count = -1;
		String[] evaluators = ExpressionRegistry.getInstance().getLanguages();
		char previous = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '[') {
				if (previous == '#') {				
					count = i - 1;
				}
			}
			if (c == ']') {

				if (count != -1) {
					// On each "]" that closes a "#[", the helper is asked; true ends the method,
					// and false lets the scan go on to later pairs.
					if (addExpressionProposals(result,offset,  fullString,  startString,  count,  i , true)) return;
					count = -1;
				}
			}
			previous = c;
		}
		if (count != -1) {
			// Every character from the evaluator start up to the typed length must be an
			// identifier part; otherwise no proposal is made.
			for (int i = count + 2; i < startString.length() && i < value.length(); i++) {
				char c =value.charAt(i);
				if (!Character.isJavaIdentifierPart(c)) {
					return;
				}
			}
			if (count + 3 > startString.length()) {
				return;
			}
			// For example, with startString "#[ab" and count 0, start is "b", and a matching
			// "#[name:]" replaces 3 characters starting at offset - 3.
			String start = startString.substring(count + 3, startString.length());
			for (String evaluatorName : evaluators) {
				String eval = evaluatorName;
				evaluatorName = (evaluatorName + ":");
				if (evaluatorName.startsWith(start)) {
					result.add(new CompletionProposal("#[" + evaluatorName + "]", offset - startString.length() + count + 1, startString.length() - count - 1, 2 + evaluatorName.length(), ExpressionRegistry.getInstance()
							.getImage(eval), "#[" + evaluatorName + "]", null, ExpressionRegistry.getInstance().getDescription(eval)));
					// Only the first evaluator whose "name:" begins with the prefix is proposed.
					return;
				}
			}
			return;
		}

		// A trailing '#' gets only "[name:]" inserted, with the cursor placed right after the
		// colon.
		if (startString.length() > 0 && startString.charAt(startString.length() - 1) == '#') {
			for (String evaluatorName : evaluators) {
				String eval = evaluatorName;
				evaluatorName = (evaluatorName + ":");
				result.add(new CompletionProposal("[" + evaluatorName + "]", offset, 0, 1 + evaluatorName.length(), ExpressionRegistry.getInstance().getImage(eval), "#[" + evaluatorName + "]", null,
						ExpressionRegistry.getInstance().getDescription(eval)));
			}
			return;
		}
		for (String evaluatorName : evaluators) {
			String eval = evaluatorName;
			evaluatorName = (evaluatorName + ":");
			result.add(new CompletionProposal("#[" + evaluatorName + "]", offset, 0, 2 + evaluatorName.length(), ExpressionRegistry.getInstance().getImage(eval), "#[" + evaluatorName + "]", null, ExpressionRegistry
					.getInstance().getDescription(eval)));
		}

	}

	/**
	 * Returns false to let the caller keep scanning and true to stop it, whether or not a proposal
	 * was added.
	 */
	private boolean addExpressionProposals(ArrayList<ICompletionProposal> result, int offset, String fullString, String startString, int count, int i, boolean closed) {
		// If the typed text already holds a ']', this pair is skipped; the length test is always
		// true when ']' is found.
		int indexOf = startString.indexOf(']');
		if ((indexOf != -1) && (indexOf < startString.length())) {
			return false;
		}
		if (count + 3 > startString.length()) {
			return true;
		}
		String subExressionString = startString.substring(count + 3);
		// The evaluator normally starts at count + 3; if the character at count + 2 is not '[', it
		// starts at count + 2.
		if(startString.charAt(count + 2) !='['){
			subExressionString = startString.substring(count + 2);
		}
		indexOf = subExressionString.indexOf(':');
		// With no colon yet, the evaluator name is incomplete, so the scan stops and nothing is
		// proposed.
		if (indexOf == -1) {
			return true;
		}
		String evaluator = subExressionString.substring(0, indexOf);
		String expression = subExressionString.substring(indexOf+1);
		
		IExpressionLanguage lang = ExpressionRegistry.getInstance().getLanguage(evaluator);
		if (lang != null) {
			return lang.computeCompletionProposals(result, offset, fullString, startString, expression, count, i, closed, indexOf, ctx, viewer);
		}
		return true;

	}
	
}
