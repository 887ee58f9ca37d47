/*
 * Template context that turns a CompletionTemplate into a TemplateBuffer by converting each stored
 * region of the pattern into a TemplateVariable; the pattern text itself is left unchanged.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.templates;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateVariable;

public class CompletionTemplateContext extends TemplateContext
{

	public CompletionTemplateContext(TemplateContextType contextType)
	{
		super(contextType);
	}

	@Override
	public TemplateBuffer evaluate(Template template) throws BadLocationException,
			TemplateException
	{
		// Other template types produce a null buffer rather than an exception.
		if (!(template instanceof CompletionTemplate))
		{
			return null;
		}

		CompletionTemplate scriptTemplate = (CompletionTemplate) template;
		String pattern = template.getPattern();
		List<IRegion> variables = scriptTemplate.getVariables();
		List<TemplateVariable> templateVariables = new ArrayList<TemplateVariable>();

		for (IRegion variable : variables)
		{
			// The variable's type is the String class name, and its name and default value are the
			// pattern text under the region, at the region's single offset. For the pattern
			// "foo(arg)" with offset 4 and length 3, this gives the variable "arg" at offset 4.
			templateVariables.add(new TemplateVariable(
					String.class.getName(),
					pattern.substring(
							variable.getOffset(),
							variable.getLength()
									+ variable.getOffset()),
					new int[] { variable.getOffset() }));
		}

		return new TemplateBuffer(pattern,
				templateVariables.toArray(new TemplateVariable[variables.size()]));
	}

	@Override
	public boolean canEvaluate(Template template)
	{
		// Only templates with at least one region can be evaluated. The cast assumes every
		// template passed in is a CompletionTemplate.
		return !((CompletionTemplate) template).getVariables().isEmpty();
	}

}
