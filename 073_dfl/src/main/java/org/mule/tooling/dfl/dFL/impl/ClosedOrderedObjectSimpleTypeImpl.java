/*
 * Adds no fields to ObjectSimpleTypeImpl; it overrides only the metaclass lookup, so reflection
 * and validation see this type as distinct from its parent.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.ClosedOrderedObjectSimpleType;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * Implementation of the model object ClosedOrderedObjectSimpleType.
 */
public class ClosedOrderedObjectSimpleTypeImpl extends ObjectSimpleTypeImpl implements ClosedOrderedObjectSimpleType
{
  protected ClosedOrderedObjectSimpleTypeImpl()
  {
    super();
  }

  /**
   * Returns this class's own metaclass in place of the inherited one.
   */
  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getClosedOrderedObjectSimpleType();
  }

} //ClosedOrderedObjectSimpleTypeImpl
