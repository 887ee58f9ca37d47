/*
 * Propagation of one component as the editor consumes it: the component's six event types, the
 * DataSense notifications raised for it, and the global and function bindings in scope.
 */
package org.mule.tooling.client.api;

import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;

/** The propagation of one component with the scope's bindings and notifications. */
public interface PropagationInfo {

  MetadataEvent getInputMetadataType();

  MetadataEvent getOutputMetadataType();

  MetadataEvent getIncomingMetadataType();

  MetadataEvent getExpectedMetadataType();

  MetadataEvent getExpectedInputMetadataType();

  MetadataEvent getResultMetadataType();

  List<ComponentDataSenseNotification> getNotifcations();

  /**
   * In ToolingPropagationInfo, true when the component path is a root such as main, and false for
   * main/processors/0 or for the builder's DEFAULT.
   */
  boolean isFlow();

  boolean hasErrors();

  /**
   * Info notifications count for neither flag; a warning sets only this one, and a fatal error
   * sets both, as the tests check.
   */
  boolean hasErrorsOrWarnings();

  Map<String, MetadataType> getGlobalBindings();

  Map<String, MetadataType> getFunctionBindings();

  IComponentPath getComponentPath();
}
