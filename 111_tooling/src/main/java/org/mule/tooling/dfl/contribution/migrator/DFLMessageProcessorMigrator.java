package org.mule.tooling.dfl.contribution.migrator;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dm.migrator.IMessageProcessorMigrator;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.MessageTransformer;
import org.mule.tooling.utils.eventbus.EventBus;

public class DFLMessageProcessorMigrator implements IMessageProcessorMigrator {

	private IMessageFlowNode messageTransformer;
	private IMuleProject muleProject;

	public DFLMessageProcessorMigrator(IMessageFlowNode messageTransformer, IMuleProject muleProject) {
		this.messageTransformer = messageTransformer;
		this.muleProject = muleProject;
	}

	public void setPayload(String script) {
		// Each call builds a new MessageTransformer over the stored node with its own fresh
		// EventBus, then sets the script as the new payload transformation.
		MessageTransformer transformer = new MessageTransformer(messageTransformer, muleProject, new EventBus());
		transformer.newPayloadTransformation(script);
	}

}
