/*
 * Records mode operation overrides against node definitions and exposes the collected set.
 */
package org.mule.tooling.core.module;

import org.mule.tooling.model.module.NodeDefinition;

public interface IOverrideHandler {

	void registerModeOperationOverride(NodeDefinition nodeDefinition, String operationName);

	ModeOperationOverrides getModeOperationOverrides();

}
