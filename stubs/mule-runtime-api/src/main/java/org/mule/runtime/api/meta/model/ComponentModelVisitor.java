// Stand-in for outside code: org.mule.runtime.api.meta.model.ComponentModelVisitor, with the members its callers use.
package org.mule.runtime.api.meta.model;

import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.nested.NestedChainModel;
import org.mule.runtime.api.meta.model.nested.NestedComponentModel;
import org.mule.runtime.api.meta.model.nested.NestedRouteModel;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.SourceModel;

/** Visits the kinds of component models. */
public interface ComponentModelVisitor {

  void visit(ConstructModel model);

  void visit(OperationModel model);

  void visit(SourceModel model);

  default void visit(NestedComponentModel model) {}

  default void visit(NestedChainModel model) {}

  default void visit(NestedRouteModel model) {}
}
