// Stand-in for outside code: org.mule.runtime.api.meta.model.source.SourceCallbackModel (carried along by the models, no member called).
package org.mule.runtime.api.meta.model.source;

import org.mule.runtime.api.meta.model.parameter.ParameterizedModel;

public interface SourceCallbackModel extends ParameterizedModel {
}
