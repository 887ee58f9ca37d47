// Stand-in for outside code: org.mule.runtime.api.meta.model.construct.ConstructModel, with the members its callers use.
package org.mule.runtime.api.meta.model.construct;

public interface ConstructModel {
}
