// Stand-in for outside code: the runtime's application declaration model.
package org.mule.runtime.app.declaration.api;

/** Visits a parameterized declaration according to its kind; each kind is ignored unless overridden. */
public interface ParameterizedElementDeclarationVisitor {

  default void visit(ConfigurationElementDeclaration declaration) {}

  default void visit(ConnectionElementDeclaration declaration) {}

  default void visit(ComponentElementDeclaration declaration) {}
}
