// Stand-in for outside code: org.mule.runtime.api.meta.model.nested.NestedChainModel, with the members its callers use.
package org.mule.runtime.api.meta.model.nested;

import java.util.Set;

import org.mule.runtime.api.meta.model.stereotype.StereotypeModel;

/** A chain of processors nested in a component. */
public interface NestedChainModel extends NestableElementModel {

  boolean isRequired();

  Set<StereotypeModel> getAllowedStereotypes();
}
