/*
 * Checks an attribute value for an unclosed "${" placeholder and then runs project-level
 * validation through ValidationUtils. Each problem is sent to the IProblemReporter together with
 * the number given at construction. validate first works out the document range the value covers,
 * then runs both checks in order, so one value can produce two reports.
 */
package org.mule.tooling.ui.modules.core.widgets.expressions;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.ValidationUtils;

public class MuleExpressionValidator {

	private final IProblemReporter reporter;
	private final int number;
	
	public MuleExpressionValidator(IProblemReporter iProblemReporter, int number) {
		this.reporter = iProblemReporter;
		this.number = number;
	}

	
	public void validate(IDocumentAttributeNode node, IProject project, String value, DomainEditingModelObject domainEditingModel, String evaluator) {
		int startExpression;
		int endExpression;
		// With no node, offsets are relative to the value itself; otherwise they come from the
		// attribute value's position in the document.
		if (node == null) {
			startExpression = 0;
			endExpression = value.length();
		} else {
			startExpression = node.getValueOffset();
			endExpression = node.getValueOffset() + node.getValueLength();
		}
		validatePlaceHolders(startExpression, endExpression, value);
		validateExpressions(startExpression, endExpression, project, value, domainEditingModel);
	}

	private void validatePlaceHolders(int startExpression, int endExpression, String value) {
		// Index of the '$' of the latest "${", cleared by any later '}'; a nested "${a${b}"
		// therefore reports nothing, because the second "${" overwrites the first.
		int count = -1;
		char previous = 0;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '{') {
				if (previous == '$')
					count = i - 1;
			}
			if (c == '}') {
				if (count != -1) {
					count = -1;
				}
			}
			previous = c;
		}
		if (count != -1) {
			// For example, "a${x" leaves count at 1, so the problem starts at startExpression + 2.
			reportError(startExpression, endExpression, count, "Substitution expression should be closed");
		}
	}

	private void validateExpressions(int startExpression, int endExpression, final IProject project, final String value, final DomainEditingModelObject domainEditingModel) {
		// The model id is namespace/local-name of the edited element; domainEditingModel must not
		// be null.
		String modelID = domainEditingModel.getNamespace() + "/" + domainEditingModel.getLocalName();
		final IStatus validate = new ValidationUtils((IMuleProject) MuleRuntime.create(project)).validate(value, modelID);
		if (!validate.isOK()) {
			reportError(startExpression, endExpression, validate.getMessage());
		}
	}

	private void reportError(int startExpression, int endExpression, String message) {
		// A count of 0 makes whole-value problems start at startExpression + 1.
		reportError(startExpression, endExpression, 0, message);
	}

	private void reportError(int startExpression, int endExpression, int count, String message) {
		final int start = startExpression + count + 1;
		// Passes the fixed value 4 and the validator's number on to the reporter.
		reporter.accept(4, start, endExpression, message, number);
	}

}
