/*
 * JFace template that also carries the regions of its pattern that act as editable variables.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.templates;

import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.templates.Template;

public class CompletionTemplate extends Template
{

	/**
	 * Offsets and lengths into the pattern text; CompletionTemplateContext turns each region into
	 * a template variable.
	 */
	private List<IRegion> variables;

	public CompletionTemplate(String name, String description,
			String expression, String context, List<IRegion> variables)
	{
		// The parent's argument order differs from this constructor: expression becomes the
		// pattern and context the context type id, and the template is marked auto-insertable.
		super(name, description, context, expression, true);

		setVariables(variables);
	}

	public List<IRegion> getVariables()
	{
		return variables;
	}

	public void setVariables(List<IRegion> variables)
	{
		this.variables = variables;
	}

}
