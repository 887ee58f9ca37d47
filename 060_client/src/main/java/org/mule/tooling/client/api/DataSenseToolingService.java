package org.mule.tooling.client.api;

/** DataSense of one component, and the propagation of metadata through a component, a flow, a config or the application. */
public interface DataSenseToolingService {

  ComponentDataSenseResult resolveComponentDataSense(IComponentPath componentPath);

  PropagationResult resolveComponentPropagation(IComponentPath componentPath);

  PropagationResult resolveFlowPropagation(String flowName);

  PropagationResult resolveConfigPropagation(String configId);

  PropagationResult resolveApplicationPropagation();
}
