/*
 * GEF command that adds an already built pattern template to the configuration decorator, with
 * undo removing it again. Both values are fixed at construction and exposed through getters.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.model.messageflow.PatternTemplate;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

/**
 * No UI
 * 
 * This class is meant to be a helper for
 * InitialPatternTemplateCreateCommand.
 * 
 */
public class AddTopLevelPatternCommand extends Command {

	private MuleConfigurationDecorator decorator;

	private PatternTemplate patternTemplate;

	public AddTopLevelPatternCommand(MuleConfigurationDecorator decorator, PatternTemplate patternTemplate) {
		this.decorator = decorator;
		this.patternTemplate = patternTemplate;
	}

    /**
     * Redo uses the default GEF behaviour, which calls execute again and adds the same template
     * instance.
     */
    public void execute() {
		getDecorator().addPatternTemplate(getPatternTemplate());
	}

    /**
     * Removes the same instance that execute added, so undo relies on the decorator finding it by
     * that reference.
     */
    public void undo() {
		getDecorator().removePatternTemplate(getPatternTemplate());
	}

	public MuleConfigurationDecorator getDecorator() {
		return decorator;
	}

	public PatternTemplate getPatternTemplate() {
		return patternTemplate;
	}

}
