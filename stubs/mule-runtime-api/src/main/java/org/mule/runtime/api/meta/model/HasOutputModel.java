// Stand-in for outside code: org.mule.runtime.api.meta.model.HasOutputModel, with the members its callers use.
package org.mule.runtime.api.meta.model;

public interface HasOutputModel {
}
