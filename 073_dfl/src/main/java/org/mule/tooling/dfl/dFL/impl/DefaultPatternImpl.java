/*
 * Adds no state of its own: it inherits all features from PatternImpl and only reports the
 * DefaultPattern class from the package, so reflection sees its own type.
 */
package org.mule.tooling.dfl.dFL.impl;

import org.eclipse.emf.ecore.EClass;
import org.mule.tooling.dfl.dFL.DFLPackage;
import org.mule.tooling.dfl.dFL.DefaultPattern;

/**
 * Implementation of the model object DefaultPattern.
 */
public class DefaultPatternImpl extends PatternImpl implements DefaultPattern
{
  protected DefaultPatternImpl()
  {
    super();
  }

  @Override
  protected EClass eStaticClass()
  {
    return DFLPackage.eINSTANCE.getDefaultPattern();
  }

} //DefaultPatternImpl
