// Stand-in for outside code: org.mule.tooling.client.api.extension.model.source.SourceCallbackModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.source;

import java.util.List;

import org.mule.tooling.client.api.extension.model.parameter.ParameterGroupModel;

/** The success or error callback of a source: the parameters it takes. */
public interface SourceCallbackModel {

  List<ParameterGroupModel> getParameterGroupModels();
}
