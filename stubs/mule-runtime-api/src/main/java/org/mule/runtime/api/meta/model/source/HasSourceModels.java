// Stand-in for outside code: org.mule.runtime.api.meta.model.source.HasSourceModels, with the members its callers use.
package org.mule.runtime.api.meta.model.source;

public interface HasSourceModels {
}
