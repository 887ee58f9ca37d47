/*
 * Declares lookups over Mule flows: all flows, one flow by name, and the configuration that owns a
 * given flow id or global element.
 */
package org.mule.tooling.messageflow.util;

import java.util.Collection;

import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface IMuleFlowProvider {
	Collection<Container> getFlows();
	
	Container getFlowByName(String name);
	
	MuleConfiguration getConfigForFlow(String id);

	MuleConfiguration getConfigForGlobalElement(String globalElementName);
}
