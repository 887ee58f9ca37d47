package org.mule.tooling.core.utils;

import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * The evaluator configuration of a whole project: no particular node or configuration.
 */
public class DefaultEvaluatorConfiguration implements EvaluatorExtensionConfiguration {

  private final IMuleProject project;

  public DefaultEvaluatorConfiguration(IMuleProject project) {
    this.project = project;
  }

  @Override
  public IMessageFlowNode getNode() {
    return null;
  }

  @Override
  public MuleConfiguration getMuleConfiguration() {
    return null;
  }

  @Override
  public IMuleProject getProject() {
    return project;
  }
}
