/*
 * Inserts a top-level flow container into a Mule configuration at a given index. Undo removes that
 * same flow object through removeFlow, so it does not depend on the index.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

public class AddTopLevelFlowCommand extends Command {

	private MuleConfigurationDecorator decorator;
	private Container flow;
	/**
	 * With the two-argument constructor this keeps Java's default of 0, so the flow is inserted
	 * first.
	 */
	private int insertPosition;

	public AddTopLevelFlowCommand(MuleConfigurationDecorator decorator, Container flow) {
		this.decorator = decorator;
		this.flow = flow;
	}

	public AddTopLevelFlowCommand(MuleConfigurationDecorator decorator, Container flow, int insertPosition) {
		this(decorator, flow);
		this.setInsertPosition(insertPosition);
	}

	public void execute() {
		getDecorator().addEntity(getInsertPosition(), getFlow());
	}

	public void undo() {
		// Removal goes by the flow itself, so it still works if other flows were inserted before
		// it after execute.
		getDecorator().removeFlow(getFlow());
	}

	public MuleConfigurationDecorator getDecorator() {
		return decorator;
	}

	public Container getFlow() {
		return flow;
	}

	public int getInsertPosition() {
		return insertPosition;
	}

	public void setInsertPosition(int insertPosition) {
		this.insertPosition = insertPosition;
	}

}
