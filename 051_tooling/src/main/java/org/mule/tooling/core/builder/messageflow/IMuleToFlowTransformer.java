/*
 * Builds the flow model configuration from a wrapped XML document for a given runtime version.
 */
package org.mule.tooling.core.builder.messageflow;

import org.eclipse.core.runtime.CoreException;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface IMuleToFlowTransformer
{
    MuleConfiguration transform(IDocumentWrapper sDoc, String runtimeVersion) throws CoreException;
}
