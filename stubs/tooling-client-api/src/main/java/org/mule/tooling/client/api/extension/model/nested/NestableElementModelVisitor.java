// Stand-in for outside code: org.mule.tooling.client.api.extension.model.nested.NestableElementModelVisitor, with the members its callers use.
package org.mule.tooling.client.api.extension.model.nested;

/** Visits a nestable element by its kind. */
public interface NestableElementModelVisitor {

  void visit(NestedComponentModel component);

  void visit(NestedChainModel chain);

  void visit(NestedRouteModel route);
}
