// Stand-in for outside code: org.mule.runtime.api.meta.model.ExternalLibraryModel (carried along by the models, no member called).
package org.mule.runtime.api.meta.model;

import java.io.Serializable;

public interface ExternalLibraryModel extends Serializable {
}
