// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.ExclusiveParametersModel (carried along by the models, no member called).
package org.mule.runtime.api.meta.model.parameter;

import java.io.Serializable;

public interface ExclusiveParametersModel extends Serializable {
}
