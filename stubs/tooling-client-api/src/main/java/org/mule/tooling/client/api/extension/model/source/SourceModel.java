// Stand-in for outside code: org.mule.tooling.client.api.extension.model.source.SourceModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.source;

import java.util.Collections;
import java.util.List;

import org.mule.tooling.client.api.extension.model.ParameterizedModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

public interface SourceModel extends ParameterizedModel {

  String getName();

  /** What the component is for. */
  default String getDescription() {
    return "";
  }

  /** The groups of the component's parameters. */
  @Override
  default List<ParameterGroupModel> getParameterGroupModels() {
    return Collections.emptyList();
  }
}
