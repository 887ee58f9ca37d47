package org.mule.tooling.metadata.api.impl;

import org.mule.common.config.XmlConfigurationCallback;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.w3c.dom.Element;

/**
 * Gives a runtime artifact factory the global elements of a studio configuration, as the XML the studio would
 * write for them.
 */
public class StudioModelAccessCallback implements XmlConfigurationCallback {

	private final IMuleProject muleProject;
	private final MuleConfiguration muleConfiguration;

	public StudioModelAccessCallback(IMuleProject muleProject, MuleConfiguration muleConfiguration) {
		this.muleProject = muleProject;
		this.muleConfiguration = muleConfiguration;
	}

	/**
	 * The global element of the given name, or null when the configuration has none.
	 */
	@Override
	public Element getGlobalElement(String name) {
		for (IMessageFlowEntity entry : muleConfiguration.getGlobalEntries()) {
			if (entry instanceof IMessageFlowNode && name.equals(((IMessageFlowNode) entry).getName())) {
				return MetadataUtils.createElementFrom(muleProject, muleConfiguration, (IMessageFlowNode) entry);
			}
		}
		return null;
	}
}
