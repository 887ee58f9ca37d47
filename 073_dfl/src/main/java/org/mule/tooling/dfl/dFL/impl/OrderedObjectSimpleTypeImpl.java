/*
 * Variant of ObjectSimpleTypeImpl that inherits the pairs and schema features unchanged and only
 * reports its own EClass, so reflective access behaves as in the parent.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.OrderedObjectSimpleType;

/**
 * Implementation of the model object OrderedObjectSimpleType.
 */
public class OrderedObjectSimpleTypeImpl extends ObjectSimpleTypeImpl implements OrderedObjectSimpleType
{
  protected OrderedObjectSimpleTypeImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getOrderedObjectSimpleType();
  }

} //OrderedObjectSimpleTypeImpl
