/*
 * Each constant forwards to the matching ITypeVisitor method, so a caller handles a
 * TypeDefinition's kind by passing a visitor to getType().visit instead of switching on the enum.
 */
package org.mule.tooling.metadata.staticTypes;

/**
 * The kinds of Java type that static metadata tells apart, each sent to its visit method.
 */
public enum TypeKind {
  VOID {

    @Override
    public void visit(ITypeVisitor visitor) {
      visitor.visitVoid();
    }
  },
  UNKNOWN {

    @Override
    public void visit(ITypeVisitor visitor) {
      visitor.visitUnknown();
    }
  },
  STRING {

    @Override
    public void visit(ITypeVisitor visitor) {
      visitor.visitString();
    }
  },
  PRIMITIVE {

    @Override
    public void visit(ITypeVisitor visitor) {
      visitor.visitPrimitive();
    }
  },
  POJO {

    @Override
    public void visit(ITypeVisitor visitor) {
      visitor.visitPOJO();
    }
  },
  MAP {

    @Override
    public void visit(ITypeVisitor visitor) {
      visitor.visitMap();
    }
  },
  ENUM {

    @Override
    public void visit(ITypeVisitor visitor) {
      visitor.visitEnum();
    }
  },
  COLLECTION {

    @Override
    public void visit(ITypeVisitor visitor) {
      visitor.visitCollection();
    }
  };

  /**
   * Abstract, so any new constant must implement it, and a new kind would also need its own method
   * on ITypeVisitor.
   */
  public abstract void visit(ITypeVisitor visitor);
}
