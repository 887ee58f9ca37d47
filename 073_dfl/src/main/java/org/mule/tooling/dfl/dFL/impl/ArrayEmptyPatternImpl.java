/*
 * Adds no fields to DeconstructPatternImpl; eStaticClass alone ties instances to the
 * ArrayEmptyPattern metaclass, so the pattern kind is carried by class identity.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.ArrayEmptyPattern;
import org.mule.tooling.dfl.dFL.DFLPackage;

/**
 * Implementation of the model object ArrayEmptyPattern.
 */
public class ArrayEmptyPatternImpl extends DeconstructPatternImpl implements ArrayEmptyPattern
{
  protected ArrayEmptyPatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getArrayEmptyPattern();
  }

} //ArrayEmptyPatternImpl
