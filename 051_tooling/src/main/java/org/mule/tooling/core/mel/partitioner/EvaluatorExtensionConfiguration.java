/*
 * Supplies the context an expression lives in: its message flow node, Mule configuration and
 * project.
 */
package org.mule.tooling.core.mel.partitioner;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface EvaluatorExtensionConfiguration {

    IMessageFlowNode getNode();

    MuleConfiguration getMuleConfiguration();

    IMuleProject getProject();
}
