/*
 * Literal value expression model object with no fields of its own; it only names its EClass from
 * the DFL package, and all feature handling comes from ExpressionImpl.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.LiteralValue;

/**
 * Implementation of the model object LiteralValue.
 */
public class LiteralValueImpl extends ExpressionImpl implements LiteralValue
{
  protected LiteralValueImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getLiteralValue();
  }

} //LiteralValueImpl
