/*
 * Undoable switch of a flow between sub-flow and normal flow. Undo writes the negation of the
 * requested value, not a recorded previous value.
 */
package org.mule.tooling.messageflow.command;

import org.eclipse.gef.commands.Command;
import org.mule.tooling.model.messageflow.Flow;

public class FlowTransformCommand extends Command {

	protected Flow flow;

	boolean subFlow;

	public FlowTransformCommand(Flow flow, boolean subFlow) {
		this.flow = flow;
		this.subFlow = subFlow;
	}

    public void execute() {
		flow.setSubFlow(subFlow);
	}

    public void undo() {
		flow.setSubFlow(!subFlow);
	}

	/**
	 * Redo simply repeats execute with the stored value.
	 */
	@Override
    public void redo() {
		execute();
	}
}
