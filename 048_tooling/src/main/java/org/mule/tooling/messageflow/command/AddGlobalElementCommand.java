/*
 * Adds a global element to a configuration as a compound command named Add Global Element, holding
 * one inner command that does the work. The inner command's execute adds the element through the
 * decorator and then announces it as created. Its undo removes the element again without sending
 * an event.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

/**
 * Adds a global element into a MuleConfiguration entity.
 */
public class AddGlobalElementCommand extends CompoundCommand {

    public AddGlobalElementCommand(MuleConfigurationDecorator decorator, GlobalElement globalElement) {
        super("Add Global Element");

        add(new AddGlobalElementSubCommand(decorator, globalElement));
    }

    private class AddGlobalElementSubCommand extends Command {

        private MuleConfigurationDecorator decorator;
        private GlobalElement element;

        public AddGlobalElementSubCommand(MuleConfigurationDecorator decorator, GlobalElement element) {
            super("Add Global Element");
            this.decorator = decorator;
            this.element = element;
        }

        @Override
        public void execute() {
            decorator.addGlobal(element);
            // Sent after addGlobal, so the element is already part of the configuration when the
            // event goes out.
            MessageFlowUtils.fireCreatedEvent(element);
        }

        @Override
        public void undo() {
            decorator.removeGlobal(element);
        }
    }
}
