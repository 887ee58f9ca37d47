/*
 * Literal type model object that adds no fields and only reports its own EClass from the DFL
 * package, so reflective features resolve against that class.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.LiteralType;

/**
 * Implementation of the model object LiteralType.
 */
public class LiteralTypeImpl extends BasicTypeExpressionImpl implements LiteralType
{
  protected LiteralTypeImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getLiteralType();
  }

} //LiteralTypeImpl
