/*
 * Turns a flow model configuration back into Mule XML for a project, using the lookup for schema
 * locations, and returns the transformation context.
 */
package org.mule.tooling.core.builder.messageflow;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface IFlowToMuleTransformer
{
    IFlowTransformerContext transform(IMuleProject muleProject, MuleConfiguration muleConfiguration, ISchemaLocationLookup lookup) throws CoreException;
}
