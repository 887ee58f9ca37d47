package org.mule.tooling.client.metadata;

import java.util.Optional;

import org.mule.tooling.client.api.IComponentPath;
import org.mule.tooling.client.api.PropagationInfo;
import org.mule.tooling.core.io.EditingScope;
import org.mule.tooling.core.model.IMuleProject;

/**
 * The DataSense propagation resolved for the components of each project, per editing scope (kept in the studio
 * context). Each eviction is timed, so a result resolved across an eviction is not stored.
 */
public interface IMetadataPropagationCache {

  Optional<PropagationInfo> get(IMuleProject project, IComponentPath componentPath, EditingScope scope);

  Optional<ProjectPropagation> getProjectPropagation(IMuleProject project, EditingScope scope);

  void put(IMuleProject project, IComponentPath componentPath, PropagationInfo result, EditingScope scope);

  long getLastEvictionTime(IMuleProject project, EditingScope scope);

  void evictProjectPropagation(IMuleProject muleProject);
}
