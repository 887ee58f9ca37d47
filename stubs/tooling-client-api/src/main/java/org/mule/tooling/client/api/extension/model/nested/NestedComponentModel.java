// Stand-in for outside code: org.mule.tooling.client.api.extension.model.nested.NestedComponentModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.nested;

import java.util.Set;

import org.mule.tooling.client.api.extension.model.StereotypeModel;

/** A single nested component, of one of the allowed stereotypes. */
public interface NestedComponentModel extends NestableElementModel {

  Set<StereotypeModel> getAllowedStereotypes();

  @Override
  default void accept(NestableElementModelVisitor visitor) {
    visitor.visit(this);
  }
}
