/*
 * Base model class for array patterns that adds no features; it only binds instances to the
 * ArrayPattern metaclass, leaving reflection and containment to MinimalEObjectImpl.Container.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.ArrayPattern;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * Implementation of the model object ArrayPattern.
 */
public class ArrayPatternImpl extends MinimalEObjectImpl.Container implements ArrayPattern
{
  protected ArrayPatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getArrayPattern();
  }

} //ArrayPatternImpl
