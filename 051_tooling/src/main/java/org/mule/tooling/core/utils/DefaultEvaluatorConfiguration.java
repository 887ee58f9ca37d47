package org.mule.tooling.core.utils;

import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * The evaluator configuration of a project, and of a node of one of its configurations when one is
 * given (the project alone has no particular node or configuration).
 */
public class DefaultEvaluatorConfiguration implements EvaluatorExtensionConfiguration {

  private final IMuleProject project;
  private final IMessageFlowNode node;
  private final MuleConfiguration muleConfiguration;

  public DefaultEvaluatorConfiguration(IMuleProject project) {
    this(project, null, null);
  }

  public DefaultEvaluatorConfiguration(IMuleProject project, IMessageFlowNode node, MuleConfiguration muleConfiguration) {
    this.project = project;
    this.node = node;
    this.muleConfiguration = muleConfiguration;
  }

  @Override
  public IMessageFlowNode getNode() {
    return node;
  }

  @Override
  public MuleConfiguration getMuleConfiguration() {
    return muleConfiguration;
  }

  @Override
  public IMuleProject getProject() {
    return project;
  }
}
