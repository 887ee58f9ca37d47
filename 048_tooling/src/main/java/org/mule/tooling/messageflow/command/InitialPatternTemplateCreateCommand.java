/*
 * Compound GEF command that builds a new pattern template from its definition and adds it to the
 * configuration. All model objects and subcommands are created once, in the constructor. They run
 * in the order they were added: the lane is attached to the pattern, one element placeholder is
 * added to the lane per definition, then the pattern is added to the configuration. Undo reverses
 * that order, so the pattern leaves the configuration before its children are detached.
 */
package org.mule.tooling.messageflow.command;

import java.util.List;

import org.eclipse.gef.commands.CompoundCommand;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.ElementPlaceholder;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PatternTemplate;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.ElementPlaceholderDefinition;
import org.mule.tooling.model.module.PatternTemplateDefinition;

public class InitialPatternTemplateCreateCommand extends CompoundCommand {

	private MuleConfigurationDecorator decorator;

	private PatternTemplateDefinition patternTemplateDef;

	public InitialPatternTemplateCreateCommand(MuleConfigurationDecorator parent,
			PatternTemplateDefinition patternTemplate) {
		super("Add Pattern Template");
		decorator = parent;
		patternTemplateDef = patternTemplate;
		// Building in the constructor means execute, undo and redo all work on the same template,
		// lane and placeholder instances.
		createSubcommands();
	}

    @Override
    public boolean canExecute() {
		// The CompoundCommand check requires every subcommand to be executable.
		return super.canExecute();
	}

    @Override
    public void execute() {
		super.execute();
	}

	// **** Subcommands for root pattern and child elements */
	protected void createSubcommands() {

		// Create the root pattern
		PatternTemplate patternTemplate = MessageFlowFactory.createPatternTemplate(patternTemplateDef,
				(MuleConfiguration) decorator.getEntity());

		// Create a compartment lane for the pattern's own children
		CompartmentLane lane = MessageFlowFactory.createCompartmentLane();
		// add compartment lane to pattern
		CompartmentDecorator compartment = new CompartmentDecorator(patternTemplate, true);
		// This subcommand is added first, so the lane is in the pattern before any placeholder is
		// placed in it.
		add(new AddCompartmentLaneCommand(compartment, lane));

		// Add an element placeholder to the lane for each child element placeholder definition
		List<ElementPlaceholderDefinition> elementPlaceholders = patternTemplateDef.getElementPlaceholders();
		// A definition with no element placeholders still yields a pattern with one empty lane.
		for (ElementPlaceholderDefinition elementPlaceholder : elementPlaceholders) {
			processElementPlaceholder(elementPlaceholder, lane);
		}

		// Added last, so the pattern is complete before it reaches the configuration.
		AddTopLevelPatternCommand addTopLevel = new AddTopLevelPatternCommand(getConfiguration(), patternTemplate);
		add(addTopLevel);
	}

	private void processElementPlaceholder (ElementPlaceholderDefinition elementPlaceholderDef, CompartmentLane lane) {
		ElementPlaceholder elemPlaceholder = MessageFlowFactory.createElementPlaceholder(elementPlaceholderDef);
		// A new decorator is made for each placeholder, all wrapping the same lane.
		CompartmentLaneDecorator decorator = new CompartmentLaneDecorator(lane, true);

		AddEntityToLaneCommand addEntity = new AddEntityToLaneCommand(decorator, elemPlaceholder);
		add(addEntity);
	}

	protected MuleConfigurationDecorator getConfiguration() {
		return decorator;
	}

	protected PatternTemplateDefinition getPatternTemplateDefinition() {
		return patternTemplateDef;
	}
}
