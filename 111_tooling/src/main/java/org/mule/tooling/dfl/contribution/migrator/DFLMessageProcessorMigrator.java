package org.mule.tooling.dfl.contribution.migrator;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dm.migrator.IMessageProcessorMigrator;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.MessageTransformMappingModel;
import org.mule.tooling.utils.eventbus.EventBus;

public class DFLMessageProcessorMigrator implements IMessageProcessorMigrator {

	private IMessageFlowNode messageTransformer;
	private IMuleProject muleProject;

	public DFLMessageProcessorMigrator(IMessageFlowNode messageTransformer, IMuleProject muleProject) {
		this.messageTransformer = messageTransformer;
		this.muleProject = muleProject;
	}

	public void setPayload(String script) {
		// Each call builds a new mapping model over the stored node with its own fresh EventBus, then
		// sets the script as the new payload transformation in the node's own properties.
		PatternNode node = (PatternNode) messageTransformer;
		MessageTransformMappingModel transformer = new MessageTransformMappingModel(muleProject, node, new EventBus(), node.getPropertiesForEdit(null));
		transformer.newPayloadTransformation(script);
	}

}
