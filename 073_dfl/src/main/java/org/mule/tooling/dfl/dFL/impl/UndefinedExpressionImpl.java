/*
 * Adds no features of its own to ExpressionImpl; it only reports its own metaclass, so reflective
 * calls all reach the superclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.UndefinedExpression;

/**
 * Implementation of the model object UndefinedExpression.
 */
public class UndefinedExpressionImpl extends ExpressionImpl implements UndefinedExpression
{
  protected UndefinedExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getUndefinedExpression();
  }

} //UndefinedExpressionImpl
