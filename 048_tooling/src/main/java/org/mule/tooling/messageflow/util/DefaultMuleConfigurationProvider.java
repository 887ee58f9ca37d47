/*
 * Supplies the Mule configuration by casting the model root entity of the flow editor on the
 * active page.
 */
package org.mule.tooling.messageflow.util;

import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.IMuleConfigurationProvider;

public class DefaultMuleConfigurationProvider implements
		IMuleConfigurationProvider {

	@Override
	public MuleConfiguration getMuleConfiguration() {
		MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils
				.getFlowEditorFromActivePage();
		return (MuleConfiguration) flowEditorFromActivePage.getModelRoot()
				.getEntity();
	}

}
