// Stand-in for outside code: org.mule.runtime.api.meta.model.stereotype.StereotypeModel, with the members its callers use.
package org.mule.runtime.api.meta.model.stereotype;

public interface StereotypeModel {
}
