// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.ValueProviderModel, with the members its callers use.
package org.mule.runtime.api.meta.model.parameter;

public interface ValueProviderModel {
}
