/*
 * An array element node with no features of its own; eStaticClass ties instances to the
 * ArrayElement metaclass, and all reflective calls use the inherited container handling.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.ArrayElement;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * Implementation of the model object ArrayElement.
 */
public class ArrayElementImpl extends MinimalEObjectImpl.Container implements ArrayElement
{
  protected ArrayElementImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getArrayElement();
  }

} //ArrayElementImpl
