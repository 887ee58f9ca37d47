/*
 * Answer of a DataSense propagation over a component, flow, config or application: one result per
 * component path, plus notifications and bindings for the whole scope.
 */
package org.mule.tooling.client.api;

import java.util.List;
import java.util.Map;

import org.mule.metadata.api.model.MetadataType;

/** The metadata propagated through each component of a scope. */
public interface PropagationResult {

  List<String> getMessages();

  List<ComponentDataSenseNotification> getNotifcations();

  Map<IComponentPath, PropagationComponentResult> getPropagationByComponentPath();

  Map<String, MetadataType> getGlobalBindings();

  Map<String, MetadataType> getFunctionBindings();
}
