/*
 * Undoable removal of one pattern template from the configuration decorator. Undo adds the same
 * instance back, so any state the template held stays with it.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.model.messageflow.PatternTemplate;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

public class DeletePatternTemplateCommand extends Command {

	private MuleConfigurationDecorator decorator;

	private PatternTemplate element;

	public DeletePatternTemplateCommand(MuleConfigurationDecorator parent,
			PatternTemplate patternTemplate) {
		super("Delete Pattern Template");
		decorator = parent;
		element = patternTemplate;
	}

    public void execute() {
		decorator.removePatternTemplate(element);
	}

    /**
     * The template is re-added through addPatternTemplate, so its position afterwards depends on
     * that method and not on where it was before.
     */
    public void undo() {
		decorator.addPatternTemplate(element);
	}

}
