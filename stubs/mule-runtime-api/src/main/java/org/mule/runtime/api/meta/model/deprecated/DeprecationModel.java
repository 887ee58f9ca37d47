// Stand-in for outside code: org.mule.runtime.api.meta.model.deprecated.DeprecationModel (carried along by the models, no member called).
package org.mule.runtime.api.meta.model.deprecated;

import java.io.Serializable;

public interface DeprecationModel extends Serializable {
}
