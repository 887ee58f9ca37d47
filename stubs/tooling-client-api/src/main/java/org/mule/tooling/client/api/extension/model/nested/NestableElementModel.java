// Stand-in for outside code: org.mule.tooling.client.api.extension.model.nested.NestableElementModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.nested;

import java.util.List;

import org.mule.tooling.client.api.extension.model.DisplayModel;
import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

/** A component that stands inside another one: a nested component, a chain or a route. */
public interface NestableElementModel {

  String getName();

  String getDescription();

  DisplayModel getDisplayModel();

  List<ParameterGroupModel> getParameterGroupModels();

  void accept(NestableElementModelVisitor visitor);
}
