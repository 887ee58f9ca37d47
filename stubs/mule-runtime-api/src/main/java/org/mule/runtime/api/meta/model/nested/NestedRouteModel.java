// Stand-in for outside code: org.mule.runtime.api.meta.model.nested.NestedRouteModel, with the members its callers use.
package org.mule.runtime.api.meta.model.nested;

public interface NestedRouteModel {
}
