// Stand-in for outside code: org.mule.tooling.client.api.extension.model.nested.NestedRouteModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.nested;

import java.util.List;
import java.util.Optional;

/** A route of a router: how many times it may appear, and the components it holds. */
public interface NestedRouteModel extends NestableElementModel {

  int getMinOccurs();

  Optional<Integer> getMaxOccurs();

  List<? extends NestableElementModel> getChildComponents();

  @Override
  default void accept(NestableElementModelVisitor visitor) {
    visitor.visit(this);
  }
}
