// Stand-in for outside code: a function bound into an expression's context.
package org.mule.runtime.api.el;

public interface ExpressionFunction {

  Object call(Object[] parameters, BindingContext context);
}
