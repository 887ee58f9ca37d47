// Stand-in for outside code: org.mule.runtime.api.meta.model.NotificationModel (carried along by the models, no member called).
package org.mule.runtime.api.meta.model;

import java.io.Serializable;

public interface NotificationModel extends Serializable {
}
