// Stand-in for outside code: org.mule.tooling.client.api.extension.model.source.SourceModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.source;

public interface SourceModel {

  String getName();

  /** The source's parameters, in groups; a model that knows none has no groups. */
  default java.util.List<org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel> getParameterGroupModels() {
    return java.util.Collections.emptyList();
  }
}
