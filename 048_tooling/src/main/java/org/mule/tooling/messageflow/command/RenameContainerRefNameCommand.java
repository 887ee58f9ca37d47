/*
 * Renames a node that refers to a container by name and keeps its properties in step. On execute,
 * any replacement properties are applied first. If the project's configuration cache holds a flow
 * with the new name, the node's name property is also set to it. On undo, the old name and old
 * properties are put back.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.utils.Pair;

public class RenameContainerRefNameCommand extends RenameEntityCommand {
	private PropertyCollection oldProperties;
	private PropertyCollection newProperties;

	public RenameContainerRefNameCommand(IMessageFlowNode model, String newName) {
		super(model, newName);
	}

	public RenameContainerRefNameCommand(IMessageFlowNode model, String oldName, String newName, PropertyCollection oldProperties,
			PropertyCollection newProperties) {
		super(model, oldName, newName);
		this.oldProperties = oldProperties;
		this.newProperties = newProperties;
	}

	@Override
	public void execute() {
		IMessageFlowNode model = getModel();
		if (newProperties != null) {
			model.setProperties(newProperties);
		}
		IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
		// The name property is rewritten only when a flow with the new name exists; otherwise only
		// the node's own name changes.
		Pair<MuleConfiguration, Container> muleFlowPair = muleProject.getConfigurationsCache().searchMuleFlowByName(getNewName());
		if (muleFlowPair != null) {
			// Writes into a writable copy of the current properties, which already include
			// newProperties if they were applied above.
			PropertyCollection properties = PropertiesUtils.toWritablePropertyCollection((IPropertyCollectionReadCapability) model.getProperties());
			properties.setProperty("name", getNewName());
			model.setProperties(properties);
		}
		model.setName(getNewName());
	}

	@Override
	public void undo() {
		getModel().setName(getOldName());
		getModel().setProperties(oldProperties);
	}
}
