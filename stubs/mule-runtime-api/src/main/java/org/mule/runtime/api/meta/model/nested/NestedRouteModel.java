// Stand-in for outside code: org.mule.runtime.api.meta.model.nested.NestedRouteModel, with the members its callers use.
package org.mule.runtime.api.meta.model.nested;

import java.util.Optional;

/** A route of a router. */
public interface NestedRouteModel extends NestableElementModel {

  int getMinOccurs();

  Optional<Integer> getMaxOccurs();
}
