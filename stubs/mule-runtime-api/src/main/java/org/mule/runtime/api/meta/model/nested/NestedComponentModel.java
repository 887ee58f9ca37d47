// Stand-in for outside code: org.mule.runtime.api.meta.model.nested.NestedComponentModel, with the members its callers use.
package org.mule.runtime.api.meta.model.nested;

import java.util.Optional;
import java.util.Set;

import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;

/** A component nested in another, of one of the allowed stereotypes. */
public interface NestedComponentModel extends NestableElementModel {

  int getMinOccurs();

  Optional<Integer> getMaxOccurs();

  Set<StereotypeModel> getAllowedStereotypes();
}
