// Stand-in for outside code: org.mule.runtime.api.meta.model.nested.NestableElementModelVisitor, with the members its callers use.
package org.mule.runtime.api.meta.model.nested;

/** Visits the kinds of nestable elements. */
public interface NestableElementModelVisitor {

  void visit(NestedComponentModel component);

  void visit(NestedChainModel component);

  void visit(NestedRouteModel component);
}
