/*
 * Dialog controller that first runs unknown-attribute handling on each update, then lets the
 * click-handler registry decide whether the update goes ahead. Force-save queries go straight to
 * the registry.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.dialog.IDialogController;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.modules.core.widgets.ClickHandlerRegistry;
import org.mule.tooling.ui.modules.core.widgets.IForceSave;

public class DefaultDialogController implements IDialogController, IForceSave {

	/**
	 * A single instance is created per controller and reused for every update.
	 */
	private UnknownAttributeDialogController unknownAttributeDialogController = new UnknownAttributeDialogController();
	
	@Override
	public boolean doUpdate(ISimpleHost pageHost, PropertyCollectionMap properties, NodeDefinition definition,IMuleProject muleProject, MuleConfiguration configuration) {
		// This call's result is ignored; only the registry's answer is returned.
		unknownAttributeDialogController.doUpdate(pageHost, properties, definition, muleProject, configuration);
		return ClickHandlerRegistry.proceed(pageHost, definition, properties, muleProject, configuration);
	}

	@Override
	public boolean hasToForceSave(MuleConfiguration muleConfiguration, IMuleProject muleProject, IMessageFlowNode messageFlowEntity) {
    	return ClickHandlerRegistry.hasToForceSave(muleConfiguration, muleProject, messageFlowEntity);
	}
}
