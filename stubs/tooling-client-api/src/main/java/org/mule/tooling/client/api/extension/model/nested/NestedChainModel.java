// Stand-in for outside code: org.mule.tooling.client.api.extension.model.nested.NestedChainModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.nested;

/** A chain of nested components, each of one of the allowed stereotypes. */
public interface NestedChainModel extends NestedComponentModel {

  @Override
  default void accept(NestableElementModelVisitor visitor) {
    visitor.visit(this);
  }
}
