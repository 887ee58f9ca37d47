/*
 * Base model object for object patterns with no features of its own; it only reports its EClass,
 * and subclasses such as ObjectElementsImpl add their features on top.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.ObjectPattern;

/**
 * Implementation of the model object ObjectPattern.
 */
public class ObjectPatternImpl extends MinimalEObjectImpl.Container implements ObjectPattern
{
  protected ObjectPatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getObjectPattern();
  }

} //ObjectPatternImpl
