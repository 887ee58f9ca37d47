// Stand-in for outside code: org.mule.tooling.client.api.extension.model.construct.ConstructModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.construct;

import java.util.Collections;
import java.util.List;

import org.mule.tooling.client.api.extension.model.ComponentModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

public interface ConstructModel extends ComponentModel {

  String getName();

  /** The groups of the component's parameters. */
  @Override
  default List<ParameterGroupModel> getParameterGroupModels() {
    return Collections.emptyList();
  }
}
