// Stand-in for outside code: org.mule.runtime.api.meta.model.deprecated.DeprecationModel, with the members its callers use.
package org.mule.runtime.api.meta.model.deprecated;

public interface DeprecationModel {
}
