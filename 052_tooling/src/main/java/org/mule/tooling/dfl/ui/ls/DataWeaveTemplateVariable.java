/*
 * Exposes a DataWeave engine template variable to Eclipse templates: its name becomes the resolver
 * type, and its values become the candidates offered when the template is applied.
 */
package org.mule.tooling.dfl.ui.ls;

import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.mule.weave.v2.completion.EclipseTemplateVariable;

public class DataWeaveTemplateVariable extends TemplateVariableResolver {

	private EclipseTemplateVariable variable;

	public DataWeaveTemplateVariable(EclipseTemplateVariable variable) {
		this.variable = variable;
		setType(variable.name());
	}

	@Override
	protected String resolve(TemplateContext context) {
		// With no values, null is returned instead of indexing an empty array; otherwise the first
		// value is the default.
		if (variable.values().length == 0) {
			return null;
		}
		return variable.values()[0];
	}

	@Override
	protected String[] resolveAll(TemplateContext context) {
		return variable.values();
	}

}
