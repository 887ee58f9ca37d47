package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;

/**
 * Placeholder command for adding a pattern template node; it can never be
 * executed.
 */
public class PatternTemplateNodeCreateCommand extends Command {

    @Override
    public boolean canExecute() {
		return false;
	}

    /**
     * Left empty because canExecute always returns false, so the command stack never runs it.
     */
    @Override
    public void execute() {
	}

    @Override
    public void undo() {
	}
}
