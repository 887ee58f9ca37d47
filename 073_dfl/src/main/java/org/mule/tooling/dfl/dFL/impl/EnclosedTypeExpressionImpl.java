/*
 * Adds no features of its own to BasicTypeExpressionImpl and only reports its own metaclass.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.EnclosedTypeExpression;

/**
 * Implementation of the model object EnclosedTypeExpression.
 */
public class EnclosedTypeExpressionImpl extends BasicTypeExpressionImpl implements EnclosedTypeExpression
{
  /**
   * Protected, so only subclasses and classes in this package can construct it.
   */
  protected EnclosedTypeExpressionImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getEnclosedTypeExpression();
  }

} //EnclosedTypeExpressionImpl
