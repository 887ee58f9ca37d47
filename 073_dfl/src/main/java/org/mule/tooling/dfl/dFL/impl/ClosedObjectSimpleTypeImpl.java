/*
 * Adds no state of its own to ObjectSimpleTypeImpl and only reports its own metaclass, so
 * reflective code can tell it apart from the parent type.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.ClosedObjectSimpleType;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * Implementation of the model object ClosedObjectSimpleType.
 */
public class ClosedObjectSimpleTypeImpl extends ObjectSimpleTypeImpl implements ClosedObjectSimpleType
{
  protected ClosedObjectSimpleTypeImpl()
  {
    super();
  }

  /**
   * Reports its own metaclass rather than the inherited one.
   */
  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getClosedObjectSimpleType();
  }

} //ClosedObjectSimpleTypeImpl
