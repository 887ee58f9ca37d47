// Stand-in for outside code: org.mule.runtime.api.meta.model.nested.NestableElementModel, with the members its callers use.
package org.mule.runtime.api.meta.model.nested;

public interface NestableElementModel {
}
