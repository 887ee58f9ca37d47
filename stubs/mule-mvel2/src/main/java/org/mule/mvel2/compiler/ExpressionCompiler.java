// Stand-in for outside code: org.mule.mvel2.compiler.ExpressionCompiler, the runtime's renamed MVEL
// compiler; the served MVEL (org.mvel2) does the compiling.
package org.mule.mvel2.compiler;

import org.mule.mvel2.CompileException;

/** Compiles one expression. */
public class ExpressionCompiler {

  private final String expression;

  public ExpressionCompiler(String expression) {
    this.expression = expression;
  }

  /**
   * @throws CompileException when the expression is not valid MVEL
   */
  public void compile() {
    try {
      new org.mvel2.compiler.ExpressionCompiler(expression).compile();
    } catch (org.mvel2.CompileException e) {
      throw new CompileException(e.getMessage(), e);
    }
  }
}
