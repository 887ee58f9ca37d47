/*
 * Pattern model object with no features of its own; it inherits DeconstructPatternImpl's behaviour
 * and only reports its own EClass.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.ObjectEmptyPattern;

/**
 * Implementation of the model object ObjectEmptyPattern.
 */
public class ObjectEmptyPatternImpl extends DeconstructPatternImpl implements ObjectEmptyPattern
{
  protected ObjectEmptyPatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    // Reflective feature lookups resolve against this EClass.
    return DFLPackage.eINSTANCE.getObjectEmptyPattern();
  }

} //ObjectEmptyPatternImpl
