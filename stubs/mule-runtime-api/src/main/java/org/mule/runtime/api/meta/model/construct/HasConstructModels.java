// Stand-in for outside code: org.mule.runtime.api.meta.model.construct.HasConstructModels, with the members its callers use.
package org.mule.runtime.api.meta.model.construct;

public interface HasConstructModels {
}
