package org.mule.tooling.metadata.staticTypes;

/**
 * Receives the kind of a Java type that a {@link TypeDefinition} describes.
 */
public interface ITypeVisitor {

  void visitVoid();

  /** java.lang.Object: nothing more is known of the value. */
  void visitUnknown();

  void visitString();

  void visitPrimitive();

  void visitPOJO();

  void visitMap();

  void visitEnum();

  /** Collections and arrays. */
  void visitCollection();
}
